/*
 * Orders strings by String.compareTo, comparing UTF-16 code units case-sensitively; a null
 * argument throws.
 */
package com.talsaria.iotalk.egg.helper;

import java.util.Comparator;

public class EggPositionComparator implements Comparator<String> {

    @Override
    public int compare(String item_left, String item_right) {
        return item_left.compareTo(item_right);
    }
}
