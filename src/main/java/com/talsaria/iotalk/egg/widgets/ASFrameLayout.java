/*
 * Extends FrameLayout so its background becomes a StateListDrawable built from XML attributes that
 * name a normal image and a pressed and selected image. Inflation runs loadStateFromAttrs, which
 * creates the list, fills it through setBackground and installs it. setBackground takes each image
 * either from the active theme folder, scaled by SharedInfo.scale, or from bundled drawables.
 * Before choosing, it refreshes the theme preferences into SharedInfo.
 */
package com.talsaria.iotalk.egg.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.utils.SharedInfo;
import com.talsaria.iotalk.egg.utils.SharedPrefs;

import java.io.File;

public class ASFrameLayout extends FrameLayout {

    /**
     * Created only when attributes are present; setBackground adds to it and needs it to exist.
     */
    private StateListDrawable stateListBgDrawable;
    private String mRoot_Path = SharedInfo.PATH_THEME;
    private int STATE_NORMAL = 0;
    private int STATE_PRESS = 1;
    private int STATE_SELECT = 2;
    private String imageBackgroundNameInact = null;
    private String imageBackgroundNameAct = null;

    public ASFrameLayout(Context context) {
        super(context);
    }
    public ASFrameLayout(final Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }
    /**
     * Only this constructor applies the custom attributes.
     */
    public ASFrameLayout(final Context context, AttributeSet attributeSet, final int defAttrObject) {
        super(context, attributeSet, defAttrObject);
        loadStateFromAttrs(context, attributeSet);
    }

    private void loadStateFromAttrs(final Context context, AttributeSet attributeSet) {

        if (attributeSet != null) {

            TypedArray typedArray = null;
            try {
                // Index 1 is the inact (normal) image and index 0 the act image of
                // R.styleable.ASFrameLayout.
                typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.ASFrameLayout);
                imageBackgroundNameInact = typedArray.getString(1);
                imageBackgroundNameAct = typedArray.getString(0);

                stateListBgDrawable = new StateListDrawable();

                // The act image goes in first for pressed and selected. The normal entry, whose
                // empty state set matches everything, must come last or it would hide them.
                if (imageBackgroundNameAct != null) {
                    setBackground(context, imageBackgroundNameAct, STATE_PRESS);
                    setBackground(context, imageBackgroundNameAct, STATE_SELECT);
                }
                if (imageBackgroundNameInact != null) {
                    setBackground(context, imageBackgroundNameInact, STATE_NORMAL);
                }
                setBackgroundDrawable(stateListBgDrawable);
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                if (typedArray != null)
                    typedArray.recycle();
            }

        }
    }

    /**
     * Each call re-reads the theme flag (default true) and the theme name (default empty) into
     * SharedInfo, and an empty name forces bundled drawables. A null or empty filename adds
     * nothing.
     */
    public void setBackground(Context context,String filename,int state){

        SharedInfo.load_theme = SharedPrefs.getPreferenceBoolean(context, "loadtheam", true);
        SharedInfo.theme_name = SharedPrefs.getPreferenceString(context, "theam_name", "");
        if (SharedInfo.theme_name.equalsIgnoreCase(""))
            SharedInfo.load_theme = false;

        if (filename != null && !filename.equals("")) {
            if (SharedInfo.load_theme) {
                // Example: theme ocean and file panel_inact give mRoot_Path +
                // ".ocean/panel_inact.png", and the .9.png variant is tried only when that file is
                // missing.
                File filePNG = new File(mRoot_Path+"."+SharedInfo.theme_name+"/" + filename + ".png");
                File fileNinePNG = new File(mRoot_Path+"."+SharedInfo.theme_name+"/" + filename + ".9.png");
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
                    final int h = bitmap.getHeight();
                    final int w = bitmap.getWidth();
                    // Makes a copy scaled by SharedInfo.scale on both axes; at scale 2 a 30x10
                    // image becomes 60x20.
                    final Bitmap mBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
                    Drawable mDrawable = new BitmapDrawable(context.getResources(), mBitmap);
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
            }else{
                // Resolved by name among the bundled drawables; getResourceId gives 0 when none
                // matches.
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
     * Looks up a "type/name" string in this app's package and returns 0 if there is no match.
     */
    public static int getResourceId(Context context, String uri) {
        int imageResource = context.getResources().getIdentifier(uri, null, context.getPackageName());
        return imageResource;
    }
}
