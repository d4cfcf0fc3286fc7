/*
 * Shows the signed-in user's notification history as a paged list, fetched from
 * NotificationService and shown through NotificationAdapter. onCreate wires up the views, starts
 * the first request and then attaches the adapter. Pull-to-refresh empties the list and starts
 * again at offset 0, while the adapter's load-more callback moves the shared offset field forward
 * by 50. Each successful response is parsed with Gson, turned into NotificationModel rows and
 * appended to mNotObjects, the same list the adapter reads.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.adapter.NotificationAdapter;
import com.talsaria.iotalk.egg.datamodels.OfficialAccountData;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.gson.NotificationObject;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.httpservices.NotificationService;
import com.talsaria.iotalk.egg.models.NotificationModel;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class NotificationHistoryActivity extends AppCompatActivity {


    private SwipeRefreshLayout mRefreshLayout;
    /**
     * The adapter is built around this same list instance, so rows are added and removed here in
     * place and then announced with notify calls.
     */
    private ArrayList<NotificationModel> mNotObjects = new ArrayList<NotificationModel>();
    private NotificationAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private Activity mActivity;
    private Gson mGson;
    private NotificationService mNotificationService;
    private TextView mTitle;
    private String mTitles;
    private String eggId;

    private int limit = 50;
    /**
     * Offset of the next page: 0 for the first page, then 50, 100 and so on as load-more fires.
     */
    private int offset = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        mGson = new Gson();
        mActivity = this;
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.notification_recycler);
        mTitle = (TextView)findViewById(R.id.tv_nav_title);
        mTitles = getIntent().getStringExtra("title");
        mTitle.setText(mTitles);

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mNotificationService = new NotificationService();
        eggId = Globals.getClient().getSession().getUserId();
        // The request starts before mAdapter is assigned. The callbacks use mAdapter, so this
        // depends on the response handler running only after onCreate has returned.
        getNotificationData(limit, offset);

        mAdapter = new NotificationAdapter(mActivity,mNotObjects,mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        // Load-more stays off until the first page succeeds and onSuccess calls enableLoad.
        mAdapter.disableLoad();
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i("AsyncHttpClient", "onRefresh called from SwipeRefreshLayout");
                clearData();
                mAdapter.disableLoad();
                offset = 0;
                getNotificationData(limit, offset);
            }
        });

        mAdapter.setOnLoadMoreListener(new NotificationAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The step is a hard-coded 50 rather than limit, so the two must be kept equal or
                // pages will overlap or skip rows.
                offset = offset+50;
                getNotificationData(limit, offset);
            }
        });

    }


    public void clearData() {
        // Removing index 0 size times empties the list while keeping the same instance the adapter
        // holds. A single range notification then covers the whole block.
        int size = this.mNotObjects.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.mNotObjects.remove(0);
            }
            mAdapter.notifyItemRangeRemoved(0, size);
        }
    }

    private void getNotificationData(int limit, int offset) {
        DialogUtils.loadingDialog(mActivity, R.string.loading);
        mNotificationService.getHistoryNotification(eggId, limit, offset, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                mAdapter.setLoaded();
                DialogUtils.dismissLoadingDialog(mActivity);
                mRefreshLayout.setRefreshing(false);
                // The response body is decoded with the platform's default charset.
                String jsonPhonebookRes = new String(responseBody);
                NotificationObject notificationObject = mGson.fromJson(jsonPhonebookRes, NotificationObject.class);
                if (notificationObject.getStatus().getCode()
                        == 200) {
                    for (int i = 0; i < notificationObject.getData().size(); i++) {
                        NotificationObject.DataEntity d = notificationObject.getData().get(i);
                        NotificationModel model = new NotificationModel();

                        // A "content" notification becomes "content_comment" when it has a
                        // non-empty comment id and "content_like" otherwise. Any other type passes
                        // through as its own action.
                        if(d.getContent_type().equalsIgnoreCase("content")){
                            if(!d.getComment_id().equalsIgnoreCase(""))
                            {
                                model.setAction("content_comment");
                            }else{
                                model.setAction("content_like");
                            }
                        }else{
                            model.setAction(d.getContent_type());
                        }
                        // Broadcast senders take their name and logo from the locally stored
                        // official account. If no account matches the sender id, those fields stay
                        // unset.
                        if(d.getContent_type().equalsIgnoreCase("broadcast")){
                            OfficialAccountData data = RealmHelper.getOfficialAccountById(mActivity,d.getSender_id());
                            if(data!=null){
                                model.setFullName(data.getName());
                                model.setPhoto(data.getLogo());
                            }
                        }else{
                            model.setPhoto(d.getSender().getPhoto());
                            model.setFullName(d.getSender().getFullname());
                        }

                        // The display name always comes from the sender object, broadcasts
                        // included.
                        model.setDisplayName(d.getSender().getDisplayName());
                        model.setTime(d.getCreated_at());
                            mNotObjects.add(model);
                    }
                    mAdapter.notifyDataSetChanged();
                    mRefreshLayout.setRefreshing(false);
                    // This offset is the method parameter captured by the handler, so only a
                    // first-page response turns load-more back on.
                    if(offset==0){
                        mAdapter.enableLoad();
                    }

                    // This local limit shadows the parameter and is parsed from the server's
                    // result_page strings.
                    int limit = Integer.parseInt(notificationObject.getResult_page().getLimit());
                    int total = Integer.parseInt(notificationObject.getResult_page().getTotal_result());

                    // For example, limit 50 with total 30 switches load-more off, while total 120,
                    // or exactly 50, leaves it on.
                    if(limit>total){
                        mAdapter.disableLoad();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only the loading state, the dialog and the refresh indicator are
                // reset, and the list keeps its rows.
                mAdapter.setLoaded();
                DialogUtils.dismissLoadingDialog(mActivity);
                mRefreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Draws a line under every visible child from a fixed left inset to the parent's right padding
     * edge.
     */
    public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.line_divider);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The divider starts just below the child's bottom margin and is as tall as the
                // drawable's intrinsic height.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                // The left edge is a fixed 128 pixels and does not follow the parent's left
                // padding.
                mDivider.setBounds(128, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }


}
