/*
 * Shows photowall items in a full-screen swipe pager with an "N of M" title, pages more items in
 * from the server as the user nears the end, and deletes the shown item after a confirm dialog.
 * The list photowallParcelables is shared: the adapter holds the same list object, loadData
 * appends to it and deleteContent removes from it, each followed by a pager refresh. isLoading
 * keeps one page request at a time and isFinalLoading ends paging after a 204 status. bindWidget
 * must run before setAdater, which uses the bound views.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.datamodels.PhotowallObjects;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.fragments.GalleryFragment;
import com.talsaria.iotalk.egg.gson.ContentObject;
import com.talsaria.iotalk.egg.httpservices.PhotowallHttpService;
import com.talsaria.iotalk.egg.parcels.PhotowallParcelable;
import com.talsaria.iotalk.egg.utils.ExtendedViewPager;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;

public class MyStuffPhotoGallery extends FragmentActivity {

    ViewPager viewPager;
    MyAdapter touchImageAdapter;
    Button btRight;
    TextView tvTitle;
    Activity mActivity;
    AsyncHttpClient asyncHttpClient;
    int offset = 0;
    boolean isLoading;
    /**
     * Set by a 204 status from either a load or a delete, and never cleared.
     */
    boolean isFinalLoading = false;
    /**
     * page is the zero-based index to open at, read from the intent's page extra.
     */
    int totalPage, page;
    public ArrayList<PhotowallParcelable> photowallParcelables = new ArrayList<>();
    PhotowallHttpService photowallHttpService;
    AsyncHttpResponseHandler photoResponse;
    Gson gson;
    /**
     * type is sent with every list request; contentType, from the intent's pageType, only picks
     * the delete message.
     */
    private String type = "photo" , contentType = "";
    /**
     * Index of the page last selected, read by the delete button and by onResume.
     */
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mystuff_gallery);
        mActivity = this;
        gson = new Gson();

        // Replaces the empty list with the items passed in the intent; the adapter later holds
        // this same list object.
        photowallParcelables = getIntent().getParcelableArrayListExtra("mystuffData");
        // Set only here, to the initial item count, for the first title. onPageSelected reads the
        // live list size instead.
        totalPage = photowallParcelables.size();
        page = getIntent().getIntExtra("page", 0);
        contentType = getIntent().getStringExtra("pageType");

        currentPosition = page;

        bindWidget();
        setAdater();
    }

    public void setAdater() {

        // page is zero-based, so opening at index 0 of 12 items shows "1 of 12".
        int show = page + 1 ;

        tvTitle.setText(show  + " of " + totalPage);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Load more when fewer than 8 pages remain
                int i = photowallParcelables.size() - position;

                // Example: with 30 items, selecting position 23 gives i = 7, so a load starts.
                // isLoading is set before the call so further swipes send no second request while
                // one is running. After a 204, isFinalLoading stops all further loads.
                if (i < 8 && !isFinalLoading && !isLoading) {
                    isLoading = true;
                    loadData();
                }

                // Reset Toolbar Text
                int show = position + 1;
                tvTitle.setText( show  + " of " + photowallParcelables.size());

                currentPosition = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });



        btRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the tracked index, and the dialog captures it, so a swipe after the dialog
                // opens does not change what is deleted.
                confirmDelete(currentPosition);
            }
        });

        // The adapter keeps a reference to photowallParcelables itself, so items added by loadData
        // appear after notifyDataSetChanged without a new adapter.
        touchImageAdapter = new MyAdapter(getSupportFragmentManager(), getApplicationContext(), photowallParcelables);
        viewPager.setAdapter(touchImageAdapter);
        viewPager.setCurrentItem(page, false);
    }


    public void bindWidget() {
        viewPager = (ExtendedViewPager) findViewById(R.id.photo_pager);
        tvTitle = (TextView) findViewById(R.id.tv_nav_title);
        btRight = (Button) findViewById(R.id.bt_choose);
    }

    /**
     * Builds a new service and response handler on each call and requests the next block starting
     * at the current list size.
     */
    public void loadData() {
        photowallHttpService = new PhotowallHttpService();

        photoResponse = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A reply that arrives after isLoading was cleared, as a finished delete does, is
                // dropped without adding items.
                if (isLoading) {
                    String jsonData = new String(responseBody);
                    PhotowallObjects photowallObjects = gson.fromJson(jsonData, PhotowallObjects.class);

                    // The code checked is the status inside the JSON body, not the HTTP status.
                    if (photowallObjects.getStatus().getCode() == 200) {
                        for (int i = 0; i < photowallObjects.getData().size(); i++) {

                            PhotowallObjects.DataEntity d = photowallObjects.getData().get(i);
                            String photowallLocation;

                            // Uses the location name only when both the location and its id are
                            // present; otherwise the item gets an empty location.
                            if (photowallObjects.getData().get(i).getLocation() != null) {
                                if (photowallObjects.getData().get(i).getLocation().getId() != null) {
                                    photowallLocation = photowallObjects.getData().get(i).getLocation().getName();
                                } else {
                                    photowallLocation = "";
                                }
                            } else {
                                photowallLocation = "";
                            }

                            // Only the location name, the $id of _id, the url and the content type
                            // come from the reply; every other argument is a fixed empty string,
                            // zero, false or null.
                            PhotowallParcelable p = new PhotowallParcelable(photowallLocation,
                                    photowallObjects.getData().get(i).get_id().get$id(),
                                    "",
                                    "",
                                    d.getUrl(),
                                    "",
                                    0,
                                    0,
                                    "",
                                    0,
                                    false,
                                    false,
                                    null,
                                    photowallObjects.getData().get(i).getContent_type(),
                                    "");

                            photowallParcelables.add(p);
                        }

                        // Refreshes the pager count; because getItemPosition returns
                        // POSITION_NONE, existing pages are rebuilt too.
                        touchImageAdapter.notifyDataSetChanged();
                    }
                    else if (photowallObjects.getStatus().getCode() == 204) {
                        isFinalLoading = true;
                    }
                }
                // Cleared after every success reply, whatever its status, so a later swipe near
                // the end can request again.
                isLoading = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure also clears the flag so paging is not blocked, and shows the error's
                // message as a toast.
                isLoading = false;
                Toast.makeText(mActivity, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        };

        // The next block starts after the items held, so with 28 the load asks for offset 28. A
        // failed load is asked for again, and a deleted item shifts the offset with the server's.
        offset = photowallParcelables.size();
        photowallHttpService.getPhotowallListByEggId(photoResponse, Globals.getClient().getSession().getUserId(), offset, type);
    }


    /**
     * Sends a DELETE for one item's photoWallId with the app keys and the user id, and only on a
     * 200 status removes it locally, updates the title and rebuilds the pager.
     */
    private void deleteContent(final int position) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("apiKey", IOTalkConstants.URL_PHOTOWALL_KEY);
        requestParams.add("app_id", IOTalkConstants.URL_PHOTOWALL_ID);
        requestParams.add("egg_id", Globals.getClient().getSession().getUserId());
        // With a single item the request always names index 0, whatever position was passed.
        if(photowallParcelables.size() ==  1){
            requestParams.add("id", photowallParcelables.get(0).photoWallId);
        }else {
            requestParams.add("id", photowallParcelables.get(position).photoWallId);
        }

        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHOTOWALL_DELETE;
        asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.delete(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonData = new String(responseBody);
                ContentObject contentObject = gson.fromJson(jsonData, ContentObject.class);

                // Any status other than 200 leaves the list, title and pager as they were.
                if (contentObject.getStatus().getCode() == 200) {

                    if(photowallParcelables.size() ==  1){
                        photowallParcelables.remove(0);
                    }else {
                        photowallParcelables.remove(position);
                    }

                    // The title reads "1 of n" for position 0 or 1 and "position-1 of n"
                    // otherwise; deleting at position 4 from 10 items gives "3 of 9".
                    if(position > 0){
                        if(position == 1){
                            tvTitle.setText("1 of " + photowallParcelables.size());
                        }else {
                            tvTitle.setText((position - 1) + " of " + photowallParcelables.size());
                        }
                    }else{
                        tvTitle.setText("1 of " + photowallParcelables.size());
                    }

                    // A new adapter is set over the same list, then the pager is moved back near
                    // the deleted index.
                    touchImageAdapter = new MyAdapter(getSupportFragmentManager(), getApplicationContext(), photowallParcelables);
                    viewPager.setAdapter(touchImageAdapter);
                    // Example: deleting position 4 of 5 leaves 4 items, so position equals the
                    // size and the pager shows index 3; an emptied list closes the activity.
                    if(photowallParcelables.size() != 0){
                        if(position == photowallParcelables.size()){
                            viewPager.setCurrentItem(position - 1 , false);
                        }else if(position == 0){
                            viewPager.setCurrentItem(0, false);
                        }else {
                            viewPager.setCurrentItem(position, false);
                        }
                    }else{
                        finish();
                    }
                }
                else if (contentObject.getStatus().getCode() == 204) {
                    isFinalLoading = true;
                }
                // Clearing isLoading here means a page reply still in flight is later ignored by
                // its isLoading check.
                isLoading = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure nothing local changes; only the error message is shown.
                Toast.makeText(mActivity, "" + error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    boolean show = false;
    /**
     * Asks before deleting, with a video or photo message chosen from contentType ignoring case;
     * only the Delete button calls deleteContent, with the position captured when the dialog was
     * built.
     */
    public void confirmDelete(final int position) {
        if (!show) {
            // Build an AlertDialog
            String msg;
            if(contentType.equalsIgnoreCase("video")){
                msg = getString(R.string.mystuff_delete_video);
            }else{
                msg = getString(R.string.mystuff_delete_photo);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setCancelable(true);

            String positiveText = "Delete";
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The request is sent before the dialog closes; its result arrives later
                        // in deleteContent's handler.
                        deleteContent(position);
                        dialog.cancel();
                    }
                });
            }
            String negativeText = "Cancel";
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
            }

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returns to the last selected page; the one-argument form animates unless the pager is
        // not laid out yet.
        viewPager.setCurrentItem(currentPosition);
    }

    /**
     * Makes a GalleryFragment for each list position and keeps only saved state for pages off
     * screen; returning POSITION_NONE makes every notifyDataSetChanged or adapter swap recreate
     * the pages.
     */
    private class MyAdapter extends FragmentStatePagerAdapter {

        Context mContext;
        ArrayList<PhotowallParcelable> photos;
        LayoutInflater inflater;
        FragmentManager fm;

        public MyAdapter(FragmentManager fm, Context context, ArrayList<PhotowallParcelable> photos) {
            super(fm);
            mContext = context;
            this.photos = photos;
            this.fm = fm;
            inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(ArrayList<PhotowallParcelable> photos) {
            this.photos = photos;
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            try {
                if (position <= getCount()) {
                    FragmentManager manager = ((Fragment) object).getFragmentManager();
                    FragmentTransaction trans = manager.beginTransaction();
                    trans.remove((Fragment) object);
                    trans.commit();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return photos == null ? 0 : photos.size();
        }

        @Override
        public Fragment getItem(int position) {

            // Each page is built from the item's photoWallId, dataUrl, screenSize and videoUrl
            // plus its position.
            return GalleryFragment.newInstance(photos.get(position).photoWallId, photos.get(position).dataUrl,
                    photos.get(position).screenSize,  photos.get(position).videoUrl, position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

}
