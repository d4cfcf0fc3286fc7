/*
 * Gives a RelativeLayout a background that changes with its pressed, selected and default states.
 * The two image names come from XML attributes. init skips all work in the layout editor, takes
 * the theme root path, then hands the attributes to loadStateFromAttrs. That method fills a
 * StateListDrawable through setBackground: active image for pressed and selected, inactive image
 * for the default state. Each image comes either from a theme folder on storage, scaled by
 * SharedInfo.scale, or from a same-named drawable resource, chosen by theme preferences that
 * setBackground copies into SharedInfo on every call.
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
import android.widget.RelativeLayout;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.utils.SharedInfo;
import com.talsaria.iotalk.egg.utils.SharedPrefs;

import java.io.File;

public class ASRelativeLayout extends RelativeLayout {

	private StateListDrawable stateListBgDrawable;
	/**
	 * Set only in init, after the edit-mode check; it prefixes every theme file path built in
	 * setBackground.
	 */
	private String mRoot_Path;

	/**
	 * Codes matched by setBackground's switch: 0 adds an empty state set (matches any state), 1
	 * pressed, 2 selected.
	 */
	private int STATE_NORMAL = 0;
	private int STATE_PRESS = 1;
	private int STATE_SELECT = 2;

	private String imageBackgroundNameInact = null;
	private String imageBackgroundNameAct = null;

	public ASRelativeLayout(Context context) {
		super(context);
		init(context, null);
	}

	public ASRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init(context, attrs);
	}

	public ASRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {

		// In the layout editor, preferences and theme files are not read, so the view keeps its
		// default background.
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
		if (attributeSet != null) {
			TypedArray arr = null;
			try {
				arr = getContext().obtainStyledAttributes(attributeSet, R.styleable.ASRelativeLayout);

				// Index 1 is the inactive image name and index 0 the active one.
				imageBackgroundNameInact = arr.getString(1);
				imageBackgroundNameAct = arr.getString(0);
				
				// Background
				stateListBgDrawable = new StateListDrawable();

				if (imageBackgroundNameAct != null) {
					// The default entry must come last, because StateListDrawable uses the first
					// entry whose states match and the empty set matches all.
					setBackground(context, imageBackgroundNameAct, STATE_PRESS);
					setBackground(context, imageBackgroundNameAct, STATE_SELECT);

				}
				if (imageBackgroundNameInact != null) {
					setBackground(context, imageBackgroundNameInact, STATE_NORMAL);

				}

				setBackgroundDrawable(stateListBgDrawable);

				// With a theme active, the light-gray dialog top keeps the themed state list just
				// built. The round-white pair is instead replaced by a bundled drawable.
				if (SharedInfo.load_theme == true
						&& imageBackgroundNameInact.equals("bg_dialog_light_gray_top")) {
					
				} else if (SharedInfo.load_theme == true
						&& imageBackgroundNameInact.equals("bt_round_white_inact")
						&& imageBackgroundNameAct.equals("bt_round_white_act")) {
					setBackgroundResource(R.drawable.bt_round_white1);
				}

			} catch (Exception e) {
				// Failures such as a missing drawable resource are only printed, leaving the
				// background as last set.
				e.printStackTrace();
			} finally {
				if (arr != null) {
					arr.recycle();
				}
			}
		}
	}

	/**
	 * Refreshes the shared theme flags from preferences before each load; an empty theme name
	 * turns theming off. Null or empty names add nothing.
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

				// Builds PATH_THEME + "." + theme + "/" + name. A .png is tried before a .9.png.
				File filePNG = new File(mRoot_Path + "." + SharedInfo.theme_name
						+ "/" + filename + ".png");
				File fileNinePNG = new File(mRoot_Path + "." + SharedInfo.theme_name
						+ "/" + filename + ".9.png");

				Matrix matrix = new Matrix();
				matrix.setScale(SharedInfo.scale, SharedInfo.scale);

				File file = null;
				if (filePNG.exists()) {
					file = filePNG.getAbsoluteFile();
				} else if (fileNinePNG.exists()) {
					file = fileNinePNG.getAbsoluteFile();
				}
				// When neither file exists, this state gets no entry in the list.
				if (file != null && file.exists()) {
					Bitmap bitmap = BitmapFactory
							.decodeFile(file.getAbsolutePath());

					int h = bitmap.getHeight();
					int w = bitmap.getWidth();

					// Scales the whole image by the matrix. For example, scale 2 turns 50x20 into
					// 100x40.
					Bitmap mBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h,
							matrix, false);
					mDrawable = new BitmapDrawable(context.getResources(),
							mBitmap);
					switch (state) {
					case 0:
						stateListBgDrawable.addState(new int[] {}, mDrawable);
						break;
					case 1:
						stateListBgDrawable.addState(
								new int[] { android.R.attr.state_pressed },
								mDrawable);
						break;
					case 2:
						stateListBgDrawable.addState(
								new int[] { android.R.attr.state_selected },
								mDrawable);
						break;
					}
				}
			} else {
				// getResourceId returns 0 for an unknown name, and getDrawable then throws; the
				// exception ends in loadStateFromAttrs' catch.
				mDrawable = context.getResources().getDrawable(
						getResourceId(context, "drawable/" + filename));
				if (mDrawable != null) {
					switch (state) {
					case 0:
						stateListBgDrawable.addState(new int[] {}, mDrawable);
						break;
					case 1:
						stateListBgDrawable.addState(
								new int[] { android.R.attr.state_pressed },
								mDrawable);
						break;
					case 2:
						stateListBgDrawable.addState(
								new int[] { android.R.attr.state_selected },
								mDrawable);
						break;
					}
				}

			}

		}
	}

	/**
	 * Resolves a "type/name" string in the app's package to its resource id, or 0 if absent.
	 */
	public static int getResourceId(Context context, String uri) {
		int imageResource = context.getResources().getIdentifier(uri, null,
				context.getPackageName());
		return imageResource;
	}
}
