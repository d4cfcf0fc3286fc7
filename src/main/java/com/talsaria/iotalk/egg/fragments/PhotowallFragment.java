/*
 * Shows a paged feed of photo and video posts in a pull-to-refresh expandable list, and runs the
 * flows that add new posts to it. Feed pages come from PhotowallHttpService into
 * photowallResponse, which turns each server entry into a PhotowallData in mPhotowallDatas.
 * Pending video uploads sit in mPhotowallUpload. PhotowallAdapterNew shares both lists and calls
 * back through pb for likes, detail, the item menu and removal. Adding media is a chain of
 * activity results: capture or pick, compress, crop, filter, then an upload dialog whose result
 * reloads the feed. The response handlers are built in init, which setUserVisibleHint runs before
 * the first load.
 */
package com.talsaria.iotalk.egg.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.ImageFilterActivity;
import com.talsaria.iotalk.egg.adapter.PhotowallAdapterNew;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.datamodels.PhotowallData;
import com.talsaria.iotalk.egg.datamodels.PhotowallObjects;
import com.talsaria.iotalk.egg.datamodels.UserProfile;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.httpservices.GetPhonebookService;
import com.talsaria.iotalk.egg.httpservices.PhotowallHttpService;
import com.talsaria.iotalk.egg.parcels.PhotowallCommentParcelable;
import com.talsaria.iotalk.egg.parcels.PhotowallParcelable;
import com.talsaria.iotalk.egg.utils.ConstantsUtil;
import com.talsaria.iotalk.egg.utils.ImageCompress;
import com.talsaria.iotalk.egg.utils.SavingMedia;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.widgets.ASImageButton;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import net.zalralia.library.ASCoreFragmentActivity;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements PhotowallDetail2.PhotowallCallback so the detail screen can ask for a reload through
 * deletePhoto. The static sFragment holds the instance that getInstance hands out and that the
 * camera flow reports back to.
 */
public class PhotowallFragment extends Fragment implements PhotowallDetail2.PhotowallCallback {

    /**
     * Public request code, kept apart from the instance request codes below.
     */
    public static int ADD_LOCATION = 8;

    /**
     * Set in onAttach by casting the host context, so the host must be an ASCoreFragmentActivity
     * or attaching throws ClassCastException.
     */
    private ASCoreFragmentActivity fragAct;
    private LayoutInflater mInflater;
    private LayoutInflater inflater;
    /**
     * Becomes true on the first visible pass that starts a load, so later visibility changes show
     * the feed without fetching the first page again.
     */
    private boolean firstTime;
    /**
     * Captured in onCreate, which runs before onCreateView. onCreateView needs it for the display
     * width, the profile lookup and the adapter's context.
     */
    private Activity mActivity;
    private PullToRefreshExpandableListView mPhotowallListivew;
    /**
     * Shared instance. onCreate sets it to each new fragment and onDestroy clears it only if it
     * still points to the one being destroyed.
     */
    public static PhotowallFragment sFragment;
    private PhotowallAdapterNew mPhotowallAdapter;
    /**
     * Row callbacks handed to the adapter. Each receives the row's index into mPhotowallDatas, so
     * the list must not change between drawing a row and handling its tap.
     */
    private PhotowallAdapterNew.PhotowallCallbackNew pb;
    /**
     * Feed rows, in server order across pages. The adapter holds this same list object, so
     * clearing or appending here changes what it shows once notifyDataSetChanged runs.
     */
    ArrayList<PhotowallData> mPhotowallDatas = new ArrayList<>();
    /**
     * Video uploads in progress. uploadVdoProgress puts each new one at index 0, so the newest
     * appears first.
     */
    ArrayList<PhotowallData> mPhotowallUpload = new ArrayList<>();
    private PhotowallHttpService photowallHttpService;
    Gson gson;
    /**
     * Page size and page start sent with every feed request. Pull-down and reloads reset the
     * offset to 0, and a pull-up moves it forward by the page size, e.g. 0, then 10, then 20.
     */
    private int mLimit = 10;
    private int mOffset = 0;
    /**
     * Either "pulldown" or "pullup". Only the feed handler's non-200 branch reads it, to turn off
     * pull-up after a pull-up that got no page.
     */
    private String mLastDirection = "";
    private ProgressBar pgBar;
    private UserProfile userProfile;
    private ASImageButton choice;
    /**
     * Guards the choose button: showChoice opens only while this is false, and every menu click or
     * dismissal in this class sets it back to false.
     */
    private boolean show = false;
    int PICK_IMAGE = 1;
    /**
     * Static, and written only when getInstance creates the shared fragment. refreshFeed uses it
     * to pick the title, with "more" selecting the my-social title.
     */
    private static String mChoice;
    /**
     * File URI the camera writes into. It is set just before the capture intent starts and read
     * when REQUEST_TAKE_PHOTO comes back.
     */
    private Uri mPhotoCameraPath;
    private String mCurrentPhotoPath;
    /**
     * Request codes for this fragment's own startActivityForResult calls. onActivityResult tests
     * each one in its own if, so the values must stay distinct from each other and from
     * PICK_IMAGE.
     */
    int REQUEST_TAKE_PHOTO = 122;
    int CROP_FRAGMENT = 3;
    int UPLOAD_FRAGMENT = 4;
    int TAKE_VDO = 5;
    int CHOOSE_VDO = 6;
    int FILTER_IMAGE = 7;
    /**
     * Path of the file the video recorder writes to. recordVideo sets it before starting the
     * recorder, and the TAKE_VDO result reads it.
     */
    String videoImage;
    /**
     * Same value as Activity.RESULT_OK. Every branch of onActivityResult compares resultCode with
     * it, except the crop branch.
     */
    int RESULT_OK = -1;
    /**
     * Path of the latest compressed image. The crop result deletes this file, and only then starts
     * the filter screen.
     */
    private String lastImagePath;
    private TextView mTitle;
    /**
     * Screen width in pixels. It is stored as each row's screen size and used as both sides of the
     * bitmap loaded for image sharing.
     */
    private int width;

    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes. Picked or recorded videos over this are refused, and
     * bytesToMB turns it into the "50MB" in the toast.
     */
    long mSizeLimit =  50 * 1024 * 1024;

    /**
     * Group positions in the expandable list. onCreateView expands both, so their rows show
     * without tapping a header.
     */
    private final int GROUP_UPLOAD = 0;
    private final int GROUP_PHOTOWALL = 1;
    /**
     * True while a request started by loadFeed is pending. Both the success and failure paths of
     * photowallResponse clear it, and loadFeed sends nothing while it is set.
     */
    private boolean mLoad = false;
    private boolean refresh = false;

    /**
     * Response handlers built in init. They are handed to PhotowallHttpService for feed, like,
     * report and delete calls, so init must run before any of those calls.
     */
    private AsyncHttpResponseHandler photowallResponse;
    private AsyncHttpResponseHandler likeResponse;
    private AsyncHttpResponseHandler reportResonse;
    private AsyncHttpResponseHandler deleteResponse;

    private GetPhonebookService mGetPhonebookService;

    /**
     * Plain constructor call. Prefer getInstance when the shared instance and its mChoice are
     * wanted.
     */
    public static PhotowallFragment newInstance() {
        return new PhotowallFragment();
    }

    /**
     * Returns the existing shared fragment if there is one, ignoring the new choice. For example,
     * getInstance("more") followed by getInstance("x") returns the same fragment, and mChoice
     * stays "more".
     */
    public static PhotowallFragment getInstance(String choice) {
        if (sFragment == null) {
            mChoice = choice;
            sFragment = PhotowallFragment.newInstance();
        }
        return sFragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        fragAct = (ASCoreFragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this fragment as the shared one, including instances the framework recreates.
        // This keeps dispatchTakePictureIntent and getInstance pointing at the live fragment.
        sFragment = this;
        mActivity = getActivity();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the shared instance so getInstance builds a new one, which loads its own feed. A
        // newer instance, made before this one is destroyed (a restart), is kept.
        if (sFragment == this) sFragment = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;

        // On a display 1080 pixels wide, width becomes 1080. This value is later stored on every
        // row and used as the share bitmap size.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;

        userProfile = RealmHelper.getUserProfile(mActivity);
        photowallHttpService = new PhotowallHttpService();

        View view = inflater.inflate(R.layout.tab_photowall, container, false);

        gson = new Gson();

        pgBar = (ProgressBar) view.findViewById(R.id.progress_load_photowall);
        mTitle = (TextView) view.findViewById(R.id.tv_nav_title);
        mPhotowallListivew = (PullToRefreshExpandableListView) view.findViewById(R.id.lv_photowall);
        choice = (ASImageButton) view.findViewById(R.id.bt_choose);

        pb = new PhotowallAdapterNew.PhotowallCallbackNew() {
            @Override
            public void likesPhoto(String photoId, int position) {
                // Reads the like state before updateDatainListView flips it, so the server gets
                // the previous state. Example: a liked row with 5 likes shows 4 and not liked, and
                // likesPhotoAPI is sent lastLikes true.
                boolean lastLikes = mPhotowallDatas.get(position).isMyLikes();
                updateDatainListView(position);
                likesPhotoAPI(photoId, position, lastLikes);
            }

            @Override
            public void detailPhoto(String photoId, int position, String type) {

                // Any exception while building the parcel or starting the screen, such as an index
                // no longer in the list, falls to the catch, which reloads the first page instead.
                try {

                    PhotowallData photowallData = mPhotowallDatas.get(position);
                    // Copies each comment into a parcelable so the list can travel in the Intent.
                    // A row with no comment list sends an empty list.
                    ArrayList<PhotowallCommentParcelable> pCom = new ArrayList<PhotowallCommentParcelable>();
                    if (photowallData.getCommentsList() != null) {
                        for (int i = 0; i < photowallData.getCommentsList().size(); i++) {
                            PhotowallObjects.DataEntity.SocialEntity.CommentEntity commentEntity = photowallData.getCommentsList().get(i);
                            PhotowallCommentParcelable pcel = new PhotowallCommentParcelable(commentEntity.getComment_id(),
                                    commentEntity.getEgg_id(), commentEntity.getText(),
                                    commentEntity.getUpdated_at());
                            pCom.add(pcel);
                        }
                    }

                    PhotowallParcelable photowallParcelable;
                    // A convert list is set only on rows whose thumbnail list was non-empty, so
                    // both get(size - 1) calls read the last entry of a non-empty list. Other rows
                    // send their data URL and an empty string in the last slot.
                    if (photowallData.getConvertEntityList() != null) {
                        photowallParcelable = new PhotowallParcelable(photowallData.getPhotowallLocation(),
                                photowallData.getPhotoWallId(), photowallData.getTitleName(),
                                photowallData.getDescName(), photowallData.getThumbnailEntityList().get(photowallData.getThumbnailEntityList().size() -1).getUrl(),
                                photowallData.getImageUrl(), photowallData.getLikes(), photowallData.getComments(),
                                photowallData.getPostTime(), photowallData.getScreenSize(),
                                photowallData.isMyLikes(), photowallData.isMyContent(), pCom, photowallData.getContentType(),
                                photowallData.getConvertEntityList().get(photowallData.getConvertEntityList().size() -1).getUrl());
                    } else {
                        photowallParcelable = new PhotowallParcelable(photowallData.getPhotowallLocation(),
                                photowallData.getPhotoWallId(), photowallData.getTitleName(),
                                photowallData.getDescName(), photowallData.getDataUrl(),
                                photowallData.getImageUrl(), photowallData.getLikes(), photowallData.getComments(),
                                photowallData.getPostTime(), photowallData.getScreenSize(),
                                photowallData.isMyLikes(), photowallData.isMyContent(), pCom, photowallData.getContentType(), "");

                    }

                    Intent i = new Intent(mActivity, PhotowallDetail2.class);
                    i.putExtra("photowalldata", photowallParcelable);
                    i.putExtra("position", position);
                    i.putExtra("inputtype", type);
                    i.putExtra("photowall_name", mTitle.getText());

                    // Started from the activity with PHOTOWALL_DETAIL, so the result goes to the
                    // activity, not to this fragment's onActivityResult.
                    mActivity.startActivityForResult(i, ConstantsUtil.PHOTOWALL_DETAIL);
                } catch (Exception e) {
                    refreshFeed(mChoice);
                    e.printStackTrace();
                }
            }

            @Override
            public void choicePhoto(String photoId, int position) {

                // Own posts open the edit, share and delete menu. Anyone else's post opens the
                // report menu.
                if (mPhotowallDatas.get(position).isMyContent()) {
                    showDeleteMember(position);
                } else {
                    showReportMember(position);
                }

            }

            @Override
            public void removeView(PhotowallData pd) {
                // Drops a finished or cancelled upload row, then reloads the first feed page so a
                // newly posted item can appear.
                mPhotowallUpload.remove(pd);

                mPhotowallAdapter.setUploadDatas(mPhotowallUpload);
                mPhotowallAdapter.notifyDataSetChanged();

                refreshFeed(mChoice);
            }
        };
        // The adapter gets the same two list objects this fragment mutates, which is why later
        // code often only calls notifyDataSetChanged.
        mPhotowallAdapter = new PhotowallAdapterNew(getActivity(), mPhotowallDatas, mPhotowallUpload, inflater, pb);
        mPhotowallListivew.setAdapter(mPhotowallAdapter);
        // Hides the group arrows, since both groups are expanded just below.
        mPhotowallListivew.setShowIndicator(false);
        mPhotowallListivew.expandGroup(GROUP_PHOTOWALL);
        mPhotowallListivew.expandGroup(GROUP_UPLOAD);

        mPhotowallListivew.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Resets paging and empties both lists, including pending uploads, before asking
                // for page 0 again.
                mOffset = 0;
                mPhotowallDatas.clear();
                mPhotowallUpload.clear();
                mLastDirection = "pulldown";

                loadFeed();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Steps by 10 to match mLimit, so each pull-up asks for the next page. The offset
                // grows only when no request is still running, since loadFeed would skip it.
                if (!mLoad) {
                    mOffset += 10;
                }
                mLastDirection = "pullup";

                loadFeed();
            }
        });

        choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!show) {
                    showChoice();
                }
            }
        });

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only once the view exists; a visibility hint that arrives before onCreateView is
        // ignored. The first page loads on the first visible pass.
        if (getView() != null) {

            if (isVisibleToUser) {
                // Rebuilds all four handlers on every visible pass. A request already in flight
                // keeps the handler object it was given.
                init();
                if(!firstTime) {
                    pgBar.setVisibility(View.VISIBLE);
                    firstTime = true;
                    loadFeed();
                }
            }
        }
    }

    /**
     * Reloads from page 0 with a fresh title. It calls the service directly, without loadFeed's
     * mLoad check, so it can overlap a pending load. choice must be non-null; "More" in any case
     * selects the my-social title.
     */
    public void refreshFeed(String choice) {
        if (choice.equalsIgnoreCase("more")) {
            mTitle.setText(getString(R.string.nav_title_mysocial));
        } else {
            mTitle.setText(getString(R.string.nav_title_photowall));
        }

        pgBar.setVisibility(View.VISIBLE);

        mPhotowallDatas.clear();
        // Passes the now empty list to the adapter so it stops showing the old rows while the
        // request runs.
        mPhotowallAdapter.setPhotowallDatas(mPhotowallDatas);
        mOffset = 0;
        photowallHttpService.getPhotowallList(photowallResponse, mLimit, mOffset);
    }

    /**
     * Always shows the progress bar, but requests only when no other load is pending. The request
     * uses the current limit and offset, e.g. limit 10 and offset 20 after two pull-ups.
     */
    public void loadFeed() {

        pgBar.setVisibility(View.VISIBLE);

        if(!mLoad) {
            refresh = true;
            mLoad = true;
            photowallHttpService.getPhotowallList(photowallResponse, mLimit, mOffset);
        }
    }

    /**
     * Creates the feed, like, report and delete handlers. Each runs its callbacks against this
     * fragment's lists, views and mActivity.
     */
    public void init() {

        photowallResponse = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {

                mLoad = false;

                mPhotowallListivew.onRefreshComplete();
                // Decodes the body with the platform default charset.
                String jsonData = new String(response);

                PhotowallObjects photowallObjects = gson.fromJson(jsonData, PhotowallObjects.class);

                if (photowallObjects.getStatus().getCode() == 200) {
                    mPhotowallListivew.setMode(PullToRefreshBase.Mode.BOTH);

                    for (int i1 = 0; i1 < photowallObjects.getData().size(); i1++) {
                        PhotowallObjects.DataEntity d = photowallObjects.getData().get(i1);

                        // The phonebook entry supplies the poster's display name and avatar. When
                        // there is no entry, the row keeps no title or image.
                        PhonebookData phoneBook = RealmHelper.getPhoneBookByEggId2Condition(mActivity, photowallObjects.getData().get(i1).getEgg_id());

                        PhotowallData pd = new PhotowallData();

                        if (phoneBook != null) {
                            pd.setTitleName(phoneBook.getName() + " " + phoneBook.getSurname());
                        }

                        if (phoneBook != null) {
                            pd.setImageUrl(phoneBook.getImageUrl());
                        }

                        if (Globals.getClient().getSession().getUserId().equals(photowallObjects.getData().get(i1).getEgg_id())
                                && phoneBook != null) {
                            pd.setImageUrl(phoneBook.getImageUrl());
                        }

                        // A location name is used only when the location carries an id. Otherwise
                        // the row gets an empty string.
                        if (photowallObjects.getData().get(i1).getLocation() != null) {
                            if (photowallObjects.getData().get(i1).getLocation().getId() != null) {
                                pd.setPhotowallLocation(photowallObjects.getData().get(i1).getLocation().getName());
                            } else {
                                pd.setPhotowallLocation("");
                            }
                        } else {
                            pd.setPhotowallLocation("");
                        }

                        // Starts as not liked and becomes liked when the session user's id appears
                        // anywhere in the like list. For example, likes ["u1","u7"] with session
                        // user "u7" gives true.
                        pd.setMyLikes(false);
                        if (photowallObjects.getData().get(i1).getSocial() != null) {

                            PhotowallObjects.DataEntity.SocialEntity socialEntity = photowallObjects.getData().get(i1).getSocial();
                            List<String> likesList = socialEntity.getLike();

                            if (socialEntity.getLike() != null) {

                                for (int y = 0; y < likesList.size(); y++) {
                                    if (Globals.getClient().getSession().getUserId().equals(likesList.get(y))) {
                                        pd.setMyLikes(true);
                                    }
                                }
                            }

                        }

                        // Stores the server comment list on the row when it is non-empty, then
                        // checks each commenter against the phonebook.
                        if (photowallObjects.getData().get(i1).getSocial() != null && photowallObjects.getData().get(i1).getSocial().getComment() != null) {

                            // Collects ids of commenters missing from the phonebook, each followed
                            // by "|", e.g. "a1|b2|".
                            String list = "";

                            if (photowallObjects.getData().get(i1).getSocial().getComment().size() != 0) {
                                pd.setCommentsList(photowallObjects.getData().get(i1).getSocial().getComment());
                                for (int y = 0; y < pd.getCommentsList().size(); y++) {
                                    PhotowallObjects.DataEntity.SocialEntity.CommentEntity pc = pd.getCommentsList().get(y);

                                    PhonebookData phonebookData = RealmHelper.getPhoneBookByEggId(mActivity, pc.getEgg_id());
                                    if (phonebookData == null) {
                                        list = list + pc.getEgg_id() + "|";
                                    }

                                }
                            }

                            if (!list.equals("")) {
                            }


                        }

                        // Marks the post as the user's own when the poster id equals the session
                        // user id. choicePhoto then offers edit, share and delete instead of
                        // report.
                        if (photowallObjects.getData().get(i1).getEgg_id().equals(Globals.getClient().getSession().getUserId())) {
                            pd.setMyContent(true);
                        }

                        pd.setPhotoWallId(photowallObjects.getData().get(i1).get_id().get$id());
                        pd.setLikes(photowallObjects.getData().get(i1).getCount_like());
                        pd.setComments(photowallObjects.getData().get(i1).getCount_comment());

                        // A non-empty thumbnail list makes the last thumbnail the data URL and
                        // keeps both the thumbnail and convert lists. Detail, edit and share treat
                        // a row with a convert list as video. A null list uses the entry's own
                        // URL. An empty list leaves the data URL unset.
                        if (photowallObjects.getData().get(i1).getThumbnail() != null) {
                            if (photowallObjects.getData().get(i1).getThumbnail().size() != 0) {
                                pd.setDataUrl(photowallObjects.getData().get(i1).getThumbnail().get(photowallObjects.getData().get(i1).getThumbnail().size() - 1).getUrl());
                                pd.setThumbnailEntityList(photowallObjects.getData().get(i1).getThumbnail());
                                pd.setConvertEntityList(photowallObjects.getData().get(i1).getConvert());
                            }
                        } else {
                            pd.setDataUrl(d.getUrl());
                        }

                        pd.setPostTime(d.getCreated_at());
                        pd.setScreenSize(width);
                        pd.setContentType(d.getType());
                        // View type 0 marks a feed row. Upload rows from uploadVdoProgress use 1.
                        pd.setViewType(0);
                        pd.setDescName(photowallObjects.getData().get(i1).getCaption());

                        // Skips a row that the list already holds by PhotowallData.equals, so the
                        // result depends on how that class defines equality.
                        if(!mPhotowallDatas.contains(pd)) {
                            mPhotowallDatas.add(pd);
                        }
                    }
                    mPhotowallAdapter.setPhotowallDatas(mPhotowallDatas);
                    mPhotowallAdapter.notifyDataSetChanged();



                } else {
                    if (mLastDirection.equalsIgnoreCase("pullup")) {
                        // Freezes pull-up after a pull-up that returned a non-200 status. A later
                        // 200 restores both directions.
                        mPhotowallListivew.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                }
                pgBar.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                mLoad = false;

                pgBar.setVisibility(View.GONE);

                mPhotowallListivew.onRefreshComplete();

                Toast.makeText(mActivity, "" + throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        };

        // The like request result only surfaces server errors: status 204 shows the server's
        // message. The row already changed by updateDatainListView is left as it is on every
        // response.
        likeResponse = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String jsonData = new String(responseBody);

                try {
                    JSONObject jsonObject = new JSONObject(jsonData);

                    if (jsonObject.getJSONObject("status").getInt("code") == 204) {
                        Toast.makeText(mActivity, jsonObject.getJSONObject("error").getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(mActivity, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        };

        // Reports the outcome of a content report. 200 shows the success text, 204 shows the
        // server's message, and a network failure shows the unsuccessful text.
        reportResonse = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String jsonData = new String(responseBody);

                try {
                    JSONObject jsonObject = new JSONObject(jsonData);

                    if (jsonObject.getJSONObject("status").getInt("code") == 200) {
                        Toast.makeText(mActivity, getString(R.string.photowall_report_success), Toast.LENGTH_SHORT).show();
                    } else if (jsonObject.getJSONObject("status").getInt("code") == 204) {
                        Toast.makeText(mActivity, jsonObject.getJSONObject("error").getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(mActivity, getString(R.string.photowall_report_unsuccess), Toast.LENGTH_SHORT).show();
            }
        };

        // After a successful delete, reloads from page 0 so the removed post disappears; pending
        // uploads are kept. Status 204 shows the server's message instead.
        deleteResponse = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String jsonData = new String(responseBody);

                try {
                    JSONObject jsonObject = new JSONObject(jsonData);

                    if (jsonObject.getJSONObject("status").getInt("code") == 200) {
                        mOffset = 0;
                        mPhotowallDatas.clear();
                        mLastDirection = "pulldown";

                        loadFeed();
                    } else if (jsonObject.getJSONObject("status").getInt("code") == 204) {
                        Toast.makeText(mActivity, jsonObject.getJSONObject("error").getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(mActivity, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        };

    }

    /**
     * Opens a video picker, using ACTION_GET_CONTENT before KitKat and ACTION_PICK on KitKat and
     * later. The result comes back under CHOOSE_VDO.
     */
    public void chooserVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent.setAction(Intent.ACTION_PICK);
        }
        startActivityForResult(Intent.createChooser(intent, ""), CHOOSE_VDO);
    }

    public void showChoice() {
        // Menu positions map to actions in onClick: 0 takes a photo, 1 picks an image, 2 records a
        // video, 3 picks a video.
        String[] CLUBS = {getString(R.string.photowall_menu1), getString(R.string.photowall_menu2), getString(R.string.photowall_menu3), getString(R.string.photowall_menu4)};

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.photowall_menu));
        builder.setItems(CLUBS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        show = false;
                        dispatchTakePictureIntent();
                        break;
                    case 1:
                        show = false;
                        chooser();
                        break;
                    case 2:
                        show = false;
                        recordVideo();
                        break;
                    case 3:
                        show = false;
                        chooserVideo();
                        break;

                }
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                show = false;
            }
        });

        builder.create();
        builder.show();
    }

    private void showToast(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rounds to the nearest whole mebibyte. 52,428,800 bytes gives 50, and 1,572,864 bytes (1.5)
     * rounds to 2.
     */
    private long bytesToMB(long sizeInBytes) {
        long sizeMB = Math.round(sizeInBytes/(1024.0 * 1024.0));
        return sizeMB;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The crop dialog reports back through setTargetFragment, and this branch ignores
        // resultCode. The compressed input file is deleted first, and the filter screen starts
        // only if that delete succeeds. It receives the cropped path and any coordinates from the
        // crop result.
        if (requestCode == CROP_FRAGMENT) {
            File fdelete = new File(lastImagePath);
            if (fdelete.exists()) {
                if (fdelete.delete()) {
                    Intent intent = new Intent(mActivity, ImageFilterActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("lat", data.getStringExtra("lat"));
                    bundle.putString("lng", data.getStringExtra("lng"));
                    bundle.putString("imagePath", data.getStringExtra("imagePath"));

                    intent.putExtras(bundle);

                    startActivityForResult(intent, FILTER_IMAGE);
                }
            }

        }

      // Hands the filtered image path and coordinates to the upload dialog, whose result reloads
      // the feed.
      if (requestCode == FILTER_IMAGE && resultCode == RESULT_OK) {
            Intent i = new Intent(mActivity, PhotowallDialog.class);

            Bundle bundle = new Bundle();
            bundle.putString("imagePath", data.getStringExtra("imagePath"));
            bundle.putString("lat", data.getStringExtra("lat"));
            bundle.putString("lng", data.getStringExtra("lng"));
            i.putExtras(bundle);

            startActivityForResult(i, UPLOAD_FRAGMENT);
        }


        // Compresses the camera file, and shows the crop dialog only when the original camera file
        // is deleted. Camera photos carry empty coordinates into the crop.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {

            ImageCompress imageCompress = new ImageCompress();
            lastImagePath = imageCompress.compressImage(mPhotoCameraPath.getPath());

            File fdelete = new File(mPhotoCameraPath.getPath());
            if (fdelete.exists()) {
                if (fdelete.delete()) {

                    CropFragment pd = CropFragment.newInstance(mActivity, lastImagePath, "", "");
                    pd.setTargetFragment(this, CROP_FRAGMENT);

                    pd.show(getFragmentManager(), "cropdialog");
                }
            }
        }

        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            ImageCompress imageCompress = new ImageCompress();
            Uri originalUri = data.getData();

            // Resolves the content URI to a file path with two MediaStore queries. This path is
            // needed because ExifInterface and the compressor take file paths.
            lastImagePath = getRealPathFromURI(originalUri);

            String lat = "";
            String lng= "";

            try {

                // Any failure here, such as a missing GPS tag making getAttribute return null, is
                // caught and leaves lat and lng as empty strings.
                ExifInterface exifInterface = new ExifInterface(lastImagePath);

                // North latitudes stay positive and others are negated. For example, ref "S" with
                // degrees 33.51 gives "-33.51". East and west longitudes work the same way.
                if (exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF).equals("N")) {
                    lat = String.valueOf(convertToDegree(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE)));
                } else {
                    lat = String.valueOf(0  - convertToDegree(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE)));
                }

                if (exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF).equals("E")) {
                    lng = String.valueOf(convertToDegree(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)));
                } else {
                    lng = String.valueOf(0 - convertToDegree(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The GPS data is read from the picked original before lastImagePath is replaced by
            // the compressed copy.
            lastImagePath = imageCompress.compressImage(lastImagePath);

            CropFragment pd = CropFragment.newInstance(mActivity, lastImagePath, lat, lng);
            pd.setTargetFragment(this, CROP_FRAGMENT);
            pd.show(getFragmentManager(), "cropdialog");

        }

        if (requestCode == CHOOSE_VDO && resultCode == RESULT_OK) {
            Uri selectedVideoUri = data.getData();
            try {

                if (fileSizeFromUri(selectedVideoUri) > mSizeLimit) {
                    showToast("Video too big. Max size " + bytesToMB(mSizeLimit) + "MB.");
                } else {
                    data = new Intent();
                    String selectedVideoPath = selectedVideoUri.toString();

                    if(selectedVideoPath.contains("file://")) {
                        selectedVideoPath= selectedVideoPath.replace("file://", "");
                    } else {
                        Cursor cursor = mActivity.getContentResolver().query(selectedVideoUri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
                        cursor.moveToFirst();
                        selectedVideoPath = cursor.getString(0);
                        cursor.close();
                    }

                    String lat = "";
                    String lng= "";

                    // Same GPS reading as for picked images. Any failure leaves both coordinates
                    // empty.
                    try {

                        ExifInterface exifInterface = new ExifInterface(selectedVideoPath);

                        if (exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF).equals("N")) {
                            lat = String.valueOf(convertToDegree(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE)));
                        } else {
                            lat = String.valueOf(0 - convertToDegree(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE)));
                        }

                        if (exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF).equals("E")) {
                            lng = String.valueOf(convertToDegree(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)));
                        } else {
                            lng = String.valueOf(0 - convertToDegree(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    data.putExtra("video_path", selectedVideoPath);
                    Intent i = new Intent(mActivity, PhotowallDialog.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("videoPath", selectedVideoPath);
                    bundle.putString("lat", lat);
                    bundle.putString("lng", lng);
                    bundle.putString("imagePath", data.getStringExtra("imagePath"));


                    i.putExtras(bundle);

                    startActivityForResult(i, UPLOAD_FRAGMENT);
                }
            } catch (FileNotFoundException fnfe) {

            }
        }

        // Measures the recorded file by path. File.length gives 0 for a missing file, which passes
        // the size check.
        if (requestCode == TAKE_VDO && resultCode == RESULT_OK) {
            try {

                long fileSize = fileSizeFromPath(videoImage);
                if (fileSize > mSizeLimit) {
                    showToast("Video too big. Max size " + bytesToMB(mSizeLimit) + "MB.");
                } else {
                    Log.d("pathxxxx", videoImage);

                    Intent i = new Intent(mActivity, PhotowallDialog.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("videoPath", videoImage);
                    i.putExtras(bundle);

                    startActivityForResult(i, UPLOAD_FRAGMENT);
                }

            } catch (FileNotFoundException e) {
            }
        }

        // Both media types reload the first page. A video also gets an upload row built from the
        // dialog's extras, so "type" must be present in data.
        if (requestCode == UPLOAD_FRAGMENT && resultCode == RESULT_OK) {
            if (data.getStringExtra("type").equals("video")) {
                mOffset = 0;
                mPhotowallDatas.clear();
                mLastDirection = "pulldown";

                loadFeed();

                uploadVdoProgress(data.getStringExtra("path"),
                        data.getStringExtra("apikey"), data.getStringExtra("caption"),
                        data.getStringExtra("location_id"), data.getStringExtra("mLat"),
                        data.getStringExtra("mLng"));
            } else {
                mOffset = 0;
                mPhotowallDatas.clear();
                mLastDirection = "pulldown";

                loadFeed();            }
        }
    }

    /**
     * Parses EXIF degree, minute and second rationals "d/n,m/n,s/n" into decimal degrees. For
     * example, "33/1,30/1,36/1" gives 33 + 30/60 + 36/3600 = 33.51. Fewer than three parts or a
     * missing "/" throws, which the callers catch.
     */
    private Float convertToDegree(String stringDMS){
        Float result = null;
        String[] DMS = stringDMS.split(",", 3);

        String[] stringD = DMS[0].split("/", 2);
        Double D0 = new Double(stringD[0]);
        Double D1 = new Double(stringD[1]);
        Double FloatD = D0/D1;

        String[] stringM = DMS[1].split("/", 2);
        Double M0 = new Double(stringM[0]);
        Double M1 = new Double(stringM[1]);
        Double FloatM = M0/M1;

        String[] stringS = DMS[2].split("/", 2);
        Double S0 = new Double(stringS[0]);
        Double S1 = new Double(stringS[1]);
        Double FloatS = S0/S1;

        result = new Float(FloatD + (FloatM/60) + (FloatS/3600));

        return result;

    };

    /**
     * Opens the content through the resolver just to read its length, then closes it. A close
     * failure is only logged, and the length is still returned.
     */
    private long fileSizeFromUri(Uri path) throws FileNotFoundException {
        AssetFileDescriptor file = mActivity.getContentResolver()
                .openAssetFileDescriptor(path, "r");
        long length = file.getLength();
        try {
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * File.length gives 0 when the path does not exist and throws nothing, even though the method
     * declares FileNotFoundException.
     */
    private long fileSizeFromPath(String path) throws FileNotFoundException {
        File filenew = new File(path);
        return filenew.length();
    }

    /**
     * The first query reads column 0 of the given URI and keeps the text after the last ':' as an
     * id, e.g. "image:42" gives "42". The second query looks that id up in external images and
     * returns its DATA path. A cursor with no rows makes getString throw.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String document_id = "";

        Cursor cursor = mActivity.getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToFirst();
        document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();

        cursor = mActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        cursor.moveToFirst();

        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    public void recordVideo(){
        // media type 2 is video
        Uri uriSavedImage= SavingMedia.getOutputMediaFileUri(mActivity, 2);
        videoImage = uriSavedImage.getPath();
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Caps recording at 15 seconds and asks for quality 0, the lower of the two MediaStore
        // quality settings. Nothing starts if no app can handle the capture intent.
        takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);
        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        if(takeVideoIntent.resolveActivity(mActivity.getPackageManager())!=null){
            startActivityForResult(takeVideoIntent, TAKE_VDO);
        }
    }

    /**
     * Picks a local image through a chooser. The result comes back under PICK_IMAGE.
     */
    public void chooser() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, ""), PICK_IMAGE);
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // media type 1 is picture
        mPhotoCameraPath = SavingMedia.getOutputMediaFileUri(mActivity, 1);
        mCurrentPhotoPath = mPhotoCameraPath.getPath();
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoCameraPath);
        // Started through the shared instance, so REQUEST_TAKE_PHOTO is delivered to that
        // fragment's onActivityResult, which reads mPhotoCameraPath.
        sFragment.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
    }

    private void uploadVdoProgress(String path, String cdnKey, String caption, String locationId, String mLat, String mLong) {

        PhotowallData pd = new PhotowallData();
        pd.setViewType(1);
        pd.setProgress(0);
        pd.setDataUrl(path);
        pd.setCdnKey(cdnKey);
        pd.setFilePath(path);

        pd.setUploadStatus(false);
        pd.setRemoveStatus(false);

        pd.setCaption(caption);
        pd.setPhotowallLocation(locationId);
        pd.setmLat(mLat);
        pd.setmLng(mLong);

        mPhotowallUpload.add(0, pd);

        mPhotowallAdapter.setUploadDatas(mPhotowallUpload);
        mPhotowallAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sends a page-view event once the host activity is created.
        SendLog.getInstance(mActivity).sendView("Photo wall page");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Sends the like toggle with the state from before the tap. likeResponse handles the reply.
     */
    public void likesPhotoAPI(String photoId, int position, boolean lastLikes) {
        photowallHttpService.likesPhoto(likeResponse, photoId, position, lastLikes);
    }

    /**
     * Replaces the row with a new object whose like state is flipped and whose count is moved by
     * one. For example, 5 likes, not liked, becomes 6 and liked. Fields not copied below, such as
     * the upload fields, are left at their defaults in the new row.
     */
    public void updateDatainListView(int position) {
        PhotowallData pd = new PhotowallData();
        if (mPhotowallDatas.get(position).isMyLikes()) {
            pd.setLikes(mPhotowallDatas.get(position).getLikes() - 1);
            pd.setMyLikes(false);
        } else {
            pd.setMyLikes(true);
            pd.setLikes(mPhotowallDatas.get(position).getLikes() + 1);
        }
        pd.setScreenSize(mPhotowallDatas.get(position).getScreenSize());
        pd.setPhotoWallId(mPhotowallDatas.get(position).getPhotoWallId());
        pd.setPostTime(mPhotowallDatas.get(position).getPostTime());
        pd.setDescName(mPhotowallDatas.get(position).getDescName());
        pd.setComments(mPhotowallDatas.get(position).getComments());
        pd.setDataUrl(mPhotowallDatas.get(position).getDataUrl());
        pd.setImageUrl(mPhotowallDatas.get(position).getImageUrl());
        pd.setTitleName(mPhotowallDatas.get(position).getTitleName());
        pd.setContentType(mPhotowallDatas.get(position).getContentType());
        pd.setMyContent(mPhotowallDatas.get(position).isMyContent());
        pd.setPhotowallLocation(mPhotowallDatas.get(position).getPhotowallLocation());
        pd.setCommentsList(mPhotowallDatas.get(position).getCommentsList());
        pd.setThumbnailEntityList(mPhotowallDatas.get(position).getThumbnailEntityList());
        pd.setConvertEntityList(mPhotowallDatas.get(position).getConvertEntityList());
        pd.setViewType(0);
        mPhotowallDatas.set(position, pd);
        mPhotowallAdapter.setPhotowallDatas(mPhotowallDatas);
        mPhotowallAdapter.notifyDataSetChanged();
    }

    @Override
    public void deletePhoto() {
        mOffset = 0;
        mPhotowallDatas.clear();
        mLastDirection = "pulldown";

        loadFeed();
    }

    /**
     * Sets a new caption on the row. Only an empty list is guarded against, so position must still
     * index an existing row.
     */
    public void updateRowCommentPhotowall(int position, String caption) {
        if (mPhotowallDatas.size() != 0) {
            PhotowallData pd = mPhotowallDatas.get(position);
            pd.setDescName(caption);
            mPhotowallDatas.set(position, pd);
            mPhotowallAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the detail screen's likes, counts and comments back into the row. Nothing changes
     * when listComment is null or the feed is empty. Comments are rebuilt from parcelables into
     * server entity objects.
     */
    public void updateRowPhotowall(boolean lastLikes, int position, int countLikes, int countComments, ArrayList<PhotowallCommentParcelable> listComment) {
        List<PhotowallObjects.DataEntity.SocialEntity.CommentEntity> cList = new ArrayList<>();

        if (mPhotowallDatas.size() != 0) {
            PhotowallData pd = mPhotowallDatas.get(position);

            if (listComment != null) {
                for (int i = 0; i < listComment.size(); i++) {
                    PhotowallObjects.DataEntity.SocialEntity.CommentEntity commentEntity = new PhotowallObjects.DataEntity.SocialEntity.CommentEntity();
                    commentEntity.setEgg_id(listComment.get(i).getEggId());
                    commentEntity.setText(listComment.get(i).getText());
                    commentEntity.setComment_id(listComment.get(i).getCommentId());
                    commentEntity.setUpdated_at(listComment.get(i).getUpdatedAt());

                    cList.add(commentEntity);
                }

                pd.setMyLikes(lastLikes);
                pd.setLikes(countLikes);
                pd.setComments(countComments);
                pd.setCommentsList(cList);
                pd.setViewType(0);
                mPhotowallDatas.set(position, pd);
                mPhotowallAdapter.notifyDataSetChanged();
            }

        }

    }

    public void deletePhotoByPositon(int position) {
        // Removes by index, so later rows shift down by one and any index held elsewhere for them
        // goes stale.
        mPhotowallDatas.remove(position);
        mPhotowallAdapter.notifyDataSetChanged();
    }

    public void showDeleteMember(final int position) {
        // Menu positions map to actions in onClick: 0 opens the editor, 1 shares, 2 asks to
        // confirm delete.
        String[] CLUBS = {getString(R.string.photowall_edit), getString(R.string.photowall_share), getString(R.string.photowall_delete_content)};

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.photowall_menu6));
        builder.setItems(CLUBS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    show = false;

                    PhotowallData photowallData = mPhotowallDatas.get(position);
                    ArrayList<PhotowallCommentParcelable> pCom = new ArrayList<PhotowallCommentParcelable>();
                    if (photowallData.getCommentsList() != null) {
                        for (int i = 0; i < photowallData.getCommentsList().size(); i++) {
                            PhotowallObjects.DataEntity.SocialEntity.CommentEntity commentEntity = photowallData.getCommentsList().get(i);
                            PhotowallCommentParcelable pcel = new PhotowallCommentParcelable(commentEntity.getComment_id(),
                                    commentEntity.getEgg_id(), commentEntity.getText(),
                                    commentEntity.getUpdated_at());
                            pCom.add(pcel);
                        }
                    }

                    PhotowallParcelable photowallParcelable = null;

                    // Built like the detail parcel. A row with a convert list but an empty
                    // thumbnail list leaves the parcel null.
                    if (mPhotowallDatas.get(position).getConvertEntityList() != null) {
                        if (mPhotowallDatas.get(position).getThumbnailEntityList().size() != 0) {
                             photowallParcelable = new PhotowallParcelable(photowallData.getPhotowallLocation(),
                                    photowallData.getPhotoWallId(), photowallData.getTitleName(),
                                    photowallData.getDescName(), photowallData.getThumbnailEntityList().get(photowallData.getThumbnailEntityList().size() -1).getUrl(),
                                    photowallData.getImageUrl(), photowallData.getLikes(), photowallData.getComments(),
                                    photowallData.getPostTime(), photowallData.getScreenSize(),
                                    photowallData.isMyLikes(), photowallData.isMyContent(), pCom, photowallData.getContentType(),
                                    photowallData.getConvertEntityList().get(photowallData.getConvertEntityList().size() -1).getUrl());
                        }
                    } else {
                        photowallParcelable = new PhotowallParcelable(photowallData.getPhotowallLocation(),
                                photowallData.getPhotoWallId(), photowallData.getTitleName(),
                                photowallData.getDescName(), photowallData.getDataUrl(),
                                photowallData.getImageUrl(), photowallData.getLikes(), photowallData.getComments(),
                                photowallData.getPostTime(), photowallData.getScreenSize(),
                                photowallData.isMyLikes(), photowallData.isMyContent(), pCom, photowallData.getContentType(), "");
                    }
                    Intent i = new Intent(mActivity, PhotowallEdit.class);
                    i.putExtra("photowalldata", photowallParcelable);
                    i.putExtra("position", position);

                    // PHOTOWALL_EDIT goes through the activity, like the detail screen.
                    mActivity.startActivityForResult(i, ConstantsUtil.PHOTOWALL_EDIT);

                }

                if(which == 1) {
                    // Videos are shared from the last converted URL, downloaded by ShareVideo.
                    // Images are shared from the data URL, loaded by ShareImage.
                    if (mPhotowallDatas.get(position).getContentType().equals("video")) {
                        new ShareVideo().execute(mPhotowallDatas.get(position).getConvertEntityList().get(mPhotowallDatas.get(position).getConvertEntityList().size() -1).getUrl());
                    } else {
                        new ShareImage().execute(mPhotowallDatas.get(position).getDataUrl());
                    }

                    show = false;
                }

                if (which == 2) {
                    show = false;
                    confirmDelete(position);
                }
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                show = false;
            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Yes deletes through deleteContent; any other choice or dismissal only clears show.
     */
    public void confirmDelete(int position) {
        String[] CLUBS = {getString(R.string.photowall_yes), getString(R.string.photowall_cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.photowall_confirm_delete));
        builder.setItems(CLUBS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    show = false;
                    deleteContent(position);
                } else {
                    show = false;
                }
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                show = false;
            }
        });

        builder.create();
        builder.show();
    }

    private void deleteContent(int position) {
        // The server reply goes to deleteResponse, which reloads the feed on success.
        photowallHttpService.deleteContent(deleteResponse, mPhotowallDatas.get(position).getPhotoWallId());
    }

    public void showReportMember(final int position) {
        // Has one option, which opens the report confirmation for the same row.
        String[] CLUBS = {getString(R.string.photowall_report)};

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.photowall_menu6));
        builder.setItems(CLUBS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {

                    showDialogReport(getString(R.string.photowall_report_menu1), position);
                }
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                show = false;
            }
        });

        builder.create();
        builder.show();
    }

    private void showDialogReport(String type, final int position) {
        // The builder is created only when type matches the report text, which is what
        // showReportMember passes. The post id is looked up by position when Report is pressed,
        // not when the dialog opens.
        AlertDialog.Builder builder = null;
        if (type.equalsIgnoreCase(getString(R.string.photowall_report_menu1))) {
            builder = new AlertDialog.Builder(mActivity).setMessage(type)
                    .setCancelable(true).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            show = false;
                        }
                    }).setPositiveButton("Report", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                show = false;
                                photowallHttpService.reportContent(reportResonse, mPhotowallDatas.get(position).getPhotoWallId());
                        }
                    });
        }

        builder.create().show();
    }

    /**
     * Loads the image on the background thread with Glide's blocking get, at width by width
     * pixels. Any load failure returns null, and then nothing is shared.
     */
    private class ShareImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {

            String url = params[0];


           Bitmap bitmap = null;
            try {
                bitmap = Glide .
                        with(mActivity) .
                        load(url) .
                        asBitmap() .
                        into(width, width) . // Width and height
                        get();
            }catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap result) {

            // Creates the app-named folder on external storage if needed, writes the bitmap as
            // JPEG at quality 100 to temporary_file.jpg (replacing the last share), then offers it
            // to share targets. A write failure returns before sharing.
            if (result != null) {

                // Saving image file into sdcard
                File folder = new File(Environment.getExternalStorageDirectory()
                        + File.separator + getResources().getString(R.string.app_name));
                boolean success = true;
                if (!folder.exists()) {
                    success = folder.mkdir();
                }

                if(success) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    result.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    File f = new File(Environment.getExternalStorageDirectory() + File.separator
                            + getResources().getString(R.string.app_name) + "/temporary_file.jpg");
                    FileOutputStream fo = null;
                    try {
                        f.createNewFile();
                        fo = new FileOutputStream(f);
                        fo.write(bytes.toByteArray());
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    } finally {
                        if (fo != null) {
                            try {
                                fo.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                    startActivity(Intent.createChooser(share, "Share Image"));
                }
            } else {

            }
        }
    }

    /**
     * Reads the reported content length on one connection, then downloads the body on a second
     * stream into a buffer of exactly that size. A length of -1 or any I/O failure is caught and
     * returns null. The file is written to temporary_video.mp4 in the app-named folder.
     */
    private class ShareVideo extends AsyncTask<String, Void, File> {

        @Override
        protected File doInBackground(String... params) {

            String url = params[0];

            try {

                URL u = new URL(url);
                URLConnection conn = u.openConnection();
                int contentLength = conn.getContentLength();

                DataInputStream stream = new DataInputStream(u.openStream());

                byte[] buffer = new byte[contentLength];
                stream.readFully(buffer);
                stream.close();

                File file = null;

                // Saving video file into sdcard
                File folder = new File(Environment.getExternalStorageDirectory()
                        + File.separator + getResources().getString(R.string.app_name));
                boolean success = true;
                if (!folder.exists()) {
                    success = folder.mkdir();
                }

                if(success) {
                    file = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + "/temporary_video.mp4");
                }

                DataOutputStream fos = new DataOutputStream(new FileOutputStream(file));
                fos.write(buffer);
                fos.flush();
                fos.close();

                return file;
            }catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(File result) {

            // A null result means the download or the write failed, so nothing is offered.
            if (result == null) {
                return;
            }

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("video/mp4");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(result));
            startActivity(Intent.createChooser(share, "Share Image"));

        }
    }

    /**
     * Always reports the back press as not handled.
     */
    public boolean onBackPressed() {

            return false;


    }

}
