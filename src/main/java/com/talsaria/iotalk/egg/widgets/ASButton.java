/*
 * Extends Button so its typeface, text color and pressed, selected and normal backgrounds come
 * from custom XML attributes that name images rather than colors. Each named image is looked up
 * either as a file under the active theme folder or as a bundled drawable. The choice depends on
 * preferences that setBackground copies into the shared SharedInfo fields. Inflation runs
 * loadStateFromAttrs, which picks the font, sets the text color, rebuilds the StateListDrawable
 * through clearBackgroudState and setBackground, then installs it with updateView. setSelected
 * later swaps the text color between the act and inact images.
 */
package com.talsaria.iotalk.egg.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.utils.SharedInfo;
import com.talsaria.iotalk.egg.utils.SharedPrefs;

import java.io.File;

public class ASButton extends Button {
    /**
     * Filled by setBackground and installed by updateView; it stays null until clearBackgroudState
     * runs, so the one-argument constructor leaves it unset.
     */
    private StateListDrawable stateListDrawable;
    /**
     * Root prefix for theme image files; a dot and the theme name are appended directly to it,
     * with no separator in between.
     */
    private String mRoot_Path = SharedInfo.PATH_THEME;
    /**
     * Values passed as the state argument of setBackground: 0 is the fallback entry, 1 is pressed
     * and 2 is selected.
     */
    private int STATE_NORMAL = 0;
    private int STATE_PRESS = 1;
    private int STATE_SELECT = 2;
    /**
     * Image names read from XML. The inact names give the normal background and the unselected
     * text color; the act names give the pressed and selected background and the selected text
     * color.
     */
    String imageBackgroundNameInact = null;
    String imageBackgroundNameAct = null;
    String textColorNameInact = null;
    String textColorNameAct = null;
    /**
     * Accepted values of the font attribute, each mapped to an asset font in loadStateFromAttrs.
     */
    String TYPE_MEDIUM = "medium";
    String TYPE_LIGHT = "light";
    String TYPE_BOLD = "bold";
    String TYPE_ARIAL_BOLD = "arial_bold";
    String fontType = TYPE_MEDIUM;

    public ASButton(Context context) {
        super(context);
    }

    public ASButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only this constructor applies the custom attributes; the one-argument form keeps the default
     * look and builds no state list.
     */
    public ASButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(17);
        loadStateFromAttrs(context, attrs);
    }

    /**
     * Does nothing when there are no attributes. Any exception while reading them or loading fonts
     * and images is printed and swallowed, so the button keeps whatever was applied before the
     * failure. The typed array is recycled in every case.
     */
    private void loadStateFromAttrs(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray = null;
            try {
                typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.ASButton);
                // Index order follows the R.styleable.ASButton array: 1 and 0 are the inact and
                // act backgrounds, 3 and 4 the inact and act text colors, and 5 the font.
                imageBackgroundNameInact = typedArray.getString(1);
                imageBackgroundNameAct = typedArray.getString(0);
				textColorNameInact = typedArray.getString(3);
                textColorNameAct = typedArray.getString(4);
                fontType = typedArray.getString(5);
				
				// A null or unrecognised font value falls back to TMedium, so the button gets an
				// asset typeface either way; for example, "thin" reaches the final else.
				if(fontType != null)
				{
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
                    }else{
                        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/TMedium.ttf");
                        setTypeface(tf);
                    }
				}
				else
				{
                    Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/TMedium.ttf");
                    setTypeface(tf);
				}
                // The inactive color is used at first, and the active one is applied only through
                // setSelected. This call reads SharedInfo.load_theme as earlier code left it,
                // because the preferences are re-read only inside the setBackground calls below.
                if (textColorNameInact != null) {
                    setTextColorFromResource(context, textColorNameInact);
                }
                // Gives setBackground a fresh, empty list to add to, since it adds to this field
                // and needs it to exist.
                clearBackgroudState();
                // Pressed and selected entries are added before the normal one because a
                // StateListDrawable uses the first entry whose state set matches, and the normal
                // entry's empty set matches every state; adding it first would hide the other two.
                if (imageBackgroundNameAct != null) {
                    setBackground(context, imageBackgroundNameAct, STATE_PRESS);
                    setBackground(context, imageBackgroundNameAct, STATE_SELECT);
                }
                if (imageBackgroundNameInact != null) {
                    setBackground(context, imageBackgroundNameInact, STATE_NORMAL);
                }
                updateView();
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                if (typedArray != null)
                    typedArray.recycle();
            }
        }
    }

    /**
     * Adds one image to the state list under the given state but does not install the list;
     * updateView does that. Each call first refreshes SharedInfo.load_theme and
     * SharedInfo.theme_name from preferences, defaulting to true and an empty name. An empty name
     * turns theme loading off, and these shared fields change for every widget that reads them.
     */
    public void setBackground(Context context, String filename, int state) {
        SharedInfo.load_theme = SharedPrefs.getPreferenceBoolean(context, "loadtheam", true);
        SharedInfo.theme_name = SharedPrefs.getPreferenceString(context, "theam_name", "");
        if(SharedInfo.theme_name.equalsIgnoreCase(""))
            SharedInfo.load_theme = false;

        // A null or empty name adds nothing.
        if (filename != null && !filename.equals("")) {
            if (SharedInfo.load_theme) {
                // Example: theme name ocean and filename bt_blank_act give mRoot_Path +
                // ".ocean/bt_blank_act.png". The plain .png is preferred over the .9.png when both
                // exist, and if neither exists nothing is added.
                File filePNG= new File(mRoot_Path+"."+SharedInfo.theme_name+"/" +filename + ".png");
                File fileNinePNG = new File(mRoot_Path+"."+SharedInfo.theme_name+"/" +filename + ".9.png");

                final Matrix matrix = new Matrix();
                matrix.setScale(SharedInfo.scale, SharedInfo.scale);
                File file = null;
                if(filePNG.exists()) {
                    file = filePNG;
                }else if(fileNinePNG.exists()){
                    file = fileNinePNG;
                }

                if (file != null && file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                    final int w = bitmap.getWidth();
                    final int h = bitmap.getHeight();
                    final Bitmap mBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
                    Drawable mDrawable = Drawable.createFromPath(file.getAbsolutePath());
                    switch (state) {
                        case 0:
                            stateListDrawable.addState(new int[]{}, mDrawable);
                            break;
                        case 1:
                            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, mDrawable);
                            break;
                        case 2:
                            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, mDrawable);
                            break;
                        // In this branch, any state value other than 0, 1 or 2 is treated as
                        // pressed, while the resource branch below ignores such values.
                        default:
                            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, mDrawable);
                            break;
                    }
                }
            }else{
                // Without a theme, the name is resolved as a bundled drawable in this app's
                // package; getIdentifier returns 0 when no such drawable exists.
                Drawable mDrawable = context.getResources().getDrawable(getResourceId(context, "drawable/" + filename));
                if (mDrawable != null) {
                    switch (state) {
                        case 0:
                            stateListDrawable.addState(new int[]{}, mDrawable);
                            break;
                        case 1:
                            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, mDrawable);
                            break;
                        case 2:
                            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, mDrawable);
                            break;
                    }
                }
            }
        }

    }

    /**
     * Sets the text color to the opaque RGB of the image's top-left pixel. For example, a pixel of
     * 0x80FF0000 has red 255, green 0 and blue 0, and becomes 0xFFFF0000 because Color.rgb
     * discards alpha. The image is found like a background: a theme file first if
     * SharedInfo.load_theme is set, otherwise a bundled drawable. This method does not refresh the
     * theme fields from preferences.
     */
    public void setTextColorFromResource(Context context, String filename) {
        if (filename != null && !filename.equals("")) {
            if (SharedInfo.load_theme) {
                File filePNG= new File(mRoot_Path + "." + SharedInfo.theme_name +"/" +filename + ".png");
                File fileNinePNG = new File(mRoot_Path + "." + SharedInfo.theme_name +"/" +filename + ".9.png");

                final Matrix matrix = new Matrix();
                matrix.setScale(SharedInfo.scale, SharedInfo.scale);
                File file = null;
                if(filePNG.exists()) {
                    file = filePNG;
                }else if(fileNinePNG.exists()){
                    file = fileNinePNG;
                }
                if (file != null && file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    int pixcel = bitmap.getPixel(0, 0);
                    int mRedColor = Color.red(pixcel);
                    int mBlueColor = Color.blue(pixcel);
                    int mGreenColor = Color.green(pixcel);//获取RGB三色
                    setTextColor(Color.rgb(mRedColor, mGreenColor, mBlueColor));
                    // The decoded bitmap is needed only for one pixel, so it is recycled right
                    // after the color is read.
                    if (bitmap != null) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
            }else{
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),getResourceId(context, "drawable/" + filename));
                int pixcel = bitmap.getPixel(0, 0);
                int mRedColor = Color.red(pixcel);
                int mBlueColor = Color.blue(pixcel);
                int mGreenColor = Color.green(pixcel);//获取RGB三色
                setTextColor(Color.rgb(mRedColor, mGreenColor, mBlueColor));
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
        }

    }

    /**
     * Looks up a resource id from a type-qualified name such as "drawable/bt_blank_act" within
     * this app's package; the result is 0 when nothing matches.
     */
    public static int getResourceId(Context context, String uri) {
        int imageResource = context.getResources().getIdentifier(uri, null, context.getPackageName());
        return imageResource;
    }

    /**
     * Discards every entry added so far. Call it before setBackground, which adds to this list,
     * and follow with updateView to show the result.
     */
    public void clearBackgroudState() {
        stateListDrawable = new StateListDrawable();
    }

    /**
     * Installs the state list, then, when theme loading is on, replaces it with a fixed bundled
     * drawable for a few known inact/act name pairs. The subtabbar pairs and any other pair keep
     * the state list. Both names are compared, so bt_blank_inact paired with a different active
     * name keeps the state list.
     */
    public void updateView() {
        setBackgroundDrawable(stateListDrawable);
        if(SharedInfo.load_theme) {
            if (imageBackgroundNameInact.equals("subtabbar_music_inact") && imageBackgroundNameAct.equals("subtabbar_music_act")) {
                // keeps the state list background
            } else if (imageBackgroundNameInact.equals("subtabbar_tv_inact") && imageBackgroundNameAct.equals("subtabbar_tv_act")) {
                // keeps the state list background
            } else if (imageBackgroundNameInact.equals("subtabbar_exclusive_inact") && imageBackgroundNameAct.equals("subtabbar_exclusive_act")) {
                // keeps the state list background
            } else if (imageBackgroundNameInact.equals("bt_round_white_inact") && imageBackgroundNameAct.equals("bt_round_white_act")) {
                setBackgroundResource(R.drawable.bt_round_white1);
            } else if (imageBackgroundNameInact.equals("bt_blank_inact") && imageBackgroundNameAct.equals("bt_blank_act")) {
                setBackgroundResource(R.drawable.bt_blank1);
            } else if (imageBackgroundNameInact.equals("bt_blank_gray_inact") && imageBackgroundNameAct.equals("bt_blank_gray_act")) {
                setBackgroundResource(R.drawable.bt_blank_gray1);
            } else if (imageBackgroundNameInact.equals("bt_chat_send_inact") && imageBackgroundNameAct.equals("bt_chat_send_act")) {
                if (SharedInfo.isWriteTheme) {
                    setBackgroundResource(R.drawable.bt_chat_send);
                } else {
                    setBackgroundResource(R.drawable.bt_chat_send);
                }
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The superclass call runs first, so the selected state, and with it the selected
        // background entry, takes effect before the text color changes.
        super.setSelected(selected);

        // Text color follows selection only when an active color image was given: selecting
        // applies the act image's color and deselecting applies the inact one.
        if(textColorNameAct != null){
            if (selected) {
                setTextColorFromResource(getContext(), textColorNameAct);
            } else {
                setTextColorFromResource(getContext(), textColorNameInact);
            }
        }

    }
}
