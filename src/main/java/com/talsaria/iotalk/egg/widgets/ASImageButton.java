/*
 * Image button whose background and foreground each come from a StateListDrawable built from names
 * given as XML attributes. Construction with attributes reads up to six names, fills both lists
 * through setBackground and setImage, and applies them with updateView. Each name resolves either
 * to a PNG in the current theme folder, scaled by SharedInfo.scale, or to a drawable resource of
 * the app package; two preference values, read on every call, decide which. setEnabled(false)
 * swaps in lists holding only the disable images and keeps the earlier lists so that
 * setEnabled(true) can put them back.
 */
package com.talsaria.iotalk.egg.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.utils.SharedInfo;
import com.talsaria.iotalk.egg.utils.SharedPrefs;

import java.io.File;

public class ASImageButton extends ImageButton{
	// Path
    private String mRoot_Path = SharedInfo.PATH_THEME;
    
    // State
    private StateListDrawable stateListBgDrawable;    
    /**
     * Lists filled by setImage and setBackground and shown by updateView; each clear method
     * replaces its list with an empty one.
     */
    private StateListDrawable stateListImgDrawable;
    /**
     * Lists saved when setEnabled(false) rebuilds the visible lists; they are non-null only while
     * disabled with a disable name set, and setEnabled(true) sets them back to null after
     * restoring them.
     */
    private StateListDrawable enabledBgDrawable;
    private StateListDrawable enabledImgDrawable;
    
    // Normal, Press, Select and Disable states, if you want add more you must modify
    private int STATE_NORMAL = 0;
    /**
     * State codes passed to setBackground, setImage and setCustomImage; their switches test the
     * literal values 0 to 3, not these fields, so a changed value here would no longer match.
     */
    private int STATE_PRESS = 1;
    private int STATE_SELECT = 2;
    private int STATE_DISABLE = 3;

    // Background set in xml attribute
    String imageBackgroundNameInact = null;
    /**
     * Names read by loadStateFromAttrs, null when the attribute is absent; setEnabled(false) reads
     * the disable names again.
     */
    String imageBackgroundNameAct = null;
    String imageBackgroundNameDisable = null;
    
    // Set in xml attribute
    String imageNameInact = null;
    String imageNameAct = null;
    String imageNameDisable = null;
    
    /*
     * Constructor
     */
    public ASImageButton(Context context) {
        // Leaves both state lists null, so clearImageState and clearBackgroudState must run before
        // any setImage, setBackground or setCustomImage call adds entries.
        super(context);
    }
    
    /*
     * Constructor
     */
    public ASImageButton(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	// Runs after the ImageButton constructor, so the drawables applied by updateView replace
    	// any src or background the superclass set.
    	loadStateFromAttrs(context, attrs);
    }
    
    /*
     * Constructor
     */
    public ASImageButton(Context context, AttributeSet attrs) {
        // Delegates with defStyle 0, so inflation from XML also goes through loadStateFromAttrs.
        this(context, attrs, 0);
    }
    
    
    /**
     * loadStateFromAttrs
     * Load image's name from XML attribute;
     * @param context
     * @param attrs
     */
    private void loadStateFromAttrs(Context context, AttributeSet attrs) {
        
        if (attrs != null) {
            TypedArray typedArray = null;
            try {
            	// Indices follow the attribute order of R.styleable.ASImageButton: 0 to 2 hold the
            	// active, inactive and disable image names, and 3 to 5 hold the same three for the
            	// background.
            	typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ASImageButton);
            	imageNameInact = typedArray.getString(1);
            	imageNameAct = typedArray.getString(0);
            	imageNameDisable = typedArray.getString(2);
            	imageBackgroundNameInact = typedArray.getString(4);
            	imageBackgroundNameAct = typedArray.getString(3);
            	imageBackgroundNameDisable = typedArray.getString(5);
            	
            	clearImageState();
	            clearBackgroudState();
	
	            // Order matters: a StateListDrawable picks the first entry whose state set
	            // matches, and the empty set used for STATE_NORMAL matches every state, so the
	            // normal entry must be added last or it would hide the pressed, selected and
	            // disabled entries.
	            if(imageBackgroundNameAct != null) {
	            	setBackground(context, imageBackgroundNameAct, STATE_PRESS);
	            	setBackground(context, imageBackgroundNameAct, STATE_SELECT);
	            }
	            if(imageBackgroundNameDisable != null)
                	setBackground(context, imageBackgroundNameDisable, STATE_DISABLE);
	            if(imageBackgroundNameInact != null)
                	setBackground(context, imageBackgroundNameInact, STATE_NORMAL);
	
	            // Same order for the foreground list; with only an active name set, an idle
	            // enabled button shows no image, because no entry matches an unpressed, unselected
	            // state.
	            if(imageNameAct != null){
	                setImage(context, imageNameAct, STATE_PRESS);
	                setImage(context, imageNameAct, STATE_SELECT);
	            }
                if(imageNameDisable != null)
                    setImage(context, imageNameDisable, STATE_DISABLE);
                if(imageNameInact != null)
                    setImage(context, imageNameInact, STATE_NORMAL);
	            
                // Not reached when a step throws, for example a name with no drawable resource:
                // getIdentifier then returns 0 and getDrawable throws, and the catch only prints
                // the trace.
                updateView();
            } catch (Exception e) {
            	e.printStackTrace();
            } finally {
            	// Recycled in finally so the TypedArray is returned even when loading fails.
            	if(typedArray != null){
            		typedArray.recycle();
            	}
            }
        }
    }
        
    /**
     * set image background
     * @param filename : file name without path or extension
     */
    public void setBackground(Context context, String filename, int state) {
    	// Re-reads the theme flag and name into the shared SharedInfo fields on every call, so
    	// these change for every reader; an empty theme name forces the resource lookup.
    	SharedInfo.load_theme = SharedPrefs.getPreferenceBoolean(context, "loadtheam", true);
    	SharedInfo.theme_name = SharedPrefs.getPreferenceString(context, "theam_name", "");
    	if(SharedInfo.theme_name.equalsIgnoreCase(""))
    		SharedInfo.load_theme = false;
        // Null or empty names add nothing.
        if(filename != null && !filename.equals(""))
        {
        	if(SharedInfo.load_theme){
        		File fileNinePNG, filePNG;
        		// A plain PNG is preferred over the nine-patch name when both exist, and with
        		// neither nothing is added; theme "blue" with filename "btn_ok" tries PATH_THEME +
        		// ".blue/btn_ok.png" and then ".blue/btn_ok.9.png".
        		filePNG = new File(mRoot_Path+"."+SharedInfo.theme_name+"/"+filename+".png");
        		fileNinePNG = new File(mRoot_Path+"."+SharedInfo.theme_name+"/"+filename+".9.png");
        		Matrix m = new Matrix();
            	// Scales both axes by SharedInfo.scale, so with scale 1.5 a 100x40 file becomes
            	// 150x60.
            	m.setScale(SharedInfo.scale, SharedInfo.scale);
        		File file = null;
        		if(filePNG.exists()){
        			file = filePNG;
        		}
        		else if(fileNinePNG.exists()){
        			file = fileNinePNG;
        		}
        		if(file != null && file.exists()){
        			Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath());
        			int w = bitmap.getWidth();
    		        int h = bitmap.getHeight();
    		        Bitmap mBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, false);
    		        Drawable mDrawable = new BitmapDrawable(getResources(), mBitmap);
	        		// Maps the state code to a state set: 0 to the empty set, 1 to pressed, 2 to
	        		// selected and 3 to not enabled; other codes add nothing here.
	        		switch(state){
	                	case 0: stateListBgDrawable.addState(new int[]{}, mDrawable); break;
	                	case 1:	stateListBgDrawable.addState(new int[]{android.R.attr.state_pressed}, mDrawable); break;
	                	case 2:	stateListBgDrawable.addState(new int[]{android.R.attr.state_selected}, mDrawable); break;
	                	// A negated attribute matches when that state is absent, so this entry
	                	// applies while the view is disabled.
	                	case 3:	stateListBgDrawable.addState(new int[]{-android.R.attr.enabled}, mDrawable); break;
	                }
    		    }
        	}
        	else{
        		// Without a theme, the name is looked up as a drawable resource of the app package
        		// through getResourceId.
        		Drawable mDrawable = context.getResources().getDrawable(getResourceId(context, "drawable/"+filename));
        		if(mDrawable != null){
	        		switch(state){
	                	case 0: stateListBgDrawable.addState(new int[]{}, mDrawable); break;
	                	case 1:	stateListBgDrawable.addState(new int[]{android.R.attr.state_pressed}, mDrawable); break;
	                	case 2:	stateListBgDrawable.addState(new int[]{android.R.attr.state_selected}, mDrawable); break;
	                	case 3: stateListBgDrawable.addState(new int[]{-android.R.attr.enabled}, mDrawable); break;
	                }
        		}
        	}
        }
    }

    /**
     * Set image, file name without path or extension
     * @param filename
     */
    public void setImage(Context context, String filename, int state) {
    	SharedInfo.load_theme = SharedPrefs.getPreferenceBoolean(context, "loadtheam", true);
    	SharedInfo.theme_name = SharedPrefs.getPreferenceString(context, "theam_name", "");
    	if(SharedInfo.theme_name.equalsIgnoreCase(""))
    		SharedInfo.load_theme = false;
        if(filename != null && !filename.equals(""))
        {
        	if(SharedInfo.load_theme){
        		File fileNinePNG, filePNG;
        		filePNG = new File(mRoot_Path+"."+SharedInfo.theme_name+"/"+filename+".png");
        		fileNinePNG = new File(mRoot_Path+"."+SharedInfo.theme_name+"/"+filename+".9.png");
        		Matrix m = new Matrix();
            	m.setScale(SharedInfo.scale, SharedInfo.scale);
        		File file = null;
        		if(filePNG.exists()){
        			file = filePNG;
        		}
        		else if(fileNinePNG.exists()){
        			file = fileNinePNG;
        		}
        		if(file != null && file.exists()){
        			Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath());
        			int w = bitmap.getWidth();
    		        int h = bitmap.getHeight();
    		        Bitmap mBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, false);
    		        Drawable mDrawable = new BitmapDrawable(context.getResources(), mBitmap);
	        		// Same mapping as in setBackground, except that on this theme path any code
	        		// outside 0 to 3 is added under the selected state.
	        		switch(state){
	                	case 0: stateListImgDrawable.addState(new int[]{}, mDrawable); break;
	                	case 1:	stateListImgDrawable.addState(new int[]{android.R.attr.state_pressed}, mDrawable); break;
	                	case 2:	stateListImgDrawable.addState(new int[]{android.R.attr.state_selected}, mDrawable); break;
	                	case 3:	stateListImgDrawable.addState(new int[]{-android.R.attr.enabled}, mDrawable); break;
	                	default:stateListImgDrawable.addState(new int[]{android.R.attr.state_selected}, mDrawable); break;
	                }
    		    }
        	}
        	else{
        		Drawable mDrawable = context.getResources().getDrawable(getResourceId(context, "drawable/"+filename));
        		if(mDrawable != null){
	        		switch(state){
	                	case 0: stateListImgDrawable.addState(new int[]{}, mDrawable); break;
	                	case 1:	stateListImgDrawable.addState(new int[]{android.R.attr.state_pressed}, mDrawable); break;
	                	case 2:	stateListImgDrawable.addState(new int[]{android.R.attr.state_selected}, mDrawable); break;
	                	case 3:	stateListImgDrawable.addState(new int[]{-android.R.attr.enabled}, mDrawable); break;
	                }
        		}
        	}
        }
    }


    /**
     * Set image from a drawable resource, file name without path or extension
     * @param filename
     */
    public void setCustomImage(Context context, String filename, int state) {        
    	// Always uses the resource lookup and ignores the theme preferences; an unknown name makes
    	// getDrawable throw, since getResourceId returns 0.
    	Drawable mDrawable = context.getResources().getDrawable(getResourceId(context, "drawable/"+filename));
		if(mDrawable != null){
    		switch(state){
            	case 0: stateListImgDrawable.addState(new int[]{}, mDrawable); break;
            	case 1:	stateListImgDrawable.addState(new int[]{android.R.attr.state_pressed}, mDrawable); break;
            	case 2:	stateListImgDrawable.addState(new int[]{android.R.attr.state_selected}, mDrawable); break;
            	case 3:	stateListImgDrawable.addState(new int[]{-android.R.attr.enabled}, mDrawable); break;
            }
    	}
    	// Pushes the lists to the view; if saved enabled lists exist, they replace the current
    	// ones first.
    	setEnabled(true);
    }

    /*
     * clear image
     */
    public void clearImageState(){
        // The new empty list is not shown until updateView or setEnabled(true) applies it.
        stateListImgDrawable = new StateListDrawable();
    }
    
    /*
     * clear BackgroundState
     */
    public void clearBackgroudState(){
        stateListBgDrawable = new StateListDrawable();
    }
    
    /*
     * updateView
     */
    public void updateView()
    {
        // Needed after either clear method, because the view keeps the list objects it was given
        // earlier.
        this.setBackgroundDrawable(stateListBgDrawable);
        this.setImageDrawable(stateListImgDrawable);
    }
    
    /**
     * Get resource id
     * @param context
     * @param uri
     * @return
     */
    public static int getResourceId(Context context, String uri) {
        // Resolves a "type/name" string such as "drawable/btn_ok" within the app package and
        // returns 0 when nothing matches.
        int imageResource = context.getResources().getIdentifier(uri, null, context.getPackageName());
        return imageResource;
    }    
    
    @Override
    public void setEnabled(boolean enabled) {
    	// Calls super first so the enabled flag, which the -enabled entries depend on, is current
    	// before the lists are swapped.
    	super.setEnabled(enabled);
    	// When nothing was saved, for example because no disable name is set, the current lists
    	// are simply applied again.
    	if(enabled){
    		if(enabledBgDrawable != null){
    			stateListBgDrawable = enabledBgDrawable;
    			enabledBgDrawable = null;
    		}
    		if(enabledImgDrawable != null){
    			stateListImgDrawable = enabledImgDrawable;
    			enabledImgDrawable = null;
    		}
    		if(stateListBgDrawable != null)
    			this.setBackgroundDrawable(stateListBgDrawable);
    		if(stateListImgDrawable != null)
    			this.setImageDrawable(stateListImgDrawable);
    	}
    	else{
    		// Disabling rebuilds each list with the disable name as its only default entry, so
    		// that image shows in every state. Enabling again restores the lists kept from
    		// before disabling.
    		if(imageBackgroundNameDisable != null){
    			// Saves only the first time, so repeated setEnabled(false) calls keep the enabled
    			// list and do not overwrite it with the disable-only one.
    			if(enabledBgDrawable == null)
    				enabledBgDrawable = stateListBgDrawable;
    			clearBackgroudState();
            	setBackground(getContext(), imageBackgroundNameDisable, STATE_NORMAL);
                updateView();
            }
            if(imageNameDisable != null){
            	if(enabledImgDrawable == null)
            		enabledImgDrawable = stateListImgDrawable;
            	clearImageState();
                setImage(getContext(), imageNameDisable, STATE_NORMAL);
                updateView();
            }
    	}
    }
}
