/*
 * Lists exclusive videos, showing a cached copy first and then refreshing it from the server.
 * onCreate parses the JSON saved under the "enjoy_exclusive_content" preference, sorts it by title
 * and passes it to the adapter, then always calls getSpecialVdoPublic. On success that call
 * overwrites both the preference and the list. On failure it shows the empty-state text only if
 * nothing was cached. Each row opens ExclusiveContentInfoActivity, and an OK result from it is
 * passed straight back to this activity's caller before this screen closes.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.datamodels.IOExclusiveContentData;
import com.talsaria.iotalk.egg.datamodels.UserProfile;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.httpservices.IOExclusiveTvHttpService;
import com.talsaria.iotalk.egg.listener.OnHttpResponse;
import com.talsaria.iotalk.egg.parsers.IOTalkParser;
import com.talsaria.iotalk.egg.utils.ConstantsUtil;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.zalralia.library.utils.SharedPrefs;

public class SpecialVdoActivity extends Activity {

	public static final String TAG = "SpecialVdoActivity";

	private PullToRefreshListView mListSpecialVdo;
	/**
	 * Shared by onCreate and the network callback, and each of them replaces it with a newly
	 * parsed, title-sorted list.
	 */
	private ArrayList<IOExclusiveContentData> mSpecialVdoDatas;
	private SpecialVdoAdapter mSpecialVdoAdapter;
	private RelativeLayout loading;
	private TextView mTextViewNoVdo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_vdo);

		mListSpecialVdo = (PullToRefreshListView) findViewById(R.id.lv_special_vdo_native);
		loading = (RelativeLayout) findViewById(R.id.loading_dialog);
		mTextViewNoVdo = (TextView) findViewById(R.id.tv_no_public_vdo);

		mSpecialVdoAdapter = new SpecialVdoAdapter(this);
		mListSpecialVdo.setAdapter(mSpecialVdoAdapter);

		String jsonTempExclusive = SharedPrefs.getPreferenceString(this, "enjoy_exclusive_content", "");

		// An empty string means nothing has been cached yet, so the spinner stays up until the
		// request returns.
		if (jsonTempExclusive.length() != 0) {
			loading.setVisibility(View.VISIBLE);
			mSpecialVdoDatas = IOTalkParser.parseSpecialVdo(jsonTempExclusive);
			// Sorts in ascending order using the title's compareTo. For String titles this is
			// case-sensitive, so "Zoo" sorts before "apple". Titles must be non-null.
			Collections.sort(mSpecialVdoDatas, new Comparator<IOExclusiveContentData>() {
				public int compare(IOExclusiveContentData m1, IOExclusiveContentData m2) {
					return m1.getTitle().compareTo(m2.getTitle());
				}
			});
			mSpecialVdoAdapter.setContentSpecialVdo(mSpecialVdoDatas);
			mSpecialVdoAdapter.notifyDataSetChanged();
			loading.setVisibility(View.GONE);
			mTextViewNoVdo.setVisibility(View.GONE);
		}else{
			loading.setVisibility(View.VISIBLE);
		}
		getSpecialVdoPublic();
	}

	@Override
	protected void onStart() {
		super.onStart();
		SendLog.getInstance(getApplicationContext()).sendView("SpecialVideo page");
	}

	private void getSpecialVdoPublic() {
		// A stored profile must exist, because its department id is read without a null check when
		// the request is built.
		UserProfile mUserProfile = RealmHelper.getUserProfile(this);
		IOExclusiveTvHttpService mIoExclusiveTvHttpService = new IOExclusiveTvHttpService();

		mIoExclusiveTvHttpService.setServiceResponseHandler(new OnHttpResponse() {

			@Override
			public void onComplete(String jsonResult) {
				// Success hides both the spinner and the empty-state text. The raw JSON is cached
				// before it is parsed, so the next launch can show it right away.
				loading.setVisibility(View.GONE);
				mTextViewNoVdo.setVisibility(View.GONE);
				SharedPrefs.setPreference(SpecialVdoActivity.this, "enjoy_exclusive_content", jsonResult);
				mSpecialVdoDatas = IOTalkParser.parseSpecialVdo(jsonResult);
				Collections.sort(mSpecialVdoDatas, new Comparator<IOExclusiveContentData>() {
					public int compare(IOExclusiveContentData m1, IOExclusiveContentData m2) {
						return m1.getTitle().compareTo(m2.getTitle());
					}
				});
				mSpecialVdoAdapter.setContentSpecialVdo(mSpecialVdoDatas);
				mSpecialVdoAdapter.notifyDataSetChanged();

			}

			@Override
			public void onFail(Throwable error, String content) {
				Log.d(TAG, "onFail: "+content);
				loading.setVisibility(View.GONE);
				// After a failed refresh any data already shown stays on screen. The empty-state
				// text appears only when there was no cache to show.
				String jsonTempExclusive = SharedPrefs.getPreferenceString(SpecialVdoActivity.this, "enjoy_exclusive_content", "");
				if(jsonTempExclusive.length() == 0) {
					mTextViewNoVdo.setVisibility(View.VISIBLE);
				}
			}
		});
		// Asks for the IOTalk app's content for the user's department, with the middle argument
		// passed as an empty string.
		mIoExclusiveTvHttpService.getExclusiveContent(IOTalkConstants.APP_ID_IOTALK, "", mUserProfile.getDepartmentId());

	}

	/**
	 * Keeps a reference to the list it is given instead of a copy. Callers must call
	 * notifyDataSetChanged after each set for the rows to update.
	 */
	private class SpecialVdoAdapter extends BaseAdapter {

		public static final String TAG = "SpecialVdoAdapter";
		private Context mContext;
		private ArrayList<IOExclusiveContentData> mIoExclusiveContentDatas;

		public SpecialVdoAdapter(Context context) {
			mContext = context;
		}

		public void setContentSpecialVdo(ArrayList<IOExclusiveContentData> contentSpecialVdo) {
			mIoExclusiveContentDatas = contentSpecialVdo;
		}

		@Override
		public int getCount() {
			// Reports zero rows until a list has been set, so the view can bind before any data
			// arrives.
			return mIoExclusiveContentDatas != null ? mIoExclusiveContentDatas.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mIoExclusiveContentDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row returns id 0, so ids cannot tell items apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderEx holder;
			// Rows are recycled. A view is inflated and its children stored in a ViewHolderEx tag
			// only when no view is passed in. Otherwise the stored holder is reused.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.exclusive_feed_item, null);
				holder = new ViewHolderEx();
				holder.tvDisplayCh = (TextView) convertView.findViewById(R.id.tv_display_ch_name);
				holder.ivDisplayCh = (ImageView) convertView.findViewById(R.id.iv_display_ch);
				holder.tvToWatch = (TextView) convertView.findViewById(R.id.tv_to_watch);
				holder.rlToInfo = (RelativeLayout) convertView.findViewById(R.id.rl_to_info);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolderEx) convertView.getTag();
			}

			final IOExclusiveContentData exclusiveContentData = mIoExclusiveContentDatas.get(position);
			ImageHelper.loadImage(mContext, exclusiveContentData.getThumbnail(), R.drawable.default_tv_black, holder.ivDisplayCh);
			holder.tvDisplayCh.setText(exclusiveContentData.getTitle());

			// Listeners are attached again on every bind, so a recycled row always acts on the
			// item now at its position, which exclusiveContentData captures.
			holder.rlToInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SendLog.getInstance(mContext).sendEvent("Special Video","Info", exclusiveContentData.getTitle());
					Intent intentSocial = new Intent(mContext, ExclusiveContentInfoActivity.class);
					intentSocial.putExtra("tv_info", exclusiveContentData);
					intentSocial.putExtra("isshowbuttonsend", true);
					intentSocial.putExtra("watch", false);
					// Both buttons share REQUEST_SPECIAL_VDO_INFO. Only the "watch" extra tells
					// them apart.
					startActivityForResult(intentSocial, ConstantsUtil.REQUEST_SPECIAL_VDO_INFO);
				}
			});

			holder.tvToWatch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SendLog.getInstance(mContext).sendEvent("Special Video", "Watch", exclusiveContentData.getTitle());
					Intent intentSocial = new Intent(mContext, ExclusiveContentInfoActivity.class);
					intentSocial.putExtra("tv_info", exclusiveContentData);
					intentSocial.putExtra("isshowbuttonsend", true);
					// Carries the same extras as the info tap, except that "watch" is true.
					intentSocial.putExtra("watch", true);
					startActivityForResult(intentSocial, ConstantsUtil.REQUEST_SPECIAL_VDO_INFO);
				}
			});
			return convertView;
		}

		private class ViewHolderEx {
			TextView tvDisplayCh;
			ImageView ivDisplayCh;
			TextView tvToWatch;
			RelativeLayout rlToInfo;
		}

	}

	@Override
	public void onActivityResult(int request, int result, Intent data) {
		// Only an OK reply to the info request is handled. Its "specialVdo" extra is read, put
		// back into the same intent, and that intent becomes this activity's own result before it
		// finishes. A cancelled reply leaves this screen open.
		if (request == ConstantsUtil.REQUEST_SPECIAL_VDO_INFO && result == Activity.RESULT_OK) {
			IOExclusiveContentData tvContent = (IOExclusiveContentData) data
			.getSerializableExtra("specialVdo");
			data.putExtra("specialVdo", tvContent);
			setResult(RESULT_OK, data);
			finish();
		}

	}
}
