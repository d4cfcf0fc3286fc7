package com.talsaria.iotalk.egg.datamodels;

import android.content.Context;

/**
 * network.TrafficRecord under the field name utils.NetworkUtility and its callers use:
 * recievedBytes is the received count they read and add to (set from receivedBytes on creation).
 */
public class TrafficRecord extends com.talsaria.iotalk.egg.network.TrafficRecord {
    public long recievedBytes;

    public TrafficRecord(long Rx, long Tx) {
        super(Rx, Tx);
        recievedBytes = receivedBytes;
    }

    public TrafficRecord(Context context) {
        super(context);
        recievedBytes = receivedBytes;
    }
}
