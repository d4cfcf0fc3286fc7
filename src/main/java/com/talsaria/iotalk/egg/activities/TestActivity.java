/*
 * Shows a test layout and gives its MultiTouchView, through setPinchArray, a list of four
 * references to one launcher-icon bitmap.
 */
package com.talsaria.iotalk.egg.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.utils.MultiTouchView;
import com.talsaria.iotalk.egg.utils.MultiView;

import java.util.ArrayList;

public class TestActivity extends AppCompatActivity {
    MultiView mv;
    MultiTouchView tv;
    MultiTouchView tv2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);

        tv = (MultiTouchView) findViewById(R.id.test_view);
        // The cast holds only while ic_launcher resolves to a BitmapDrawable; any other drawable
        // type throws ClassCastException.
        Bitmap itemBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher, null)).getBitmap();
        ArrayList<Bitmap> bm = new ArrayList<Bitmap>();
        bm.add(itemBitmap);
        bm.add(itemBitmap);
        bm.add(itemBitmap);
        bm.add(itemBitmap);
        tv.setPinchArray(bm);
    }
}
