/*
 * Image view whose background and foreground each come from a StateListDrawable filled from names
 * given as XML attributes. Construction with attributes reads four names, adds them through
 * setBackground and setImage for the normal, pressed and selected states, and applies both lists
 * with updateView. Each name resolves either to a PNG in the current theme folder, scaled by
 * SharedInfo.scale, or to a drawable resource of the app package; preference values read on each
 * call decide which.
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
import android.widget.ImageView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.utils.SharedInfo;
import com.talsaria.iotalk.egg.utils.SharedPrefs;

import java.io.File;

public class ASImageView extends ImageView {
	// Path
    private String mRoot_Path = SharedInfo.PATH_THEME;
    
    // State
    private StateListDrawable stateListBgDrawable;    
    /**
     * Filled by setImage and setBackground and shown by updateView; the clear methods replace the
     * lists with empty ones.
     */
    private StateListDrawable stateListImgDrawable;
    
    // Normal, Press, Select three state, if you want add more you must modify
    private int STATE_NORMAL = 0;
    /**
     * Codes passed as the state argument; the switches test 0, 1 and 2 directly, and any other
     * value adds nothing.
     */
    private int STATE_PRESS = 1;
    private int STATE_SELECT = 2;

    // Background set in xml attribute
    String imageBackgroundNameInact = null;
    /**
     * Names read from XML, null when the attribute is absent.
     */
    String imageBackgroundNameAct = null;
    
    // Set in xml attribute
    String imageNameInact = null;
    String imageNameAct = null;
    
    /*
     * Constructor
     */
    public ASImageView(Context context) {
        // Both lists stay null here, so clearImageState and clearBackgroudState must run before
        // setImage or setBackground adds entries.
        super(context);
    }
    
    /*
     * Constructor
     */
    public ASImageView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	loadStateFromAttrs(context, attrs);
    }
    
    /*
     * Constructor
     */
    public ASImageView(Context context, AttributeSet attrs) {
        // Delegates with defStyle 0, so XML inflation reaches loadStateFromAttrs.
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
                // Indices follow the attribute order of R.styleable.ASImageView: 0 and 1 are the
                // active and inactive image names, 2 and 3 the same two for the background.
                typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ASImageView);
                imageNameInact = typedArray.getString(1);
                imageNameAct = typedArray.getString(0);
                imageBackgroundNameInact = typedArray.getString(3);
                imageBackgroundNameAct = typedArray.getString(2);

	            clearImageState();
	            clearBackgroudState();
	            
	            // The normal entry is added after pressed and selected because a StateListDrawable
	            // uses the first matching entry and the empty set matches every state; added
	            // first, it would hide the others.
	            if(imageBackgroundNameAct != null) {
	            	setBackground(context, imageBackgroundNameAct, STATE_PRESS);
	            	setBackground(context, imageBackgroundNameAct, STATE_SELECT);
	            }
	            if(imageBackgroundNameInact != null)
	            	setBackground(context, imageBackgroundNameInact, STATE_NORMAL);
	            
	            if(imageNameAct != null){
	                setImage(context, imageNameAct, STATE_PRESS);
	                setImage(context, imageNameAct, STATE_SELECT);
	            }
	            if(imageNameInact != null)
	            	setImage(context, imageNameInact, STATE_NORMAL);
	            
                // Not reached if a lookup throws, for example for an unknown resource name,
                // because getIdentifier returns 0 and getDrawable then throws; the catch only
                // prints the trace.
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
    	// Writes the theme flag and name into the shared SharedInfo fields on every call; an empty
    	// theme name turns theme loading off, so drawable resources are used.
    	SharedInfo.load_theme = SharedPrefs.getPreferenceBoolean(context, "loadtheam", true);
    	SharedInfo.theme_name = SharedPrefs.getPreferenceString(context, "theam_name", "");
    	if(SharedInfo.theme_name.equalsIgnoreCase(""))
    		SharedInfo.load_theme = false;
        // Null or empty names add nothing.
        if(filename != null && !filename.equals(""))
        {
        	if(SharedInfo.load_theme){
        		File fileNinePNG, filePNG;
        		// The .png file is preferred over the .9.png one, and if neither exists nothing is
        		// added.
        		filePNG = new File(mRoot_Path+"."+SharedInfo.theme_name+"/"+filename+".png");
        		fileNinePNG = new File(mRoot_Path+"."+SharedInfo.theme_name+"/"+filename+".9.png");
        		Matrix m = new Matrix();
            	// Scales both axes by SharedInfo.scale, so with scale 2.0 a 48x48 file becomes
            	// 96x96.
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
	        		// Code 0 maps to the empty set, 1 to pressed and 2 to selected.
	        		switch(state){
	                	case 0: stateListBgDrawable.addState(new int[]{}, mDrawable); break;
	                	case 1:	stateListBgDrawable.addState(new int[]{android.R.attr.state_pressed}, mDrawable); break;
	                	case 2:	stateListBgDrawable.addState(new int[]{android.R.attr.state_selected}, mDrawable); break;
	                }
    		    }
        	}
        	else{
        		// Without a theme, the name is looked up as a drawable resource, such as
        		// "drawable/icon_on", of the app package.
        		Drawable mDrawable = context.getResources().getDrawable(getResourceId(context, "drawable/"+filename));
        		if(mDrawable != null){
	        		switch(state){
	                	case 0: stateListBgDrawable.addState(new int[]{}, mDrawable); break;
	                	case 1:	stateListBgDrawable.addState(new int[]{android.R.attr.state_pressed}, mDrawable); break;
	                	case 2:	stateListBgDrawable.addState(new int[]{android.R.attr.state_selected}, mDrawable); break;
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
    	// Same lookup as setBackground, but entries go into the foreground list.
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
	        		switch(state){
	                	case 0: stateListImgDrawable.addState(new int[]{}, mDrawable); break;
	                	case 1:	stateListImgDrawable.addState(new int[]{android.R.attr.state_pressed}, mDrawable); break;
	                	case 2:	stateListImgDrawable.addState(new int[]{android.R.attr.state_selected}, mDrawable); break;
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
	                }
        		}
        	}
        }
    }
    /*
     * clear image
     */
    public void clearImageState(){
        // The new empty list is not shown until updateView applies it.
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
        // Returns 0 when no resource has that name; the "drawable/" prefix in the uri selects the
        // resource type.
        int imageResource = context.getResources().getIdentifier(uri, null, context.getPackageName());
        return imageResource;
    }    
}
