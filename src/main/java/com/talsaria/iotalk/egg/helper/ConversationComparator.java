/*
 * Sorts ConversationData by getTimestamp() in natural order, smallest first; a null timestamp on
 * o1 throws NullPointerException.
 */
package com.talsaria.iotalk.egg.helper;

import com.talsaria.iotalk.egg.datamodels.ConversationData;

import java.util.Comparator;

public class ConversationComparator implements Comparator<ConversationData> {

    @Override
    public int compare(ConversationData o1, ConversationData o2) {
        return o1.getTimestamp().compareTo(o2.getTimestamp());
    }

}
