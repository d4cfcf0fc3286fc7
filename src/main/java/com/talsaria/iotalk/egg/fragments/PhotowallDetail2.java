/*
 * Shows one photowall post as the header row of a pull-to-refresh list, followed by its comments,
 * and lets the user like, comment, resend failed comments, edit, share, delete or report the post.
 * onCreate reads the post parcel from the intent and builds the header through addFirstData or
 * addVdoData, each of which calls listComment to append comment rows whose authors are looked up
 * in the local phonebook. Pulling down fetches the post again: the handler built in setUserImage
 * parses it into photowallDatas, and refreshData replaces pw and rebuilds every row. Row 0 of
 * listCommentParcelable is the post header, so like toggles and caption edits act on index 0. On
 * back, the like state, like count, comment count and comment list go back to the caller with
 * result code 200.
 */
package com.talsaria.iotalk.egg.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.adapter.CommentAdapter;
import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.datamodels.PhotowallData;
import com.talsaria.iotalk.egg.datamodels.PhotowallObjects;
import com.talsaria.iotalk.egg.datamodels.UserProfile;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.httpservices.PhotowallHttpService;
import com.talsaria.iotalk.egg.parcels.CommentParcelable;
import com.talsaria.iotalk.egg.parcels.PhotowallCommentParcelable;
import com.talsaria.iotalk.egg.parcels.PhotowallParcelable;
import com.talsaria.iotalk.egg.utils.Utils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zalralia.library.utils.DeviceUtility;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as the adapter's CommentCallback, so taps inside rows come back here as likesPhoto,
 * resendComment, showSelect and showVdo.
 */
public class PhotowallDetail2 extends FragmentActivity implements CommentAdapter.CommentCallback {

    /**
     * Holds the header row plus one row per comment, all backed by listCommentParcelable.
     */
    PullToRefreshListView listComment;

    CommentAdapter commentAdapter;
    /**
     * Scratch slot for the row most recently built; several methods overwrite it, and listComment
     * uses a local of the same name instead.
     */
    private CommentParcelable commentParcelable;
    /**
     * Shared with commentAdapter, so every change here must be followed by notifyDataSetChanged
     * for the list to redraw.
     */
    List<CommentParcelable> listCommentParcelable;

    private ImageView profileImage;
    private TextView mTitle;

    private Button btSend;
    private EditText edtCaption;

    /**
     * Whether the current user likes the post. It starts from pw.myLikes, likesPhoto sets it to
     * the state before a tap, and likeResponse flips it when the server answers 200.
     */
    private boolean lastLikes;
    /**
     * The post being shown; refreshData replaces it with a new parcel built from fetched data.
     */
    PhotowallParcelable pw;
    /**
     * Taken from the "inputtype" extra; the value "comment" opens the keyboard on start.
     */
    private String type;
    /**
     * width is the screen width in pixels, passed to the header row and used as the square size of
     * the shared bitmap; lastPosition is the caller's row position, echoed back in result bundles.
     */
    private int width, lastPosition, countLikes, countComment;

    UserProfile userProfile;

    /**
     * Points at pw.commentList once listComment runs; comments sent from this screen are appended
     * to it and it is returned on back.
     */
    ArrayList<PhotowallCommentParcelable> pAll;

    /**
     * Posts parsed from the last refresh response; refreshData reads only the first one.
     */
    ArrayList<PhotowallData> photowallDatas;
    PhotowallHttpService photowallHttpService;
    Gson gson;
    Utils utils;
    /**
     * Optional listener; deleteContent calls it after a successful delete only when it is set.
     */
    PhotowallCallback photowallCallback;

    private AsyncHttpClient asyncHttpClient;
    /**
     * Built once in setUserImage and reused for every like and refresh request.
     */
    AsyncHttpResponseHandler likeResponse, photowallResponse;

    /**
     * Request code for the edit screen; onActivityResult matches results against it.
     */
    public static int PHOTOWALL_EDIT = 90;
    /**
     * Set true when the resend menu opens and cleared by every dialog choice and dismiss.
     */
    boolean show;

    public void setPhotowallCallback(PhotowallCallback photowallCallback) {
        this.photowallCallback = photowallCallback;
    }

    /**
     * Lets another component react when this post is deleted.
     */
    public interface PhotowallCallback {
        public void deletePhoto();
    }


    /**
     * Creating the lists here guarantees the adapter built in onCreate gets a non-null list.
     */
    public PhotowallDetail2() {
        listCommentParcelable = new ArrayList<CommentParcelable>();
        photowallDatas = new ArrayList<PhotowallData>();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // bindWidget must follow setContentView, since findViewById searches the layout inflated
        // there.
        setContentView(R.layout.photowall_detail2);
        bindWidget();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        gson = new Gson();
        utils = new Utils();

        width = size.x;
        photowallHttpService = new PhotowallHttpService();

        Intent intent = getIntent();
        // Setting the class loader lets the extras unparcel PhotowallParcelable and the comment
        // parcels it holds.
        intent.setExtrasClassLoader(PhotowallParcelable.class.getClassLoader());
        pw = intent.getParcelableExtra("photowalldata");
        // Like state is taken from the post as passed in, before any refresh.
        lastLikes = pw.myLikes;

        type = getIntent().getStringExtra("inputtype");
        mTitle.setText(getIntent().getStringExtra("photowall_name"));

        // Defaults to 0 when the caller passes no position.
        lastPosition = getIntent().getIntExtra("position", 0);

        commentAdapter = new CommentAdapter(getApplicationContext(), listCommentParcelable);
        listComment.setAdapter(commentAdapter);
        commentAdapter.setCommentCallback(this);

        // Must run before the rows are built: it loads userProfile, which listComment reads for
        // the user's own comments, and creates the handlers used by refresh and likes.
        setUserImage();

        // A case-insensitive "video" content type selects the video header row; anything else gets
        // the photo header.
        if (pw.contentType.equalsIgnoreCase("video")) {
            addVdoData();

        } else addFirstData();


        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When getNetworkConnected returns -1 the comment row is only added locally, with
                // id 0 and a time run through utils.timeConvert2, and no request is made; any
                // other value sends it through sendComment as a new comment (typeComment 0).
                if (-1 == DeviceUtility.getNetworkConnected(PhotowallDetail2.this)) {
                    int id = 0;
                    commentParcelable = new CommentParcelable(userProfile.getFirstName() + " " + userProfile.getLastName(), edtCaption.getText().toString(), utils.timeConvert2(getTime()), userProfile.getPhotoUrl(), id, 1);
                    listCommentParcelable.add(commentParcelable);

                    commentAdapter.notifyDataSetChanged();
                    // Scrolls to the last row so the new comment is visible.
                    listComment.setSelection(commentAdapter.getCount() - 1);
                    edtCaption.setText("");

                } else sendComment(edtCaption.getText().toString(), 0, 0);

            }

        });

        // Pulling down asks for the post by id; photowallResponse ends the refresh indicator on
        // both success and failure.
        listComment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                photowallHttpService.getPhotowallListById(photowallResponse, pw.photoWallId);
            }

            // Pulling up has no action.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });


        // Opened from a comment action, the screen focuses the input and shows the keyboard at
        // once.
        if (type.equalsIgnoreCase("comment")) {
            edtCaption.setFocusable(true);
            edtCaption.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edtCaption, InputMethodManager.SHOW_IMPLICIT);
        }

    }

    /**
     * Rebuilds all rows from pw with a photo header (last argument 0), resets the like and comment
     * counts from pw, and then appends the comments.
     */
    public void addFirstData() {
        listCommentParcelable.clear();

        // Likes are stored as text in the row; likeResponse parses them back with
        // Integer.parseInt, so for pw.likes 5 the header holds "5".
        commentParcelable = new CommentParcelable(pw.locationName, pw.titleName, "" + pw.likes, pw.imageUrl, pw.dataUrl, pw.postTime
                , pw.photoWallId, pw.descName, width, pw.myLikes, 0);
        listCommentParcelable.add(commentParcelable);

        commentAdapter.notifyDataSetChanged();

        countLikes = pw.likes;
        countComment = pw.comments;

        // Comments are appended after the header, which keeps the header at index 0.
        listComment();
    }

    /**
     * Same rebuild as addFirstData, but with a video header row. countLikes is reset from pw, and
     * countComment is not reset here.
     */
    public void addVdoData() {
        listCommentParcelable.clear();

        commentParcelable = new CommentParcelable(pw.locationName, pw.titleName, ""
                + pw.likes, pw.imageUrl, pw.dataUrl, pw.postTime
                , pw.photoWallId, pw.descName, width, pw.myLikes, 2, pw.contentType);

        listCommentParcelable.add(commentParcelable);
        commentAdapter.notifyDataSetChanged();

        countLikes = pw.likes;

        listComment();

    }

    /**
     * Appends one row per comment in pw.commentList and never clears the list, so callers must
     * clear it and add the header first.
     */
    public void listComment() {
        // pAll is the same list object as pw.commentList, empty or not. Comments appended to it in
        // sendComment therefore also show up in pw and in the result returned on back.
        pAll = pw.commentList;
        if (pw.commentList.size() != 0) {
            ArrayList<PhotowallCommentParcelable> p = pw.commentList;
            utils = new Utils();
            // Each author is looked up in the phonebook by egg id: with no match the row shows
            // "Unknown" and an empty image URL, and each resulting row is marked with 1, 1.
            for (int i = 0; i < p.size(); i++) {
                PhonebookData phoneBook = RealmHelper.getPhoneBookByEggId2Condition(this, p.get(i).getEggId());
                CommentParcelable commentParcelable;
                if (phoneBook == null) {
                    commentParcelable = new CommentParcelable("Unknown", p.get(i).getText(), p.get(i).getUpdatedAt(), "", 1, 1);
                } else {
                    // For the user's own comments the profile photo replaces the phonebook image.
                    if (p.get(i).getEggId().equals(Globals.getClient().getSession().getUserId()))
                        commentParcelable = new CommentParcelable((phoneBook.getName() + " " + phoneBook.getSurname()), p.get(i).getText(), p.get(i).getUpdatedAt(), userProfile.getPhotoUrl(), 1, 1);
                    else
                        commentParcelable = new CommentParcelable((phoneBook.getName() + " " + phoneBook.getSurname()), p.get(i).getText(), p.get(i).getUpdatedAt(), phoneBook.getImageUrl(), 1, 1);

                }
                listCommentParcelable.add(commentParcelable);
            }

            // The adapter is only notified here when comments were added; an empty list relies on
            // the caller's earlier notify.
            countLikes = pw.likes;
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the stored profile and shows its photo, using default_person both when the URL is null
     * and when loading fails, then builds the refresh and like handlers.
     */
    public void setUserImage() {
        userProfile = RealmHelper.getUserProfile(this);
        Glide.with(this)
                .load(userProfile.getPhotoUrl())
                .centerCrop()
                .fallback(R.drawable.default_person)
                .error(R.drawable.default_person)
                .into(profileImage);

        // Parses the refreshed post with Gson and, on status 200, turns each entry into a
        // PhotowallData before calling refreshData.
        photowallResponse = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                listComment.onRefreshComplete();

                // Cleared first so refreshData's get(0) always reads this response and not an
                // older one.
                photowallDatas.clear();
                String jsonData = new String(responseBody);
                PhotowallObjects photowallObjects = gson.fromJson(jsonData, PhotowallObjects.class);

                // Any code other than 200 leaves the rows as they are.
                if (photowallObjects.getStatus().getCode() == 200) {

                    for (int i = 0; i < photowallObjects.getData().size(); i++) {

                        PhotowallObjects.DataEntity d = photowallObjects.getData().get(i);
                        PhonebookData phoneBook = RealmHelper.getPhoneBookByEggId2Condition(PhotowallDetail2.this, photowallObjects.getData().get(i).getEgg_id());
                        PhotowallData pd = new PhotowallData();

                        // Without a phonebook match the title and image stay unset.
                        if (phoneBook != null) {
                            pd.setTitleName(phoneBook.getName() + " " + phoneBook.getSurname());
                            pd.setImageUrl(phoneBook.getImageUrl());
                        }
                        // Starts false and turns true if the session user id appears in the like
                        // list; for likes ["a", "b"] and user "b" the flag ends true.
                        pd.setMyLikes(false);

                        if (photowallObjects.getData().get(i).getSocial() != null) {
                            PhotowallObjects.DataEntity.SocialEntity socialEntity = photowallObjects.getData().get(i).getSocial();

                            List<String> likesList = socialEntity.getLike();
                            if (socialEntity.getLike() != null) {
                                for (int y = 0; y < likesList.size(); y++) {
                                    if (Globals.getClient().getSession().getUserId().equals(likesList.get(y)))
                                        pd.setMyLikes(true);
                                }
                            }

                        }

                        // The comment list is set only when non-empty, so getCommentsList can
                        // return null and refreshData checks for it.
                        if (photowallObjects.getData().get(i).getSocial() != null && photowallObjects.getData().get(i).getSocial().getComment() != null && photowallObjects.getData().get(i).getSocial().getComment().size() != 0)
                            pd.setCommentsList((photowallObjects.getData().get(i).getSocial().getComment()));

                        // Marks the user's own post, which showSelect uses to choose the owner
                        // menu over the report prompt.
                        if (photowallObjects.getData().get(i).getEgg_id().equals(Globals.getClient().getSession().getUserId()))
                            pd.setMyContent(true);

                        // The post id comes from the nested _id object.
                        pd.setPhotoWallId(photowallObjects.getData().get(i).get_id().get$id());
                        pd.setLikes(photowallObjects.getData().get(i).getCount_like());
                        pd.setComments(photowallObjects.getData().get(i).getCount_comment());

                        pd.setDataUrl(d.getUrl());
                        pd.setPostTime(d.getCreated_at());
                        pd.setScreenSize(width);
                        pd.setDescName(photowallObjects.getData().get(i).getCaption());

                        photowallDatas.add(pd);


                    }
                    // Only the first parsed entry is shown.
                    refreshData();

                }
            }

            // Failure only stops the refresh indicator.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                listComment.onRefreshComplete();
            }
        };


        // On status 200, toggles the header's like state in the direction given by lastLikes,
        // which likesPhoto set to the state before the tap; on 204 it shows the server's error
        // message.
        likeResponse = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonData = new String(responseBody);

                try {

                    JSONObject jsonObject = new JSONObject(jsonData);

                    if (jsonObject.getJSONObject("status").getInt("code") == 200) {


                        // Example: lastLikes true with header likes "5" becomes "4", my-like false
                        // and lastLikes false; the other branch turns "5" into "6".
                        if (lastLikes) {

                            CommentParcelable c = listCommentParcelable.get(0);
                            int count = Integer.parseInt(c.getTopLikes());

                            count--;
                            lastLikes = false;

                            c.setTopMyLike(false);
                            c.setTopLikes(count + "");
                            countLikes = count;

                            // Writing the same object back keeps index 0 as the header.
                            listCommentParcelable.set(0, c);

                        } else {


                            CommentParcelable c = listCommentParcelable.get(0);
                            int count = Integer.parseInt(c.getTopLikes());

                            count++;
                            lastLikes = true;
                            c.setTopMyLike(true);
                            c.setTopLikes(count + "");

                            countLikes = count;
                            listCommentParcelable.set(0, c);

                        }

                        // Redraw after either branch, using the new count also stored in
                        // countLikes for the back result.
                        commentAdapter.notifyDataSetChanged();


                    } else if (jsonObject.getJSONObject("status").getInt("code") == 204) {
                        Toast.makeText(PhotowallDetail2.this, jsonObject.getJSONObject("error").getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            // A failed request changes nothing on screen, and lastLikes keeps the value likesPhoto
            // gave it.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {


            }
        };
    }

    /**
     * Rebuilds pw from the first fetched post and redraws through addFirstData or addVdoData. Fetched comment
     * entities are converted to the parcel type that listComment reads.
     */
    public void refreshData() {

        // Requires at least one fetched entry; photowallResponse calls this only after filling
        // photowallDatas on status 200.
        PhotowallData photowallData = photowallDatas.get(0);
        ArrayList<PhotowallCommentParcelable> pCom = new ArrayList<PhotowallCommentParcelable>();

        if (photowallData.getCommentsList() != null) {
            for (int i = 0; i < photowallData.getCommentsList().size(); i++) {
                PhotowallObjects.DataEntity.SocialEntity.CommentEntity commentEntity = photowallData.getCommentsList().get(i);
                // Each fetched comment becomes a parcel of comment id, egg id, text and updated
                // time, the shape listComment reads.
                PhotowallCommentParcelable pcel = new PhotowallCommentParcelable(commentEntity.getComment_id(),
                        commentEntity.getEgg_id(),
                        commentEntity.getText(),
                        commentEntity.getUpdated_at());

                pCom.add(pcel);
            }
        }


        // dataUrl, contentType and videoUrl carry over from the previous pw; every other field
        // comes from the fetched entry.
        PhotowallParcelable photowallParcelable = new PhotowallParcelable("",
                photowallData.getPhotoWallId(),
                photowallData.getTitleName(),
                photowallData.getDescName(),
                pw.dataUrl,
                photowallData.getImageUrl(),
                photowallData.getLikes(),
                photowallData.getComments(),
                photowallData.getPostTime(),
                photowallData.getScreenSize(),
                photowallData.isMyLikes(), photowallData.isMyContent(), pCom, pw.contentType, pw.videoUrl);
        // addFirstData and addVdoData reset countLikes again from the new pw.
        countLikes = photowallData.getLikes();

        // pw is replaced before the rebuild so addFirstData or addVdoData and listComment read the
        // fresh data; pAll then points at the new comment list.
        pw = photowallParcelable;
        // The null check guards contentType, which comes from the previous pw.
        if (pw.contentType != null && pw.contentType.equalsIgnoreCase("video")) {
            addVdoData();
        } else addFirstData();

    }

    /**
     * Posts the API key, app id, user id and post id to the report endpoint and shows a toast for
     * success, for a 204 error message or for failure.
     */
    private void reportContent(int position) {
        String app_name = IOTalkConstants.URL_PHOTOWALL_ID;
        RequestParams requestParams = new RequestParams();
        requestParams.add("apiKey", IOTalkConstants.URL_PHOTOWALL_KEY);
        requestParams.add("app_id", app_name);
        requestParams.add("egg_id", Globals.getClient().getSession().getUserId());
        requestParams.add("id", pw.photoWallId);

        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHOTOWALL_REPORT;

        // Each call creates its own client and replaces asyncHttpClient.
        asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonData = new String(responseBody);

                try {

                    JSONObject jsonObject = new JSONObject(jsonData);

                    if (jsonObject.getJSONObject("status").getInt("code") == 200) {
                        Toast.makeText(getApplicationContext(), getString(R.string.photowall_report_success), Toast.LENGTH_SHORT).show();

                    } else if (jsonObject.getJSONObject("status").getInt("code") == 204) {
                        Toast.makeText(getApplicationContext(), jsonObject.getJSONObject("error").getString("msg"), Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getApplicationContext(), getString(R.string.photowall_report_unsuccess), Toast.LENGTH_SHORT).show();

            }
        });
        // The keyboard is hidden as soon as the request is queued, without waiting for the answer.
        hideKeyboard();
    }

    /**
     * Loads the post image in the background and then offers it to any app that accepts a JPEG
     * share.
     */
    public void shareFacebook() {

        ShareFBTask Task = new ShareFBTask();
        Task.execute(pw.dataUrl);

    }

    /**
     * Downloads the image off the main thread and writes it to a file for the share intent.
     */
    private class ShareFBTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            try {
                // Glide's get() blocks until the bitmap is ready, which is why this runs in
                // doInBackground; the target is a width by width square.
                bitmap = Glide.with(PhotowallDetail2.this)
                        .load(pw.dataUrl)
                        .asBitmap()
                        .into(width, width)
                        .get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns null on any load error, and onPostExecute then does nothing.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // this will perform UI operations after asyncOperation
            if (result != null) {

                // The folder, named after the app name string in external storage, is created when
                // missing, and sharing stops if creating it fails.
                File folder = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name));
                boolean success = true;
                if (!folder.exists()) {
                    success = folder.mkdir();
                }
                if (success) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // Compresses at JPEG quality 100 into memory before writing to disk.
                    result.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    // The same file name is used on every share, so each share overwrites the
                    // previous image.
                    File f = new File(Environment.getExternalStorageDirectory()
                            + File.separator + getResources().getString(R.string.app_name) + "/temporary_file.jpg");
                    try {
                        f.createNewFile();
                        FileOutputStream fo = new FileOutputStream(f);
                        fo.write(bytes.toByteArray());
                        fo.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If writing fails the chooser is not shown.
                        return;
                    }
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                    startActivity(Intent.createChooser(share, "Share Image"));
                }
            }
        }

    }

    /**
     * Sends a DELETE for this post; on status 200 it returns result code 200 with the position and
     * backpress false, notifies the callback if set and closes the screen.
     */
    private void deleteContent(int position) {
        String app_name = IOTalkConstants.URL_PHOTOWALL_ID;
        RequestParams requestParams = new RequestParams();
        requestParams.add("apiKey", IOTalkConstants.URL_PHOTOWALL_KEY);
        requestParams.add("app_id", app_name);
        requestParams.add("egg_id", Globals.getClient().getSession().getUserId());
        requestParams.add("id", pw.photoWallId);

        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHOTOWALL_DELETE;

        asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.delete(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonData = new String(responseBody);

                try {

                    JSONObject jsonObject = new JSONObject(jsonData);

                    if (jsonObject.getJSONObject("status").getInt("code") == 200) {

                        Bundle b = new Bundle();
                        // backpress false lets the caller tell a delete from a normal back press,
                        // which sends true.
                        b.putInt("position", lastPosition);
                        b.putBoolean("backpress", false);
                        Intent returnIntent = new Intent();
                        returnIntent.putExtras(b);
                        setResult(200, returnIntent);

                        if (photowallCallback != null) {
                            photowallCallback.deletePhoto();
                        }
                        finish();

                    } else if (jsonObject.getJSONObject("status").getInt("code") == 204) {
                        Toast.makeText(getApplicationContext(), jsonObject.getJSONObject("error").getString("msg"), Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();

            }
        });
        hideKeyboard();
    }

    /**
     * Posts a comment; typeComment 1 resends the existing row at position, any other value adds a
     * new row. On failure a new comment is still added as a row marked 0 so it can be resent
     * later.
     */
    private void sendComment(final String comment, final int typeComment, final int position) {
        String app_name = IOTalkConstants.URL_PHOTOWALL_ID;
        RequestParams requestParams = new RequestParams();
        requestParams.add("apiKey", IOTalkConstants.URL_PHOTOWALL_KEY);
        requestParams.add("app_id", app_name);
        requestParams.add("egg_id", Globals.getClient().getSession().getUserId());
        requestParams.add("id", pw.photoWallId);
        requestParams.add("comment", comment);

        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHOTOWALL_COMMENT_ADD;

        asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonData = new String(responseBody);

                try {

                    JSONObject jsonObject = new JSONObject(jsonData);

                    if (jsonObject.getJSONObject("status").getInt("code") == 200) {

                        // A resent row is already in the list, so it is updated in place and not
                        // added again.
                        if (typeComment == 1) {

                            // A resent row is marked complete and stamped with the local time. Its
                            // text is left as it was, and it joins the comments returned on back.
                            listCommentParcelable.get(position).setComplete(1);
                            String getTime = getTime();
                            listCommentParcelable.get(position).setUpdatedAt(getTime);
                            // The local time string fills both the id and the updated-at fields of
                            // the parcel.
                            pAll.add(new PhotowallCommentParcelable(getTime, Globals.getClient().getSession().getUserId(), comment, getTime));
                            commentAdapter.notifyDataSetChanged();

                        } else {
                            String getTime = getTime();

                            // The new row gets the raw getTime() string, while locally added and
                            // failed rows go through utils.timeConvert2.
                            commentParcelable = new CommentParcelable((userProfile.getFirstName() + " " + userProfile.getLastName()), comment, getTime(), userProfile.getPhotoUrl(), 1, 1);
                            listCommentParcelable.add(commentParcelable);

                            commentAdapter.notifyDataSetChanged();
                            listComment.setSelection(commentAdapter.getCount() - 1);


                            PhotowallCommentParcelable c = new PhotowallCommentParcelable(getTime,
                                    Globals.getClient().getSession().getUserId(),
                                    comment, getTime);
                            // Appending to pAll also appends to pw.commentList, so the comment is
                            // returned on back.
                            pAll.add(c);

                        }

                    } else if (jsonObject.getJSONObject("status").getInt("code") == 204) {
                        Toast.makeText(getApplicationContext(), jsonObject.getJSONObject("error").getString("msg"), Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                // A failed resend leaves its row as it was, so it is not duplicated.
                if (typeComment != 1) {
                    // The value 0 marks the row as unsent, which is what the resend menu acts on.
                    commentParcelable = new CommentParcelable(userProfile.getFirstName() + " " + userProfile.getLastName(), comment, utils.timeConvert2(getTime()), userProfile.getPhotoUrl(), 0, 1);
                    listCommentParcelable.add(commentParcelable);
                    commentAdapter.notifyDataSetChanged();
                    listComment.setSelection(commentAdapter.getCount() - 1);
                }
            }
        });
        // Cleared as soon as the request is queued; the text lives on only in the handler through
        // comment.
        edtCaption.setText("");
        hideKeyboard();

    }

    /*
    * bind the widget
    * */
    private void bindWidget() {
        // Finds each widget in the layout set by setContentView.
        mTitle = (TextView) findViewById(R.id.tv_nav_title);
        listComment = (PullToRefreshListView) findViewById(R.id.comment_listview);
        profileImage = (ImageView) findViewById(R.id.iv_profile);
        btSend = (Button) findViewById(R.id.bt_send);
        edtCaption = (EditText) findViewById(R.id.edt_caption);

    }

    /**
     * Formats the current local time as "yyyy-MM-dd HH:mm:ss" with a 24-hour clock; a new
     * formatter is created on every call.
     */
    private String getTime(){
        Date dNow = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return ft.format(dNow);
    }

    /**
     * Hides the keyboard using the focused view's window token, and does nothing when no view has
     * focus.
     */
    private void hideKeyboard() {

        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }


    /**
     * Stores the state before the tap so likeResponse knows whether to add or remove a like when
     * the server answers.
     */
    @Override
    public void likesPhoto(String photowallId, int position, boolean lastLike) {
        lastLikes = lastLike;
        photowallHttpService.likesPhoto(likeResponse, photowallId, position, lastLike);
    }

    /**
     * Opens the resend or delete menu for the tapped row.
     */
    @Override
    public void resendComment(int position) {
        show = true;
        showChoice(position);
    }

    /**
     * The owner gets the edit, share and delete menu; anyone else gets the report prompt.
     */
    @Override
    public void showSelect(int position) {

        if (pw.myContent == true) showDeleteMember(position);
        else confirmReport(position);
    }


    /**
     * Asks before deleting: choice 0 calls deleteContent, the other closes; every path clears
     * show.
     */
    public void confirmDelete(final int position) {
        // setup the alert builder
        final String items[] = { getString(R.string.photowall_yes) , getString(R.string.photowall_cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.photowall_confirm_delete));
        builder.setItems(items, new DialogInterface.OnClickListener() {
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

    /**
     * Asks before reporting: choice 0 calls reportContent, the other closes; every path clears
     * show.
     */
    public void confirmReport(final int position) {
        // setup the alert builder
        final String items[] = { getString(R.string.photowall_yes) , getString(R.string.photowall_cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.photowall_confirm_report));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    show = false;
                    reportContent(position);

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

    /**
     * Choice 0 resends the row's caption as typeComment 1; choice 1 removes the row only locally,
     * with no request to the server.
     */
    public void showChoice(final int position) {
        // setup the alert builder
        final String items[] = { getString(R.string.photowall_resend) , getString(R.string.photowall_delete)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.photowall_menu));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    show = false;
                    CommentParcelable commentParcelable = listCommentParcelable.get(position);
                    sendComment(commentParcelable.getCaption(), 1, position);

                } else {
                    // Removing a row shifts every later row up by one position.
                    listCommentParcelable.remove(position);
                    commentAdapter.notifyDataSetChanged();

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

    /**
     * Offers a single report item that calls reportContent with no confirmation step.
     */
    public void showReportMember(final int position) {
        // setup the alert builder
        final String items[] = {getString(R.string.photowall_report)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.photowall_menu));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    show = false;
                    reportContent(position);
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
     * Item 0 opens PhotowallEdit for a result, item 1 shares the image, item 2 asks to confirm the
     * delete; the separate ifs act like a switch, since which holds one value.
     */
    public void showDeleteMember(final int position) {
        // setup the alert builder
        final String items[] = {getString(R.string.photowall_edit),  getString(R.string.photowall_share), getString(R.string.photowall_delete_content)};
        AlertDialog.Builder builder = new AlertDialog.Builder(PhotowallDetail2.this);
        builder.setTitle(getString(R.string.photowall_menu));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    show = false;
                    Intent i = new Intent(PhotowallDetail2.this, PhotowallEdit.class);
                    i.putExtra("photowalldata", pw);
                    startActivityForResult(i, PHOTOWALL_EDIT);
                }if (which == 1) {
                    show = false;
                    shareFacebook();
                }if (which == 2) {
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
     * After a successful edit only the header row's caption changes; pw keeps its previous
     * description.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTOWALL_EDIT && resultCode == RESULT_OK) {

            CommentParcelable c = listCommentParcelable.get(0);
            c.setTopCaption(data.getStringExtra("caption"));

            listCommentParcelable.set(0, c);
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the screen's state to the caller with result code 200 and closes it directly,
     * without calling the superclass method.
     */
    @Override
    public void onBackPressed() {
        try {
            Bundle b = new Bundle();

            b.putBoolean("lastLikes", lastLikes);
            b.putInt("position", lastPosition);
            b.putInt("countLikes", countLikes);
            // One is subtracted for the header row, so a header plus three comment rows gives 3;
            // failed and locally added rows are counted too.
            b.putInt("countComment", listCommentParcelable.size() - 1);
            // pAll is null only if listComment never ran.
            if (pAll != null) b.putParcelableArrayList("commentList", pAll);

            b.putBoolean("backpress", true);
            Intent returnIntent = new Intent();
            returnIntent.putExtras(b);
            setResult(200, returnIntent);

            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens pw.videoUrl in any app that can play "video/mp4".
     */
    @Override
    public void showVdo() {
        Uri uri = Uri.parse(pw.videoUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setDataAndType(uri, "video/mp4");
        startActivity(intent);
    }


}
