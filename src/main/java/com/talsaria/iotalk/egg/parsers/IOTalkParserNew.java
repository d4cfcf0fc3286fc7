/*
 * Declares a parser class that has no fields or methods.
 */
package com.talsaria.iotalk.egg.parsers;

public class IOTalkParserNew {

}
