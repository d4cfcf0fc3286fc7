/*
 * Three no-argument callbacks, one for each dialog choice: natural, confirm and cancel.
 */
package com.talsaria.iotalk.egg.listener;

public interface OnClickDialogListener {

    void onClickDialogNatural();

    void onClickDialogConfirm();

    void onClickDialogCancel();
}
