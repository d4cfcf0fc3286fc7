/*
 * Shows photo data in a four-column grid. initLayout sets the content view, records the screen
 * width and installs a grid layout manager. initValue builds a PhotoGridAdapter over
 * photowallDatas, with this view as its callback. updateList then replaces the list's contents in
 * place and tells the adapter to redraw.
 */
package com.talsaria.iotalk.egg.views;

import android.graphics.Point;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.adapter.PhotoGridAdapter;
import com.talsaria.iotalk.egg.datamodels.PhotowallData;
import com.talsaria.iotalk.egg.httpservices.PhotowallHttpService;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreView;

public class MyStuffPhotoView extends ASCoreView implements PhotoGridAdapter.PhotoGridCallback {
	private RecyclerView mRecyclerView; 
	private RecyclerView.LayoutManager mLayoutManager;
	private PhotoGridAdapter photoGridAdapter;
	protected Handler handler;
	private Gson gson;
	private AsyncHttpResponseHandler photoResponse;
	private PhotowallHttpService photowallHttpService;
	private RecyclerView.Adapter mAdapter;
	int width;
	ArrayList<PhotowallData> photowallDatas = new ArrayList<PhotowallData>();

	public MyStuffPhotoView(ASCoreController controller) {
		super(controller);
	}

	@Override
	protected void initLayout() {
		act.setContentView(R.layout.layout_mystuff_photo);
		gson = new Gson();
	    Display display = act.getWindowManager().getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    // Screen width in pixels, read from the size of the default display.
	    width = size.x;
	    mRecyclerView = (RecyclerView) act.findViewById(R.id.recycler_photo);
        mLayoutManager = new GridLayoutManager(act, 4);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
       
	}
	
	public void updateList(ArrayList<PhotowallData> datas) {
		// Copying first keeps the data if the caller passes photowallDatas itself; otherwise
		// clear() would also empty the source before addAll().
		ArrayList<PhotowallData> copy = new ArrayList<PhotowallData>(datas);
		photowallDatas.clear();
		photowallDatas.addAll(copy);
		// photoGridAdapter is created in initValue, so this needs initValue to have run.
		photoGridAdapter.notifyDataSetChanged();
	}
	@Override
	protected void initValue() {

		// The adapter is given this list instance, so updateList changes its contents rather than
		// replacing it.
		photowallDatas = new ArrayList<PhotowallData>();
		photowallDatas.clear();

		photoGridAdapter = new PhotoGridAdapter(act, photowallDatas,this, mRecyclerView);
		mRecyclerView.setAdapter(photoGridAdapter);

	}

	@Override
	public void cleanUp() {

	}
	@Override
	public void openMenu(int position) {

	}

}
