/*
 * Shows the photowall list passed in the intent as a horizontal RecyclerView driven by
 * GalleryAdapter2. Pressing the info button hands the same list to the adapter again through
 * setData.
 */
package com.talsaria.iotalk.egg.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.adapter.GalleryAdapter2;
import com.talsaria.iotalk.egg.parcels.PhotowallParcelable;
import com.talsaria.iotalk.egg.widgets.ASButton;

import java.util.ArrayList;

public class MyStuffPhotoGalleryNew extends FragmentActivity {

    private RecyclerView mRecyclerView;
    private GalleryAdapter2 mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    public ArrayList<PhotowallParcelable> photowallParcelables = new ArrayList<>();
    private ASButton buttton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_more_new_2);

        buttton = (ASButton) findViewById(R.id.bt_info);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Items scroll left to right and are not reversed.
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The list comes from the "mystuffData" intent extra and replaces the field's initial
        // empty list before the adapter is built.
        photowallParcelables = getIntent().getParcelableArrayListExtra("mystuffData");

        mAdapter = new GalleryAdapter2(this,photowallParcelables);
        mRecyclerView.setAdapter(mAdapter);

        buttton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the list already held by the adapter back to it.
                mAdapter.setData(photowallParcelables);
            }
        });

    }
}
