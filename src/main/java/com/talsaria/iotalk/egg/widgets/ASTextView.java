/*
 * Styles a TextView from XML attributes. It reads a font, a text color and background images, and
 * swaps text color when selection changes. loadStateFromAttrs reads the attributes and sets a
 * bundled font by type name. It applies a color code, then a color taken from the top-left pixel
 * of a named image. It then resets and fills a StateListDrawable through setBackground. Images for
 * the color and the backgrounds come either from a theme folder on storage or from same-named
 * drawable resources; the choice depends on preferences that each loader copies into SharedInfo.
 * setSelected later reloads the color from the active or inactive image name.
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
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.utils.SharedInfo;
import com.talsaria.iotalk.egg.utils.SharedPrefs;

import java.io.File;

import net.zalralia.library.utils.ASLog;

public class ASTextView extends TextView {

	/**
	 * Reset by clearBackgroudState; setBackground adds states to it, so the reset has to come
	 * first.
	 */
	private StateListDrawable stateListDrawable;
	private String mRoot_Path;

	private int STATE_NORMAL = 0;
	private int STATE_PRESS = 1;
	private int STATE_SELECT = 2;

	/**
	 * Image names whose top-left pixel gives the text color when selected and when not;
	 * setSelected switches between them.
	 */
	String textColorNameAct = null;
	String textColorNameInact = null;
	/**
	 * A color string passed to Color.parseColor, such as "#FF8800".
	 */
	String textColorCodeInact = null;
	String imageBackgroundNameInact = null;
	String imageBackgroundNameAct = null;
	/**
	 * Font type names accepted in XML. Any other value, or none, falls back to the medium font.
	 */
	String TYPE_MEDIUM = "medium";
	String TYPE_LIGHT = "light";
	String TYPE_ARIAL_BOLD = "arial_bold";
	String TYPE_BOLD = "bold";
	String fontType = TYPE_MEDIUM;

	public ASTextView(Context context) {
		super(context);
		init(context, null);
	}

	public ASTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init(context, attrs);
	}

	public ASTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {

		// In the layout editor, fonts, preferences and theme files are not loaded.
		if (isInEditMode()) {
			return;
		}
		mRoot_Path = SharedInfo.PATH_THEME;
		if (attrs != null) {
			loadStateFromAttrs(context, attrs);
		}

	}

	private void loadStateFromAttrs(Context context, AttributeSet attributeSet) {

		// set the view state resources based on the xml attributes
		Typeface tf;
		if (attributeSet != null) {
			TypedArray arr = null;
			try {
				arr = getContext().obtainStyledAttributes(attributeSet,
						R.styleable.ASTextView);
				// Attribute indexes: 0 color code, 1 inactive color image, 2 active color image, 3
				// active background, 4 inactive background, 5 font type.
				textColorCodeInact = arr.getString(0);
				textColorNameInact = arr.getString(1);
				textColorNameAct = arr.getString(2);

				imageBackgroundNameInact = arr.getString(4);
				imageBackgroundNameAct = arr.getString(3);

				fontType = arr.getString(5);
						// A missing font type and an unknown one both end with fonts/TMedium.ttf.
						if (fontType == null){
							tf = Typeface.createFromAsset(context.getAssets(),
									"fonts/TMedium.ttf");
							setTypeface(tf);
						}else {

							if(fontType.equals(TYPE_MEDIUM)) {
								tf = Typeface.createFromAsset(context.getAssets(),
										"fonts/TMedium.ttf");
								setTypeface(tf);
							} else if (fontType.equals(TYPE_LIGHT)) {
								tf = Typeface.createFromAsset(context.getAssets(),
										"fonts/TLight.ttf");
								setTypeface(tf);

							} else if (fontType.equals(TYPE_BOLD)){
								tf = Typeface.createFromAsset(context.getAssets(),
										"fonts/TBold.ttf");
								setTypeface(tf);

							}else if (fontType.equals(TYPE_ARIAL_BOLD)){
								tf = Typeface.createFromAsset(context.getAssets(),
										"fonts/Arial_Rounded_Bold.ttf");
								setTypeface(tf);
							}
							else {
								tf = Typeface.createFromAsset(context.getAssets(),
										"fonts/TMedium.ttf");
								setTypeface(tf);
							}
						}

				// The color code is applied before the color image, so when both are set the
				// image's color wins.
				if (textColorCodeInact != null) {
					setTextColor(context, textColorCodeInact);
				}

				if (textColorNameInact != null) {
					setTextColorFromResource(context, textColorNameInact);
				}

				// Starts from an empty list so states from an earlier load are not kept.
				clearBackgroudState();
				// Pressed and selected entries go in before the empty-set default entry, since
				// StateListDrawable uses the first match and the empty set matches every state.
				if (imageBackgroundNameAct != null) {
					setBackground(context, imageBackgroundNameAct, STATE_PRESS);
					setBackground(context, imageBackgroundNameAct, STATE_SELECT);
				}
				if (imageBackgroundNameInact != null) {
					setBackground(context, imageBackgroundNameInact, STATE_NORMAL);
				}

				updateView();
			} catch (Exception e) {
				
				// Failures, such as a bad color string or a missing resource, are only printed and
				// stop the remaining steps.
				e.printStackTrace();
			} finally {
				if (arr != null) {
					arr.recycle();
				}
			}
		}
	}

	public void clearBackgroudState() {
		stateListDrawable = new StateListDrawable();
	}

	/**
	 * Has no body; loadStateFromAttrs calls it after the backgrounds are collected.
	 */
	public void updateView() {
	}

	public void setTextColor(Context context, String codeColor) {

		if (codeColor != null && !codeColor.equals("")) {
			// Color.parseColor throws IllegalArgumentException for an unknown format. From
			// loadStateFromAttrs, the catch there prints it.
			setTextColor(Color.parseColor(codeColor));
		}
	}

	/**
	 * Takes the text color from the top-left pixel of a theme file or drawable and drops the
	 * pixel's alpha. It refreshes the theme flags from preferences first; an empty theme name
	 * turns theming off. A null or empty name, or a missing theme file, leaves the color
	 * unchanged.
	 */
	public void setTextColorFromResource(Context context, String filename) {
		SharedInfo.load_theme = SharedPrefs.getPreferenceBoolean(context, "loadtheam", true);
		SharedInfo.theme_name = SharedPrefs.getPreferenceString(context, "theam_name", "");
		if (SharedInfo.theme_name.equalsIgnoreCase("")) {
			SharedInfo.load_theme = false;
		}
		if (filename != null && !filename.equals("")) {

			if (SharedInfo.load_theme == true) {

				// Path is PATH_THEME + "." + theme + "/" + name, with .png tried before .9.png.
				// The scale matrix built below has no effect on the color read.
				File filePNG = new File(mRoot_Path + "." + SharedInfo.theme_name + "/" + filename
						+ ".png");
				File fileNinePNG = new File(mRoot_Path + "." + SharedInfo.theme_name + "/" + filename
						+ ".9.png");

				Matrix matrix = new Matrix();
				matrix.setScale(SharedInfo.scale, SharedInfo.scale);

				File file = null;
				if (filePNG.exists()) {
					file = filePNG;
				} else if (fileNinePNG.exists()) {
					file = fileNinePNG;
				}
				if (file != null && file.exists()) {

					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

					// A pixel of 0x80FF8800 gives red 255, green 136 and blue 0. Color.rgb then
					// yields the opaque 0xFFFF8800.
					int pixel = bitmap.getPixel(0, 0);
					int redValue = Color.red(pixel);
					int blueValue = Color.blue(pixel);
					int greenValue = Color.green(pixel);

					setTextColor(Color.rgb(redValue, greenValue, blueValue));

					// Only one pixel is needed, so the decoded bitmap is released at once.
					bitmap.recycle();

				}
			} else {
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
						getResourceId(context, "drawable/" + filename));

				// A null bitmap is only logged and the text color stays as it was.
				if (bitmap != null) {
					int pixel = bitmap.getPixel(0, 0);
					int redValue = Color.red(pixel);
					int blueValue = Color.blue(pixel);
					int greenValue = Color.green(pixel);

					setTextColor(Color.rgb(redValue, greenValue, blueValue));
					bitmap.recycle();

				} else {
					ASLog.d("bitmapbitmap", "bitmap = null");
				}

			}

		}
	}

	/**
	 * Rereads theme flags from preferences, then adds the image for one state to
	 * stateListDrawable. Theme files are scaled by SharedInfo.scale; a resource drawable is used
	 * as-is. A null or empty name, a missing theme file, or a state outside 0 to 2 adds nothing.
	 */
	public void setBackground(Context context, String filename, int state) {
		SharedInfo.load_theme = SharedPrefs.getPreferenceBoolean(context, "loadtheam", true);
		SharedInfo.theme_name = SharedPrefs.getPreferenceString(context, "theam_name", "");
		if (SharedInfo.theme_name.equalsIgnoreCase("")) {
			SharedInfo.load_theme = false;
		}
		if (filename != null && !filename.equals("")) {

			Drawable mDrawable = null;

			if (SharedInfo.load_theme == true) {

				File filePNG = new File(mRoot_Path + "." + SharedInfo.theme_name
						+ "/" + filename + ".png");
				File fileNinePNG = new File(mRoot_Path + "." + SharedInfo.theme_name
						+ "/" + filename + ".9.png");

				Matrix matrix = new Matrix();
				matrix.setScale(SharedInfo.scale, SharedInfo.scale);
				File file = null;
				if (filePNG.exists()) {
					file = filePNG;
				} else if (fileNinePNG.exists()) {
					file = fileNinePNG;
				}
				if (file != null && file.exists()) {
					Bitmap bitmap = BitmapFactory
							.decodeFile(file.getAbsolutePath());
					int w = bitmap.getWidth();
					int h = bitmap.getHeight();
					// With scale 1.5, a 100x40 image becomes 150x60.
					Bitmap mBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h,
							matrix, false);
					mDrawable = new BitmapDrawable(context.getResources(),
							mBitmap);
					switch (state) {
					case 0:
						stateListDrawable.addState(new int[] {},
								mDrawable);
						break;
					case 1:
						stateListDrawable.addState(
								new int[] { android.R.attr.state_pressed },
								mDrawable);
						break;
					case 2:
						stateListDrawable.addState(
								new int[] { android.R.attr.state_selected },
								mDrawable);
						break;
					}
				}
			} else {
				// getResourceId gives 0 for an unknown name, and getDrawable then throws
				// Resources.NotFoundException.
				mDrawable = context.getResources().getDrawable(
						getResourceId(context, "drawable/" + filename));
				if (mDrawable != null) {
					switch (state) {
					case 0:
						stateListDrawable.addState(new int[] {},
								mDrawable);
						break;
					case 1:
						stateListDrawable.addState(
								new int[] { android.R.attr.state_pressed },
								mDrawable);
						break;
					case 2:
						stateListDrawable.addState(
								new int[] { android.R.attr.state_selected },
								mDrawable);
						break;
					}
				}

			}

		}
	}

	/**
	 * Resolves a "type/name" string in the app's package to a resource id, or 0 when there is
	 * none.
	 */
	public static int getResourceId(Context context, String uri) {
		int imageResource = context.getResources().getIdentifier(uri, null,
				context.getPackageName());
		return imageResource;
	}

	/**
	 * Only views with an active color image react. Each change rereads preferences and decodes an
	 * image to get the color. Deselecting with no inactive name leaves the selected color, since a
	 * null name is ignored.
	 */
	@Override
	public void setSelected(boolean selected) {

		super.setSelected(selected);

		if (textColorNameAct != null) {
			if (selected) {

				setTextColorFromResource(getContext(), textColorNameAct);
			} else {

				setTextColorFromResource(getContext(), textColorNameInact);
			}
		}
	}
}
