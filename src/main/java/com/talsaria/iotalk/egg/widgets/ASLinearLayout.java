/*
 * Gives a LinearLayout a background that changes with its pressed, selected and default states,
 * built from two image names read from XML attributes. loadStateFromAttrs reads the names and
 * creates an empty StateListDrawable. It then has setBackground add the active image for the
 * pressed and selected states, and the inactive image for the default state. setBackground takes
 * each image either from a theme folder on storage, scaled by SharedInfo.scale, or from a drawable
 * resource of the same name. The shared theme flags it refreshes from preferences then decide
 * whether a matching round-white name pair is swapped for a fixed drawable resource.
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
import android.widget.LinearLayout;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.utils.SharedInfo;
import com.talsaria.iotalk.egg.utils.SharedPrefs;

import java.io.File;

public class ASLinearLayout extends LinearLayout {

	/**
	 * Created anew in loadStateFromAttrs before any setBackground call adds states to it.
	 */
	private StateListDrawable stateListBgDrawable;

	private String mRoot_Path = SharedInfo.PATH_THEME;
	/**
	 * Codes matched by the switch in setBackground: 0 adds an empty state set (matches any state),
	 * 1 pressed, 2 selected.
	 */
	private int STATE_NORMAL = 0;
	private int STATE_PRESS = 1;
	private int STATE_SELECT = 2;

	private String imageBackgroundNameInact = null;
	private String imageBackgroundNameAct = null;

	/**
	 * This constructor reads no attributes, so the view keeps the platform's default background.
	 */
	public ASLinearLayout(Context context) {
		super(context);
		
	}

	public ASLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		
	}

	public ASLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadStateFromAttrs(context, attrs);
		 
	}

	private void loadStateFromAttrs(Context context, AttributeSet attributeSet) {
		// set the view state resources based on the xml attributes
		if (attributeSet != null) {
			TypedArray arr = null;
			try {
				arr = getContext().obtainStyledAttributes(attributeSet, R.styleable.ASLinearLayout);
				// Attribute index 1 holds the inactive image name and index 0 the active one.
				imageBackgroundNameInact = arr.getString(1);
				imageBackgroundNameAct = arr.getString(0);

				// Background
				stateListBgDrawable = new StateListDrawable();

				if (imageBackgroundNameAct != null) {
					// Pressed and selected entries must be added before the empty-set default
					// entry. StateListDrawable picks the first entry whose states match, and the
					// empty set matches every state, so adding it first would hide the others.
					setBackground(context, imageBackgroundNameAct, STATE_PRESS);
					setBackground(context, imageBackgroundNameAct, STATE_SELECT);

				}
				if (imageBackgroundNameInact != null) {
					setBackground(context, imageBackgroundNameInact, STATE_NORMAL);

				}

				// Applied even when no image was found, in which case the state list is empty.
				setBackgroundDrawable(stateListBgDrawable);
				
				// load_theme here is the value left by the last setBackground call, so it reflects
				// current preferences only when at least one name was set. When a theme is active,
				// these four exact name pairs drop the theme images and use a bundled drawable
				// instead.
				if (SharedInfo.load_theme == true) {
					if (imageBackgroundNameInact.equals("bt_round_white_top_inact") && imageBackgroundNameAct.equals("bt_round_white_top_act")) {
						setBackgroundResource(R.drawable.bt_round_white_top1);
					}
					else if (imageBackgroundNameInact.equals("bt_round_white_bottom_inact") && imageBackgroundNameAct.equals("bt_round_white_bottom_act")) {
						setBackgroundResource(R.drawable.bt_round_white_bottom1);
					}
					else if (imageBackgroundNameInact.equals("bt_round_white_middle_inact") && imageBackgroundNameAct.equals("bt_round_white_middle_act")) {
						setBackgroundResource(R.drawable.bt_round_white_middle1);	
					} else if (imageBackgroundNameInact.equals("bt_round_white_inact") && imageBackgroundNameAct.equals("bt_round_white_act")) {
						setBackgroundResource(R.drawable.bt_round_white1);
					} 
				} 
				
			} catch (Exception e) {
				
				// Any failure, including a missing drawable resource, is only printed; the view
				// keeps whatever background was last set.
				e.printStackTrace();
			} finally {
				if (arr != null) {
					// Runs on both success and failure, so the TypedArray is returned after every
					// read.
					arr.recycle();
				}
			}
		}
	}

	/**
	 * Rereads the theme flags from preferences on every call and writes them into SharedInfo,
	 * where the rest of the app sees them. An empty theme name forces the resource path even when
	 * "loadtheam" is true. A null or empty filename adds nothing.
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

				// Path is PATH_THEME, a dot, the theme name, then the file. For example, theme
				// "blue" and file "bt_a" give PATH_THEME + ".blue/bt_a.png".
				File filePNG = new File(mRoot_Path + "." + SharedInfo.theme_name
						+ "/" + filename + ".png");
				File fileNinePNG = new File(mRoot_Path + "." + SharedInfo.theme_name
						+ "/" + filename + ".9.png");

				Matrix matrix = new Matrix();
				matrix.setScale(SharedInfo.scale, SharedInfo.scale);

				File file = null;
				// A plain .png wins over a .9.png of the same name. If neither exists, this state
				// gets no entry.
				if (filePNG.exists()) {
					file = filePNG;
				} else if (fileNinePNG.exists()) {
					file = fileNinePNG;
				}
				if (file != null && file.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					int h = bitmap.getHeight();
					int w = bitmap.getWidth();
					// Copies the whole bitmap through the scale matrix. With scale 1.5, a 100x40
					// image becomes 150x60.
					Bitmap mBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h,
							matrix, false);
					mDrawable = new BitmapDrawable(context.getResources(),
							mBitmap);
					// Any state value other than 0, 1 or 2 is ignored.
					switch (state) {
					case 0:
						stateListBgDrawable.addState(new int[] {}, 
								mDrawable);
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
				// An unknown name gives id 0, and getDrawable then throws
				// Resources.NotFoundException, which the catch in loadStateFromAttrs prints.
				mDrawable = context.getResources().getDrawable(
						getResourceId(context, "drawable/" + filename));
				if (mDrawable != null) {
					switch (state) {
					case 0:
						stateListBgDrawable.addState(new int[] {}, 
								mDrawable);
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
	 * Looks up a "type/name" string such as "drawable/bt_a" in the app's own package;
	 * getIdentifier returns 0 when nothing matches.
	 */
	public static int getResourceId(Context context, String uri) {
		int imageResource = context.getResources().getIdentifier(uri, null,
				context.getPackageName());
		return imageResource;
	}
}
