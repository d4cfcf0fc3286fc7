/*
 * Shows the signed-in user's own photos or videos as a four-column grid. The contentType extra
 * picks which. The grid pages through the server 28 items at a time and can be pulled to refresh.
 * loadData builds one response handler, and both the first request and each onLoadMore request
 * reuse it, so loadData must run before onLoadMore. That handler turns each returned item into a
 * PhotowallData for the grid and a matching PhotowallParcelable for the gallery. The shared offset
 * and refresh fields link the flows: a refresh resets the offset and makes the next success clear
 * both lists before appending. Tapping a cell opens MyStuffPhotoGallery, and returning from it
 * reloads from the start.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.adapter.PhotoGridAdapter;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.datamodels.PhotowallData;
import com.talsaria.iotalk.egg.datamodels.PhotowallObjects;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.httpservices.PhotowallHttpService;
import com.talsaria.iotalk.egg.parcels.PhotowallParcelable;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyStuffPhotoNew extends Activity implements PhotoGridAdapter.PhotoGridCallback, PhotoGridAdapter.OnLoadMoreListener,SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;

    private Gson gson;
    /**
     * Backing list for the grid; after initValue it is the same instance the adapter holds, and
     * the success handler appends to it in place.
     */
    ArrayList<PhotowallData> photowallDatas = new ArrayList<PhotowallData>();
    /**
     * Gallery entries, one per entry in photowallDatas at the same index, so a grid position can
     * be passed straight to the gallery as its page.
     */
    ArrayList<PhotowallParcelable> photowallParcelables = new ArrayList<PhotowallParcelable>();

    protected Handler handler;
    PhotowallHttpService photowallHttpService;
    AsyncHttpResponseHandler photoResponse;

    /**
     * Server index of the next page: onLoadMore adds 28, a failed non-refresh load takes 28 back,
     * and onRefresh resets it to 0.
     */
    int offset = 0;

    String type;
    /**
     * Screen width in pixels, copied into every PhotowallData through setScreenSize.
     */
    int width;
    private PhotoGridAdapter photoGridAdapter;

    TextView textView, textViewNodata;
    SwipeRefreshLayout sw;
    /**
     * Set by onRefresh so the next successful response clears both lists first; reset to false on
     * that success or on failure.
     */
    private boolean refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mystuff_photo);

        gson = new Gson();
        // obtain the screen width
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        width = size.x;

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_photo);
        textView = (TextView) findViewById(R.id.tv_nav_title);
        textViewNodata = (TextView) findViewById(R.id.mystuff_textview_nocontent);
        sw = (SwipeRefreshLayout) findViewById(R.id.sw);

        // contentType sets the title and the type sent to the server; openMenu compares it with
        // "video" to choose the gallery mode.
        type = getIntent().getStringExtra("contentType");
        if(type.equalsIgnoreCase("photo")){
            textView.setText(getText(R.string.nav_title_myphoto));
        }else{
            textView.setText(getText(R.string.nav_title_myvdo));
        }

        mLayoutManager = new GridLayoutManager(this, 4);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Four columns with 2-pixel spacing including the outer edges; the span count passed here
        // must match the GridLayoutManager's 4, or the column worked out in
        // GridSpacingItemDecoration is wrong.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, 2, true));

        // initValue must run before loadData, because the response handler calls setLoaded and
        // updateList on photoGridAdapter.
        initValue();
        loadData();

        sw.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // Restarts from offset 0; the old items stay on screen until the response arrives and the
        // success handler clears them.
        offset = 0;
        refresh = true;
        sw.setRefreshing(true);
        loadData();
    }

    /**
     * Splits spacing between the left and right sides of each cell according to its column. With
     * includeEdge the outer edges and the first row's top also get spacing; without it only gaps
     * between cells are filled.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Integer maths, evaluated as (column * spacing) / spanCount: with spanCount 4 and
                // spacing 2, columns 0 to 3 get left/right insets of 2/0, 2/1, 1/1 and 1/2.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top gap, while every row gets a bottom gap, so rows
                // end up spacing apart.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, with spanCount 4 and spacing 2, columns 0 to 3 get left/right
                // insets of 0/2, 0/1, 1/1 and 1/0, so the last column has no right inset.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Every row but the first gets a top gap, so nothing sits above the grid.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Swaps the list reference, redraws, then shows either the grid or the no-content text
     * depending on emptiness. Within this class it is only passed photowallDatas itself, the
     * instance the adapter was built with, so the adapter sees the appended items.
     */
    public void updateList(ArrayList<PhotowallData> ls){
        photowallDatas = ls;
        photoGridAdapter.notifyDataSetChanged();
        if (photowallDatas.size() == 0 ) {
            mRecyclerView.setVisibility(View.GONE);
            textViewNodata.setVisibility(View.VISIBLE);
        } else {
            textViewNodata.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    protected void initValue() {
        photowallDatas = new ArrayList<>();
        photowallDatas.clear();
        // The adapter reports taps through openMenu and end-of-list through onLoadMore on this
        // activity.
        photoGridAdapter = new PhotoGridAdapter(getApplicationContext(),photowallDatas, this, mRecyclerView);
        photoGridAdapter.setOnLoadMoreListener(this);
        mRecyclerView.setAdapter(photoGridAdapter);
    }

    /**
     * Called by the adapter when a cell is tapped; sends the whole parcel list and the tapped
     * index as page, relying on photowallParcelables matching photowallDatas index for index.
     * Request code 777 makes onActivityResult refresh the grid on return.
     */
    @Override
    public void openMenu(int position) {
        if(type.equals("video")){
            if(position<=photowallParcelables.size()) {
                Intent i = new Intent(this, MyStuffPhotoGallery.class);
                i.putExtra("mystuffData",photowallParcelables);
                i.putExtra("page",position);
                i.putExtra("pageType","video");
                startActivityForResult(i, 777);
            }
        }else{
            Intent i = new Intent(this, MyStuffPhotoGallery.class);
            i.putExtra("mystuffData",photowallParcelables);
            i.putExtra("page",position);
            i.putExtra("pageType","image");
            startActivityForResult(i, 777);
        }
    }



    /**
     * Creates a new service and response handler and requests the page at the current offset;
     * onLoadMore later reuses both fields, so loadData must have run once first.
     */
    public void loadData() {

        photowallHttpService = new PhotowallHttpService();
        photoResponse = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonData = new String(responseBody);

                // On a refresh, the first success empties both lists and re-enables paging before
                // the new page is appended, so a refresh replaces the content rather than
                // extending it.
                if(refresh){
                    sw.setRefreshing(false);
                    photowallDatas.clear();
                    photowallParcelables.clear();
                    updateList(photowallDatas);
                    photoGridAdapter.enableLoad();
                    refresh = false;
                }

                PhotowallObjects photowallObjects = gson.fromJson(jsonData, PhotowallObjects.class);
                // 200 appends the page. 204 means there are no more items, so paging is switched
                // off and the existing list is redisplayed. Any other code appends nothing and
                // leaves the loading state untouched.
                if (photowallObjects.getStatus().getCode() == 200) {
                    PhotowallParcelable p;

                    // Each returned item yields one grid entry and one gallery entry, appended in
                    // the same iteration so their indices stay aligned.
                    for (int i = 0; i < photowallObjects.getData().size(); i++) {
                        PhotowallObjects.DataEntity d = photowallObjects.getData().get(i);

                        // Poster name and avatar come from the local phone book by egg id; when no
                        // contact matches, title and image stay unset.
                        PhonebookData phoneBook = RealmHelper.getPhoneBookByEggId2Condition(getApplicationContext(), photowallObjects.getData().get(i).getEgg_id());
                        PhotowallData pd = new PhotowallData();

                        if(phoneBook!=null){
                            pd.setTitleName(phoneBook.getName()+" "+phoneBook.getSurname());
                            pd.setImageUrl(phoneBook.getImageUrl());
                        }
                        pd.setMyLikes(false);
                        if (photowallObjects.getData().get(i).getSocial() != null){
                            PhotowallObjects.DataEntity.SocialEntity socialEntity = photowallObjects.getData().get(i).getSocial();
                            List<String> likesList = socialEntity.getLike();

                            // myLikes becomes true when the session user's id appears anywhere in
                            // the like list.
                            if (socialEntity.getLike() != null){
                                for(int y = 0; y < likesList.size(); y++){
                                    if (Globals.getClient().getSession().getUserId().equals(likesList.get(y))) {
                                        pd.setMyLikes(true);
                                    }
                                }
                            }
                        }
                        if( photowallObjects.getData().get(i).getSocial() != null && photowallObjects.getData().get(i).getSocial().getComment() != null && photowallObjects.getData().get(i).getSocial().getComment().size() != 0){
                            pd.setCommentsList(photowallObjects.getData().get(i).getSocial().getComment());
                        }
                        // Marks items posted by the signed-in user.
                        if(photowallObjects.getData().get(i).getEgg_id().equals(Globals.getClient().getSession().getUserId())){
                            pd.setMyContent(true);
                        }
                        pd.setPhotoWallId(photowallObjects.getData().get(i).get_id().get$id());
                        pd.setLikes(photowallObjects.getData().get(i).getCount_like());
                        pd.setComments(photowallObjects.getData().get(i).getCount_comment());
                        // With thumbnails, the last thumbnail's URL is shown and the thumbnail and
                        // convert lists are kept; a null thumbnail list falls back to the item's
                        // own URL, and an empty one sets no data URL.
                        if (photowallObjects.getData().get(i).getThumbnail()!=null){
                            if(photowallObjects.getData().get(i).getThumbnail().size()!=0) {
                                pd.setDataUrl(photowallObjects.getData().get(i).getThumbnail().get(photowallObjects.getData().get(i).getThumbnail().size() - 1).getUrl());
                                pd.setThumbnailEntityList(photowallObjects.getData().get(i).getThumbnail());
                                pd.setConvertEntityList(photowallObjects.getData().get(i).getConvert());
                            }
                        }else{
                            pd.setDataUrl(d.getUrl());
                        }
                        pd.setContentType(d.getType());
                        pd.setPostTime(d.getCreated_at());
                        pd.setScreenSize(width);
                        pd.setDescName(photowallObjects.getData().get(i).getCaption());


                        photowallDatas.add(pd);

                        // Reset for each item; the branches below choose the parcel's location
                        // name, image URL and video URL. Videos with thumbnails use the last
                        // thumbnail and the last converted file, videos with an empty thumbnail
                        // list use the raw URL and an empty video URL, and other types use the raw
                        // URL with no video URL.
                        p = null;
                        if(d.getType().equals("video")){
                            if (photowallObjects.getData().get(i).getThumbnail()!=null){
                                if(photowallObjects.getData().get(i).getThumbnail().size()!=0) {
                                    String imageUrl = photowallObjects.getData().get(i).getThumbnail().get(photowallObjects.getData().get(i).getThumbnail().size() - 1).getUrl();
                                    String videoUrl = photowallObjects.getData().get(i).getConvert().get(photowallObjects.getData().get(i).getConvert().size() - 1).getUrl();
                                    // Video items take the location name only when it is
                                    // non-empty; otherwise the location is an empty string.
                                    if(photowallObjects.getData().get(i).getLocation()!=null && !TextUtils.isEmpty(photowallObjects.getData().get(i).getLocation().getName())){
                                        p = new PhotowallParcelable( photowallObjects.getData().get(i).getLocation().getName(), photowallObjects.getData().get(i).get_id().get$id(), "", "", imageUrl, "", 0, 0, "", 0, false, false, null, photowallObjects.getData().get(i).getContent_type(),videoUrl);
                                    }else{
                                        p = new PhotowallParcelable( "", photowallObjects.getData().get(i).get_id().get$id(), "", "", imageUrl, "", 0, 0, "", 0, false, false, null, photowallObjects.getData().get(i).getContent_type(),videoUrl);
                                    }
                                }else{
                                    if(photowallObjects.getData().get(i).getLocation()!=null && !TextUtils.isEmpty(photowallObjects.getData().get(i).getLocation().getName())){
                                        p = new PhotowallParcelable( photowallObjects.getData().get(i).getLocation().getName(), photowallObjects.getData().get(i).get_id().get$id(), "", "", d.getUrl(), "", 0, 0, "", 0, false, false, null, photowallObjects.getData().get(i).getContent_type(),"");
                                    }else{
                                        p = new PhotowallParcelable( "", photowallObjects.getData().get(i).get_id().get$id(), "", "", d.getUrl(), "", 0, 0, "", 0, false, false, null, photowallObjects.getData().get(i).getContent_type(),"");
                                    }
                                }
                            }
                        }else if(photowallObjects.getData().get(i).getLocation()!=null){
                            // Non-video items take the location name whenever it is not null, even
                            // if it is empty.
                            if(photowallObjects.getData().get(i).getLocation().getName()!=null){
                                p = new PhotowallParcelable( photowallObjects.getData().get(i).getLocation().getName(), photowallObjects.getData().get(i).get_id().get$id(), "", "", d.getUrl(), "", 0, 0, "", 0, false, false, null, photowallObjects.getData().get(i).getContent_type(),"");
                            }else{
                                p = new PhotowallParcelable( "", photowallObjects.getData().get(i).get_id().get$id(), "", "", d.getUrl(), "", 0, 0, "", 0, false, false, null, photowallObjects.getData().get(i).getContent_type(),"");
                            }
                        }else{
                            p = new PhotowallParcelable( "", photowallObjects.getData().get(i).get_id().get$id(), "", "", d.getUrl(), "", 0, 0, "", 0, false, false, null, photowallObjects.getData().get(i).getContent_type(),"");
                        }
                        // Appended even when no branch above built a parcel, so indices still line
                        // up with photowallDatas.
                        photowallParcelables.add(p);
                    }

                // setLoaded lets the adapter fire onLoadMore again; updateList then redraws and
                // toggles the no-content view.
                photoGridAdapter.setLoaded();
                updateList(photowallDatas);

                } else if (photowallObjects.getStatus().getCode() == 204) {
                    photoGridAdapter.disableLoad();
                    updateList(photowallDatas);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed refresh stops the spinner and keeps the old items. A failed page load
                // undoes onLoadMore's step, for example offset 56 falls back to 28, so the next
                // scroll asks for 56 again; an offset of 0 is left as is.
                if(refresh){
                    sw.setRefreshing(false);
                    refresh = false;
                }else if(offset >= 28){
                    offset = offset - 28;
                }
                photoGridAdapter.setLoaded();
                Toast.makeText(getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        };

        photowallHttpService.getPhotowallListByEggId(photoResponse, Globals.getClient().getSession().getUserId(), offset, type);
    }

    /**
     * Called by the adapter near the end of the grid; advances by one page of 28 and reuses the
     * service and handler from the last loadData call, so results append through the same success
     * path.
     */
    @Override
    public void onLoadMore() {
        offset = offset + 28;
        photowallHttpService.getPhotowallListByEggId(photoResponse, Globals.getClient().getSession().getUserId(), offset, type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the gallery, whatever its result code, reloads the grid from the start.
        if (requestCode == 777){
            onRefresh();
        }
    }

}
