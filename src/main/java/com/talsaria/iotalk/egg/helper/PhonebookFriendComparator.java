/*
 * Places friends before non-friends by comparing the right entry's flag to the left's, reversing
 * Boolean's false-before-true order; a stable sort keeps ties in their original order.
 */
package com.talsaria.iotalk.egg.helper;

import com.talsaria.iotalk.egg.datamodels.PhonebookData;

import java.util.Comparator;

public class PhonebookFriendComparator implements Comparator<PhonebookData> {

  @Override
  public int compare(PhonebookData item_left, PhonebookData item_right) {
    Boolean firstVal = item_left.isFriend();
    Boolean secondVal = item_right.isFriend();
    return secondVal.compareTo(firstVal);
  }
}
