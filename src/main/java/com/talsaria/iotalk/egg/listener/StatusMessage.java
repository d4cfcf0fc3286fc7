package com.talsaria.iotalk.egg.listener;

public interface StatusMessage {
    /**
     * Notify types and message statuses reuse the values 0 to 3, so never mix the two groups.
     */
    int NOTIFY_TYPE_DATACHANGE = 0;
    int NOTIFY_TYPE_HISTORY = 1;
    int NOTIFY_TYPE_STATUS = 2;
    int NOTIFY_TYPE_SELECT_FIRSTCHANGE = 3;

    int MSG_STATUS_PREPARE = 0;  // กำลังรอ upload
    int MSG_STATUS_ONPROGRESS = 1; // กำลัง upload
    int MSG_STATUS_FAIL = 2; // upload fail
    int MSG_STATUS_SUCCESS = 3; // upload success
}
