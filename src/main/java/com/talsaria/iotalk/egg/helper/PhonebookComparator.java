/*
 * Orders phonebook entries alphabetically by "name surname", lowercased with the default locale,
 * so case does not affect order; a null part becomes the text null.
 */
package com.talsaria.iotalk.egg.helper;

import com.talsaria.iotalk.egg.datamodels.PhonebookData;

import java.util.Comparator;

public class PhonebookComparator implements Comparator<PhonebookData> {

  @Override
  public int compare(PhonebookData item_left, PhonebookData item_right) {
    String leftText = item_left.getName() + " " + item_left.getSurname();
    String rightText = item_right.getName() + " " + item_right.getSurname();
    return leftText.toLowerCase().compareTo(rightText.toLowerCase());
  }
}
