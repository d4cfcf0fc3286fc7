/*
 * Supplies a base Android Activity that measures the screen, drives setup and teardown through
 * abstract hooks, and shows progress, error and confirmation dialogs. A subclass calls
 * initActivity, which records display metrics and then runs initController and initValue, while
 * onDestroy runs cleanUp before the platform teardown. The progress methods share the single
 * progressDialog field and, apart from the query, post their work to the UI thread. Error and
 * confirmation buttons call back into the overridable retry and onConfirmDialogResult hooks.
 */
package net.zalralia.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public abstract class ASCoreActivity extends Activity {
    /**
     * Result codes handed to onConfirmDialogResult as resultCode, one per confirmation button.
     */
    public final static int DIALOG_NEUTRAL_CODE = 100;
    public final static int DIALOG_POSITIVE_CODE = 101;
    public final static int DIALOG_NEGATIVE_CODE = -101;
    protected ProgressDialog progressDialog;
    protected int screenWidth;
    protected int screenHeight;
    protected int screenType;
    protected float screenDensity;

    protected abstract void initController();
    protected abstract void initValue();
    protected abstract void cleanUp();

    /**
     * Default no-op hook run by the error dialog's Retry button; override it to repeat the failed
     * work.
     */
    protected void retry() {
    }

    /**
     * Default no-op hook that receives the requestCode given to showConfirmDialog and the
     * DIALOG_*_CODE of the pressed button.
     */
    protected void onConfirmDialogResult(final int requestCode, int resultCode) {
    }

    /**
     * Metrics are stored before initController and initValue run, so both hooks can read
     * screenWidth, screenHeight and screenDensity; running the hooks first would give them zeros.
     */
    protected void initActivity() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = getResources().getDisplayMetrics().density;
        initController();
        initValue();
    }

    @Override
    protected void onDestroy() {
        cleanUp();
        super.onDestroy();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // A 32-bit RGBA format plus dithering on the window and its background drawable smooths
        // color gradients; it is set here because the decor view exists once the window is
        // attached.
        window.setFormat(PixelFormat.RGBA_8888);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        Drawable d = window.getDecorView().getBackground();
        d.setDither(true);
    }

    /**
     * Posted to the UI thread so it can be called from any thread. It returns before the dialog
     * appears. A tracked dialog that is still showing is dismissed before the new one replaces the
     * tracked reference.
     */
    public void showProgressDialog(final String title, final String message, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = ProgressDialog.show(ASCoreActivity.this, title, message, true, cancelable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a horizontal bar dialog and stores it in progressDialog in place of any held
     * reference; setPercentageProgressDialog then advances the bar.
     */
    public void showPercentageProgressDialog(final String message, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    progressDialog = new ProgressDialog(ASCoreActivity.this);
                    progressDialog.setMessage(message);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(cancelable);
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Skipped when no dialog is tracked; with the ProgressDialog default maximum of 100 left
     * unchanged, a percentage of 40 fills 40% of the bar.
     */
    public void setPercentageProgressDialog(final int percentage) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (progressDialog != null) {
                        progressDialog.setProgress(percentage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A null title or message leaves that part unchanged, so a null title updates only the
     * message; any exception inside, such as when no dialog is tracked, is caught and printed.
     */
    public void setProgressDialogText(final String title, final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (title != null) {
                        progressDialog.setTitle(title);
                    }

                    if (message != null) {
                        progressDialog.setMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads progressDialog on the calling thread rather than posting, so a show still queued on
     * the UI thread is not yet seen.
     */
    public boolean isProgressDialogShowing() {
        if (progressDialog != null) {
            return progressDialog.isShowing();
        } else {
            return false;
        }
    }


    /**
     * The reference is cleared only while the dialog is showing; one already closed, for example
     * by the user cancelling it, stays referenced.
     */
    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (isProgressDialogShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Not cancelable, so only its two buttons close it. Close calls cleanUp and then finish, which
     * leads to onDestroy calling cleanUp again, so cleanUp must tolerate a second call.
     */
    public void showErrorDialog(String msg) {
        final AlertDialog builder = new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        retry();
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cleanUp();
                        finish();
                    }
                }).create();
        builder.show();
    }

    /**
     * Each button is added only for a non-null label, and a null or empty title is left off. A
     * button press reports its code with requestCode; closing the dialog another way, such as Back
     * on a cancelable dialog, reports nothing.
     */
    public void showConfirmDialog(String title, String msg, String positive, String negative, String neutral, final int requestCode, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(msg).setCancelable(cancelable);

        if (title != null && !title.equals("")) {
            builder.setTitle(title);
        }

        if (positive != null) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    onConfirmDialogResult(requestCode, DIALOG_POSITIVE_CODE);
                    dialog.cancel();
                }
            });
        }

        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onConfirmDialogResult(requestCode, DIALOG_NEGATIVE_CODE);
                    dialog.cancel();
                }
            });
        }

        if (neutral != null) {
            builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onConfirmDialogResult(requestCode, DIALOG_NEUTRAL_CODE);
                    dialog.cancel();
                }
            });
        }
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * The keep-screen-on flag holds only while this window is visible; false removes it.
     */
    public void setKeepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The screen fields keep the values measured in initActivity unless a setter overwrites them;
     * a setter never remeasures.
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getScreenType() {
        return screenType;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public float getScreenDensity() {
        return screenDensity;
    }

    public void setScreenDensity(float screenDensity) {
        this.screenDensity = screenDensity;
    }
}
