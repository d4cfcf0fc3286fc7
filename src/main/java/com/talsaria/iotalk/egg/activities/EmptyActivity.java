/*
 * Shows the R.layout.empty layout in a FragmentActivity and adds no behaviour of its own.
 */
package com.talsaria.iotalk.egg.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.talsaria.iotalk.egg.R;

public class EmptyActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty);
    }
}
