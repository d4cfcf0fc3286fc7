/*
 * Builds a pull-to-refresh list whose rows are the strings of the mystuff_menu array resource, one
 * MyStuffData per string. Taps on rows 1 and 2 open MyStuffPhotoNew with a contentType extra of
 * photo or video. initLayout does all of the work, and initValue and cleanUp are empty.
 */
package com.talsaria.iotalk.egg.views;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.MyStuffPhotoNew;
import com.talsaria.iotalk.egg.adapter.MyStuffAdapter;
import com.talsaria.iotalk.egg.datamodels.MyStuffData;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreView;

public class MyStuffView extends ASCoreView {

	PullToRefreshListView mListViewMystuff;
	ArrayList<MyStuffData> myStuffDataList;
	String[] myStuffMenu;
	MyStuffAdapter myStuffAdapter;

	public MyStuffView(ASCoreController controller) {
		super(controller);
	}

	@Override
	protected void initLayout() {
		act.setContentView(R.layout.layout_mystuff);

		mListViewMystuff = (PullToRefreshListView) act.findViewById(R.id.mystuff_list_view);
		// Rows follow the order of the array resource, so the click positions handled below depend
		// on that order.
		myStuffMenu = controller.getAct().getResources().getStringArray(R.array.mystuff_menu);
		myStuffDataList = new ArrayList<>();
		myStuffDataList.clear();

		for (int i = 0; i < myStuffMenu.length; i++) {
			MyStuffData myStuffData = new MyStuffData();
			myStuffData.setStuffName(myStuffMenu[i]);
			myStuffDataList.add(myStuffData);
		}

		myStuffAdapter = new MyStuffAdapter(controller.getAct().getApplicationContext(), myStuffDataList);
		mListViewMystuff.setAdapter(myStuffAdapter);
		myStuffAdapter.notifyDataSetChanged();

		// Open the photo or video list for the tapped menu item.
		mListViewMystuff.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are used as the list reports them. Only 1 and 2 start an activity, and
				// every other position is ignored.
				switch (position) {
				case 1:
					// Both cases launch the same activity and differ only in the contentType extra
					// it receives.
					Intent i = new Intent(act, MyStuffPhotoNew.class);
					i.putExtra("contentType", "photo");
					act.startActivity(i);
					break;
				case 2:
					i = new Intent(act, MyStuffPhotoNew.class);
					i.putExtra("contentType", "video");
					act.startActivity(i);

					break;
				default:

					break;
				}

			}

		});

	}

	@Override
	protected void initValue() {

	}

	@Override
	public void cleanUp() {

	}
}
