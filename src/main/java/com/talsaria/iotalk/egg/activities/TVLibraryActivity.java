/*
 * Lists TV channels from a JSON feed in a pull-to-refresh list and hands the channel the user
 * picks back to the caller. On create it shows the feed cached in shared preferences under
 * "enjoy_tv", and it goes to the network only when that cache is blank; a pull from the top
 * fetches again. A successful fetch overwrites the cache and is parsed into a fresh list, which
 * the adapter reads through the shared tvContentsDataList field; a failed fetch parses the cache
 * again. Each row opens TvInfoActivity, and an OK result from it becomes this activity's result
 * before it finishes.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.datamodels.TVContentData;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.httpservices.IOTvNativeHttpService;
import com.talsaria.iotalk.egg.listener.OnHttpResponse;
import com.talsaria.iotalk.egg.utils.ConstantsUtil;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import net.zalralia.library.utils.ASLog;
import net.zalralia.library.utils.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVLibraryActivity extends Activity {

    private PullToRefreshListView lvTvNative;
    private IOTvNativeHttpService tvNativeService;
    private RelativeLayout loading;
    /**
     * Shared with the adapter, which reads this field on every call; parsingFeedAdded replaces the
     * list object rather than refilling it, so no code should hold on to an old list.
     */
    private ArrayList<TVContentData> tvContentsDataList;
    private TvNativeAdapter tvNativeAdapter;

    boolean isFirst = true;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.tvlibrary);

        loading = (RelativeLayout) findViewById(R.id.loading_dialog);
        lvTvNative = (PullToRefreshListView) findViewById(R.id.lv_tv_native);
        tvNativeService = new IOTvNativeHttpService();

        tvContentsDataList = new ArrayList<TVContentData>();
        tvNativeAdapter = new TvNativeAdapter();

        lvTvNative.setAdapter(tvNativeAdapter);

        // Only PULL_FROM_START reloads; other modes do nothing here.
        lvTvNative.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                PullToRefreshBase.Mode mode = refreshView.getCurrentMode();

                if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
                    refreshTVview();
                }

            }
        });

        displayCaching();
    }

    /**
     * The response handler is set before the request goes out, and both of its paths end with
     * onRefreshComplete so the pull indicator stops.
     */
    public void refreshTVview() {

        tvNativeService.setServiceResponseHandler(new OnHttpResponse() {

            @Override
            public void onFail(Throwable error, String content) {
                ASLog.d("feed", "tv feed faild : " + content + content + "thoow : " + error.getMessage());
                SendLog.getInstance(TVLibraryActivity.this.getApplicationContext()).sendError("getTVFeed", "throwable : " + error + " , content : " + content);

                // fall back to the cached feed
                String jsonTemp = SharedPrefs
                        .getPreferenceString(TVLibraryActivity.this, "enjoy_tv", "");
                // A blank or whitespace-only cache counts as no cache, so after a failure the list
                // stays empty from the clear below.
                if (jsonTemp.trim().length() != 0) {
                    parsingFeedAdded(jsonTemp);
                }

                lvTvNative.onRefreshComplete();
            }

            @Override
            public void onComplete(String result) {


                // The raw response is cached before parsing, so a body that fails to parse is
                // still stored and parsed again by the next displayCaching or failed refresh.
                SharedPrefs.setPreference(TVLibraryActivity.this, "enjoy_tv", result);

                parsingFeedAdded(result);
                lvTvNative.onRefreshComplete();

            }
        });

        // Cleared before the request, and the list told; parsingFeedAdded later swaps in a fresh
        // list anyway.
        tvContentsDataList.clear();
        tvNativeAdapter.notifyDataSetChanged();

        tvNativeService.getIOTVFeed(IOTalkConstants.APP_ID_IOTALK_KEY, IOTalkConstants.APP_ID_IOTALK, MainActivity.sEGBasicSession.getToken());
    }

    /**
     * Expects an object whose "data" array holds objects with every key read below; a missing key
     * makes getString throw JSONException. For example, with three items where the second lacks
     * "rating", only the first is shown. A fresh list is built, and the adapter picks it up on the
     * notify.
     */
    protected void parsingFeedAdded(String data) {
        tvContentsDataList = new ArrayList<TVContentData>();

        try {
            JSONObject json = new JSONObject(data);
            JSONArray jsonDataArray = json.getJSONArray("data");

            for (int i = 0; i < jsonDataArray.length(); i++) {

                JSONObject jsonData = jsonDataArray.getJSONObject(i);

                // content_id and view arrive as JSON strings and must hold decimal integers;
                // anything else throws NumberFormatException, which the catch below takes.
                int contentID = Integer.parseInt(jsonData.getString("content_id"));
                String thumbnail = jsonData.getString("thumbnail");
                String thubnailApp = jsonData.getString("thumbnail_app");
                String channelName = jsonData.getString("channel_name");
                String category = jsonData.getString("category");
                String rating = jsonData.getString("rating");
                int view = Integer.parseInt(jsonData.getString("view"));
                String channelInfo = jsonData.getString("channel_info");
                String shareUrl = jsonData.getString("share_url");
                String isBlock = jsonData.getString("is_block");

                TVContentData tvContentData = new TVContentData(contentID, thumbnail, thubnailApp, channelName, category, rating, view, channelInfo, shareUrl, isBlock);

                tvContentsDataList.add(tvContentData);
            }

        } catch (JSONException | NumberFormatException e) {
            ASLog.d("feed", "parser error : " + e.toString());
            e.printStackTrace();
        }
        // On an error partway, the items added so far stay in the list, and the adapter is told.
        tvNativeAdapter.notifyDataSetChanged();

    }

    /**
     * Caches one row's child views so a recycled row needs no findViewById.
     */
    private static class ViewHolder {

        TextView tvDisplayCh;
        ImageView ivDisplayCh;
        Button tvToWatch;
        RelativeLayout rlToInfo;
        Button tvToInfo;
    }

    public class TvNativeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list shows as an empty list.
            return tvContentsDataList != null ? tvContentsDataList.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return tvContentsDataList != null ? tvContentsDataList.get(arg0) : null;
        }

        @Override
        public long getItemId(int arg0) {

            // The position serves as the id, so ids are not stable across reloads.
            return arg0;

        }

        /**
         * Swaps the shared list without notifying; the caller must call notifyDataSetChanged
         * afterwards.
         */
        public void setArrayDatas(ArrayList<TVContentData> arrayList) {
            tvContentsDataList = arrayList;
        }


        public void setFirstVisible() {
            lvTvNative.setSelection(0);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            // With no recycled row a new one is inflated and tagged with its holder; otherwise the
            // holder stored in the tag is reused.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.tv_feed_item, null);

                holder = new ViewHolder();
                holder.tvDisplayCh = (TextView) convertView.findViewById(R.id.tv_display_ch_name);
                holder.ivDisplayCh = (ImageView) convertView.findViewById(R.id.iv_display_ch);
                holder.tvToWatch = (Button) convertView.findViewById(R.id.tv_to_watch);
                holder.rlToInfo = (RelativeLayout) convertView.findViewById(R.id.rl_to_info);


                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listeners below are bound again on every call because a recycled row may now
            // show a different item, and each one captures this position's item.
            final TVContentData tvContentData = (TVContentData) tvContentsDataList.get(position);

            ImageHelper.loadImage(TVLibraryActivity.this, tvContentData.getThumbnail(), R.drawable.default_tv_black, holder.ivDisplayCh);

            Log.d("enjoy", "url : " + tvContentData.getThumbnail());
            holder.tvDisplayCh.setText(tvContentData.getChannelName());

            holder.rlToInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    SendLog.getInstance(TVLibraryActivity.this).sendEvent("TV", "Info", tvContentData.getChannelName());
                    Intent intentSocial = new Intent(TVLibraryActivity.this, TvInfoActivity.class);
                    // The item travels to TvInfoActivity in the "tv_info" extra.
                    intentSocial.putExtra("tv_info", tvContentData);
                    intentSocial.putExtra("isshowbuttonsend", true);
                    intentSocial.putExtra("watch", false);
                    // Info and Watch share REQUEST_TV_INFO and differ only in the "watch" extra;
                    // onActivityResult handles both the same way.
                    startActivityForResult(intentSocial, ConstantsUtil.REQUEST_TV_INFO);


                }
            });

            holder.tvToWatch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    SendLog.getInstance(TVLibraryActivity.this).sendEvent("TV", "Watch", tvContentData.getChannelName());
                    Intent intentSocial = new Intent(TVLibraryActivity.this, TvInfoActivity.class);
                    intentSocial.putExtra("tv_info", tvContentData);
                    intentSocial.putExtra("isshowbuttonsend", true);
                    intentSocial.putExtra("watch", true);
                    startActivityForResult(intentSocial, ConstantsUtil.REQUEST_TV_INFO);

                }
            });


            return convertView;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        SendLog.getInstance(getApplicationContext()).sendView("TV page");

        NetworkUtility.startTrafficStats(this);


    }

    @Override
    protected void onStop() {
        super.onStop();
        TrafficRecord trMobile;
        TrafficRecord trWifi;

        // 1 = mobile interface, 2 = wifi interface
        trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
        trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);

        // Only records that exist and have traffic in either direction are reported, received
        // bytes first.
        if (null != trMobile) {
            if (trMobile.sentBytes > 0 || trMobile.recievedBytes > 0) {
                SendLog.getInstance(getApplicationContext()).dataUsage(trMobile.recievedBytes + "", trMobile.sentBytes + "", "cellular");
            }
        }

        if (null != trWifi) {
            if (trWifi.sentBytes > 0 || trWifi.recievedBytes > 0) {
                SendLog.getInstance(getApplicationContext()).dataUsage(trWifi.recievedBytes + "", trWifi.sentBytes + "", "wifi");
            }
        }

        NetworkUtility.endTrafficStats();
    }


    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // Any other request code, or a result that is not OK, leaves this screen open. On OK, the
        // channel in the returned "tvlib" extra goes back in the same intent to whoever started
        // this activity, and this activity then closes.
        if ((request == ConstantsUtil.REQUEST_TV_INFO) && (result == Activity.RESULT_OK)) {
            TVContentData tvContent = new TVContentData();
            tvContent = (TVContentData) data.getSerializableExtra("tvlib");
            data.putExtra("tvlib", tvContent);
            setResult(Activity.RESULT_OK, data);
            this.finish();
        }
    }

    /**
     * Called once from onCreate: a blank cache starts a network fetch; otherwise the cached feed
     * is shown and nothing is requested until the user pulls.
     */
    private void displayCaching() {
        String jsonTemp = SharedPrefs
                .getPreferenceString(this, "enjoy_tv", "");

        if (jsonTemp.trim().length() == 0) {
            isFirst = true;

            refreshTVview();
        } else {
            isFirst = false;
            parsingFeedAdded(jsonTemp);
        }
    }
}
