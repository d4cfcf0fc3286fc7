/*
 * Shows dialogs on a given context or activity: a plain alert with one OK button, and a confirm
 * dialog whose outcome reaches an OnAlertDialogListener together with the caller's request code,
 * so one listener can tell several confirms apart. The negative button, the neutral button and a
 * back press all end in the dialog's cancel listener, so each of them reports RESULT_CANCEL.
 */
package com.talsaria.iotalk.egg.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talsaria.iotalk.egg.listener.OnAlertDialogListener;

/**
 * Alert and confirm dialogs. A confirm reports 200 when the positive button is pressed and 0
 * otherwise.
 */
public class UtilAlertDialog {

	public static final int RESULT_OK = 200;
	public static final int RESULT_CANCEL = 0;

	private Context mContext;

	public UtilAlertDialog(Context context) {
		mContext = context;
	}

	/**
	 * The OK button has no listener, so pressing it only closes the dialog and nothing reports
	 * back.
	 */
	public void showAlertDialogOneChoiceOK(String title, String message) {
		new AlertDialog.Builder(mContext).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Static, so no instance is needed; listener must not be null, since every outcome calls it.
	 */
	public static void showConfirmDialog(Activity act, final OnAlertDialogListener listener, String message,
			String positive, String negative, String neutral, final int requestCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act).setMessage(message)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onConfirmDialog(requestCode, RESULT_CANCEL);
					}
				});
		builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onConfirmDialog(requestCode, RESULT_OK);
			}
		});
		// A null label leaves that button out.
		if (negative != null) {
			builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// cancel() rather than dismiss(), so the cancel listener above runs and the
					// listener gets RESULT_CANCEL.
					dialog.cancel();
				}
			});
		}
		if (neutral != null) {
			builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}
		builder.show();
	}
}
