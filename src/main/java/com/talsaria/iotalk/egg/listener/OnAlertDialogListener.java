/*
 * Callback for a dialog's confirm action, passing a request code and an integer value.
 */
package com.talsaria.iotalk.egg.listener;

public interface OnAlertDialogListener {

	void onConfirmDialog(int requestCode,int value);
}
