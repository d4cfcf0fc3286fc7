/*
 * A bare Activity with no controller, logging or traffic counting, which only shows the
 * layout_mystuff_photo layout.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.os.Bundle;

import com.talsaria.iotalk.egg.R;

public class MyStuffDetail extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mystuff_photo);
    }
}
