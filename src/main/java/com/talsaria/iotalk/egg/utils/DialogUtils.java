/*
 * Builds and shows Android alert and progress dialogs from static helpers and passes button taps
 * to an OnClickDialogListener. The alert helpers differ in where the message comes from (a string
 * resource id or a literal), which button slot they use (neutral, positive, or a positive/negative
 * pair) and whether the dialog can be closed without a button. The progress helpers share one
 * static ProgressDialog. loadingDialog creates it and dismissLoadingDialog closes the latest one,
 * and both do their work on the activity's UI thread.
 */
package com.talsaria.iotalk.egg.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.listener.OnClickDialogListener;

/**
 * to call the dialog
 */
public class DialogUtils {

    /**
     * Holds only the dialog from the latest loadingDialog call, and dismissLoadingDialog acts on
     * whatever this points to when its runnable runs.
     */
    private static ProgressDialog mProgressDialog;


    /**
     * Shows a string-resource message with one neutral OK button whose tap calls
     * onClickDialogNatural; the listener is called without a null check, so it must be non-null.
     */
    public static void normalDialog(Context context, int resource, final OnClickDialogListener mOnClickDialogListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setMessage(context.getResources().getString(resource))
                .setCancelable(true)
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        mOnClickDialogListener.onClickDialogNatural();
                    }
                });
        // This later call overrides the builder's setCancelable(true), so back presses and outside
        // taps do not close the dialog. The only way out is OK, which always reaches the listener.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Same flow as normalDialog, except OK sits in the positive button slot, which can change
     * where the platform places it.
     */
    public static void normalDialog2(Context context, int resource, final OnClickDialogListener mOnClickDialogListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setMessage(context.getResources().getString(resource))
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        mOnClickDialogListener.onClickDialogNatural();
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Same flow as normalDialog2, but the message is the given string instead of a resource id.
     */
    public static void normalDialogString(Context context, String s, final OnClickDialogListener mOnClickDialogListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setMessage(s)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        mOnClickDialogListener.onClickDialogNatural();
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Not cancelable, so the user must pick a button: the positive one calls onClickDialogConfirm
     * and the negative one calls onClickDialogCancel. Both labels are string resource ids.
     */
    public static void confirmDialog(Context context, int resourceMessage, final int resourcePositive, final int resourceNegative, final OnClickDialogListener mOnClickDialogListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setMessage(context.getResources().getString(resourceMessage))
                .setCancelable(false)
                .setPositiveButton(resourcePositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        mOnClickDialogListener.onClickDialogConfirm();
                    }
                })
                .setNegativeButton(resourceNegative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        mOnClickDialogListener.onClickDialogCancel();
                    }
                });
        dialog.show();
    }

    /**
     * Cancelable OK-only notice with no listener; the null click listener means tapping OK just
     * dismisses it.
     */
    public static void warningDialog(Context context, int resource) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setMessage(context.getResources().getString(resource))
                .setCancelable(true)
                .setPositiveButton(R.string.ok, null);
        dialog.show();
    }

    /**
     * String overload of the resource-id warningDialog with the same behaviour.
     */
    public static void warningDialog(Context context, String warning){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setMessage(warning)
                .setCancelable(true)
                .setPositiveButton(R.string.ok,null);
        dialog.show();
    }

    /**
     * Creation is posted through runOnUiThread, so this may be called from a background thread. In
     * that case the dialog appears after this method returns.
     */
    public static void loadingDialog(final Activity activity, final int resource) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mProgressDialog = new ProgressDialog(activity);
                mProgressDialog.setMessage(activity.getResources().getString(resource));
                // Cancelable, so the user can close it with back before dismissLoadingDialog runs;
                // the isShowing check there covers that case.
                mProgressDialog.setCancelable(true);
                mProgressDialog.show();
            }
        });
    }


    public static void dismissLoadingDialog(final Activity activity) {

        // A null activity skips dismissal. Because the dismiss runs only if a dialog exists and is
        // still showing, calling this twice or without a prior loadingDialog does nothing.
        if (activity!=null){
            try {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                });
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }

    }

}
