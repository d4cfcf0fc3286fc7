/*
 * Extends EditText so its typeface and normal, pressed and selected backgrounds come from custom
 * XML attributes naming images, read either from the active theme folder or from bundled
 * drawables. Inflation runs loadStateFromAttrs, which picks the font, fills a StateListDrawable
 * through setBackground and installs it. For some names it then substitutes a bundled drawable
 * when theme loading is on. setBackground copies the theme preferences into the shared SharedInfo
 * fields on each call, and pressing back while the keyboard is up also hides the cursor.
 */
package com.talsaria.iotalk.egg.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.utils.SharedInfo;
import com.talsaria.iotalk.egg.utils.SharedPrefs;

import java.io.File;

public class ASEditText extends EditText {

    /**
     * Filled by setBackground and created only in loadStateFromAttrs, so it is null for the
     * one-argument constructor.
     */
    private StateListDrawable stateListBgDrawable;
    private String mRoot_Path = SharedInfo.PATH_THEME;
    private int STATE_NORMAL = 0;
    private int STATE_PRESS = 1;

    private int STATE_SELECT = 2;
    private String imageBackgroundNameInact = null;
    private String imageBackgroundNameAct = null;

    String TYPE_MEDIUM = "medium";
    String TYPE_LIGHT = "light";
    String TYPE_BOLD = "bold";
    String TYPE_ARIAL_BOLD = "arial_bold";
    /**
     * Default font key. The loaded attribute replaces it, and a null or unknown value still ends
     * in TLight.
     */
    String fontType = TYPE_LIGHT;

    public ASEditText(Context paramContext) {
        super(paramContext);
    }

    public ASEditText(final Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ASEditText(final Context context, AttributeSet attributeSet, final int defAttrObject) {
        super(context, attributeSet);
        loadStateFromAttrs(context, attributeSet);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The back key reaches this method before the input method acts on it, so the cursor is
        // hidden as the keyboard closes; returning the superclass result leaves the key's normal
        // handling unchanged.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setCursorVisible(false);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    private void loadStateFromAttrs(final Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {

            TypedArray typedArray = null;
            try {
                // Indices follow R.styleable.ASEditText: 1 and 0 are the inact and act
                // backgrounds, and 3 is the font.
                typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.ASEditText);
                imageBackgroundNameInact = typedArray.getString(1);
                imageBackgroundNameAct = typedArray.getString(0);
                fontType = typedArray.getString(3);

                if (fontType != null) {
                    if (fontType.equals(TYPE_MEDIUM)) {
                        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/TMedium.ttf");
                        setTypeface(tf);
                    } else if (fontType.equals(TYPE_LIGHT)) {
                        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/TLight.ttf");
                        setTypeface(tf);
                    } else if (fontType.equals(TYPE_BOLD)) {
                        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/TBold.ttf");
                        setTypeface(tf);
                    } else if (fontType.equals(TYPE_ARIAL_BOLD)) {
                        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Arial_Rounded_Bold.ttf");
                        setTypeface(tf);
                    } else {
                        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/TLight.ttf");
                        setTypeface(tf);
                    }
                } else {
                    Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/TLight.ttf");
                    setTypeface(tf);
                }

                stateListBgDrawable = new StateListDrawable();

                // The act entries go in before the normal one because the normal entry's empty
                // state set matches any state and the first match wins.
                if (imageBackgroundNameAct != null) {
                    setBackground(context, imageBackgroundNameAct, STATE_PRESS);
                    setBackground(context, imageBackgroundNameAct, STATE_SELECT);
                }
                if (imageBackgroundNameInact != null) {
                    setBackground(context, imageBackgroundNameInact, STATE_NORMAL);
                }
                setBackgroundDrawable(stateListBgDrawable);
                setHintTextColor(Color.GRAY);
                // SharedInfo.load_theme here holds the value set by the setBackground calls above,
                // or an earlier value if no background name was given.
                if (SharedInfo.load_theme) {
                    // With a theme active, these two names are replaced by fixed bundled drawables
                    // instead of the state list.
                    if (imageBackgroundNameInact != null && imageBackgroundNameInact.equals("textview_box")) {
                        setBackgroundResource(R.drawable.textview_box1);
                    } else if (imageBackgroundNameInact.equals("bt_round_white_inact")) {
                        setBackgroundResource(R.drawable.bt_round_white_inact1);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                if (typedArray != null) {
                    typedArray.recycle();
                }
            }

        }
    }

    /**
     * Adds one image under the given state to the state list without reinstalling the list. Each
     * call reloads the theme flag (default true) and the theme name (default empty) from
     * preferences into SharedInfo, and an empty name disables theme loading.
     */
    public void setBackground(Context context, String filename, int state) {

        SharedInfo.load_theme = SharedPrefs.getPreferenceBoolean(context, "loadtheam", true);
        SharedInfo.theme_name = SharedPrefs.getPreferenceString(context, "theam_name", "");
        if (SharedInfo.theme_name.equalsIgnoreCase(""))
            SharedInfo.load_theme = false;

        if (filename != null && !filename.equals("")) {
            if (SharedInfo.load_theme) {
                // The plain .png is tried before the .9.png, and if neither is present nothing is
                // added.
                File filePNG = new File(mRoot_Path + "." + SharedInfo.theme_name + "/" + filename + ".png");
                File fileNinePNG = new File(mRoot_Path + "." + SharedInfo.theme_name + "/" + filename + ".9.png");
                final Matrix matrix = new Matrix();
                matrix.setScale(SharedInfo.scale, SharedInfo.scale);
                File file = null;
                if (filePNG.exists()) {
                    file = filePNG;
                } else if (fileNinePNG.exists()) {
                    file = fileNinePNG;
                }
                if (file != null && file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                    Log.d("bitmap", "h : " + bitmap.getHeight());
                    Log.d("bitmap", "w : " + bitmap.getWidth());
                    final int h = bitmap.getHeight();
                    final int w = bitmap.getWidth();
                    // Scales the theme image by SharedInfo.scale on both axes; for example, a
                    // 40x20 image at scale 1.5 becomes 60x30.
                    final Bitmap mBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
                    Drawable mDrawable = new BitmapDrawable(context.getResources(), mBitmap);
                    // States other than 0, 1 and 2 add nothing.
                    switch (state) {
                        case 0:
                            stateListBgDrawable.addState(new int[]{}, mDrawable);
                            break;
                        case 1:
                            stateListBgDrawable.addState(new int[]{android.R.attr.state_pressed}, mDrawable);
                            break;
                        case 2:
                            stateListBgDrawable.addState(new int[]{android.R.attr.state_selected}, mDrawable);
                            break;
                    }
                }
            } else {
                // Without a theme, the name resolves to a bundled drawable through getResourceId,
                // which yields 0 when no such drawable exists.
                Drawable mDrawable = context.getResources().getDrawable(getResourceId(context, "drawable/" + filename));
                if (mDrawable != null) {
                    switch (state) {
                        case 0:
                            stateListBgDrawable.addState(new int[]{}, mDrawable);
                            break;
                        case 1:
                            stateListBgDrawable.addState(new int[]{android.R.attr.state_pressed}, mDrawable);
                            break;
                        case 2:
                            stateListBgDrawable.addState(new int[]{android.R.attr.state_selected}, mDrawable);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Resolves a type-qualified name such as "drawable/textview_box" in this app's package.
     */
    public static int getResourceId(Context context, String uri) {
        int imageResource = context.getResources().getIdentifier(uri, null, context.getPackageName());
        return imageResource;
    }
}
