/*
 * Five no-argument callbacks signalling history input, data, status and message-loss updates.
 */
package com.talsaria.iotalk.egg.listener;

public interface OnSocketInputListener {
    void onInputHistory();

    void notifyDataChange();

    void notifyDataChangeAtFirst();

    void notifyUpdateStatus();

    void notifyUpdateMsgLoss();
}
