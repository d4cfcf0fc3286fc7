/*
 * Supplies an AppCompat base activity that measures the screen and classifies it as portrait or
 * landscape, runs setup and teardown through abstract hooks, and shows progress, alert and
 * fragment dialogs. A subclass calls initActivity, which records metrics and orientation and then
 * runs initController and initValue, while onDestroy calls cleanUp before the platform teardown.
 * The progress methods share progressDialog and, apart from the query, post their work to the UI
 * thread. Confirmation choices reach onConfirmDialogResult, and fragment dialogs are tracked under
 * the one tag "dialog_frag".
 */
package net.zalralia.library;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public abstract class ASCoreFragmentActivity extends AppCompatActivity {
    /**
     * Result codes passed as resultCode to onConfirmDialogResult; the negative one also covers a
     * cancelled confirmation dialog.
     */
    public final static int DIALOG_NEUTRAL_CODE = 100;
    public final static int DIALOG_POSITIVE_CODE = 101;
    public final static int DIALOG_NEGATIVE_CODE = -101;
    /**
     * Values that initActivity stores in screenType.
     */
    public final static int TYPE_PORTRAIT = 1;
    public final static int TYPE_LANDSCAPE = 2;
    protected ProgressDialog progressDialog;
    protected int screenWidth;
    protected int screenHeight;
    protected int screenType;
    protected float screenDensity;

    protected abstract void initController();
    protected abstract void initValue();
    protected abstract void cleanUp();

    /**
     * No-op hooks: retry runs from the error dialog's Retry button, and onConfirmDialogResult
     * receives a confirmation's requestCode and DIALOG_*_CODE.
     */
    protected void retry() {}

    protected void onConfirmDialogResult(final int requestCode, int resultCode) {}

    protected void initActivity() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = getResources().getDisplayMetrics().density;
        // Only a strictly wider display is landscape, so 1920x1080 gives TYPE_LANDSCAPE, while
        // 1080x1920 and a square 1200x1200 give TYPE_PORTRAIT.
        if (screenWidth > screenHeight) {
            screenType = TYPE_LANDSCAPE;
        } else {
            screenType = TYPE_PORTRAIT;
        }
        // The hooks run after metrics and screenType are stored, so they can read them.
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
        // RGBA_8888 with dithering on the window and its background drawable smooths color
        // gradients; the decor view is available once the window is attached.
        window.setFormat(PixelFormat.RGBA_8888);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        Drawable d = window.getDecorView().getBackground();
        d.setDither(true);
    }

    /**
     * Posted to the UI thread, so it is callable from any thread. A tracked dialog that is still
     * showing is dismissed before the new one replaces the tracked reference.
     */
    public void showProgressDialog(final String title, final String message, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = ProgressDialog.show(ASCoreFragmentActivity.this, title, message, true, cancelable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates a horizontal bar dialog and stores it in progressDialog in place of any held
     * reference; setPercentageProgressDialog then moves the bar.
     */
    public void showPercentageProgressDialog(final String message, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    progressDialog = new ProgressDialog(ASCoreFragmentActivity.this);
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
     * unchanged, 75 fills three quarters of the bar.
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
     * A null title or message leaves that part as it is; any exception inside, such as when no
     * dialog is tracked, is caught and printed.
     */
    public void setProgressDialogText(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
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
     * Reads progressDialog on the calling thread without posting, so a show still queued on the UI
     * thread is not yet seen.
     */
    public boolean isProgressDialogShowing() {
        if (progressDialog != null) {
            return progressDialog.isShowing();
        } else {
            return false;
        }
    }


    /**
     * Clears the reference only when the dialog is showing.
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
     * Not cancelable, so only its buttons close it. Close calls cleanUp and then finish, and
     * onDestroy calls cleanUp again, so cleanUp has to tolerate repeat calls.
     */
    public void showErrorDialog(String msg) {
        final AlertDialog builder = new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        retry();
                        dialog.dismiss();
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
     * Buttons appear only for non-null labels, the title only when non-empty. Positive and neutral
     * close with dismiss, which does not fire the cancel listener, so each press reports once. The
     * negative button closes with cancel, so its result arrives through the cancel listener, which
     * also fires when a cancelable dialog is closed by Back or an outside touch.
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
                    dialog.dismiss();
                }
            });
        }

        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }

        // The one place DIALOG_NEGATIVE_CODE is reported, covering both the negative button and
        // user cancellation.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                onConfirmDialogResult(requestCode, DIALOG_NEGATIVE_CODE);
            }
        });

        if (neutral != null) {
            builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onConfirmDialogResult(requestCode, DIALOG_NEUTRAL_CODE);
                    dialog.dismiss();
                }
            });
        }
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Follows the same button and result rules as the seven-argument overload, and can also center
     * the message text.
     */
    public void showConfirmDialog(String title, String msg, String positive, String negative, String neutral, final int requestCode, boolean cancelable, boolean alignCenterMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(msg).setCancelable(cancelable);

        if (title != null && !title.equals("")) {
            builder.setTitle(title);
        }

        if (positive != null) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    onConfirmDialogResult(requestCode, DIALOG_POSITIVE_CODE);
                    dialog.dismiss();
                }
            });
        }

        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                onConfirmDialogResult(requestCode, DIALOG_NEGATIVE_CODE);
            }
        });

        if (neutral != null) {
            builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onConfirmDialogResult(requestCode, DIALOG_NEUTRAL_CODE);
                    dialog.dismiss();
                }
            });
        }
        // The message view exists only after the dialog is shown, so the lookup of
        // android.R.id.message comes after show.
        AlertDialog dialog = builder.show();
        if (alignCenterMsg) {
            TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Any fragment already tagged "dialog_frag" is removed in the same transaction that adds the
     * new one, replacing it. The back-stack entry lets Back undo the transaction, and
     * dialogFrag.show commits it.
     */
    public void showDialogFragment(DialogFragment dialogFrag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialog_frag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        dialogFrag.show(ft, "dialog_frag");
    }

    /**
     * Does nothing when no fragment holds the tag; the cast expects the tagged fragment to be a
     * DialogFragment, as showDialogFragment adds it.
     */
    public void dismissDialogFragment() {
        DialogFragment dialogFrag = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_frag");
        if (dialogFrag != null) {
            dialogFrag.dismiss();
        }
    }

    /**
     * The keep-screen-on flag holds only while this window is visible; false clears it.
     */
    public void setKeepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Setters only overwrite stored values; changing width or height does not recompute
     * screenType.
     */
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
