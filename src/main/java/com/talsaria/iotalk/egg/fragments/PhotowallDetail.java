/*
 * Shows one photowall post passed in as the "photowalldata" extra and lets the user comment on it.
 * onCreate binds the views first, since every view field is null until bindWidget runs. It then
 * fills the screen from that parcel: both images through Glide, the text fields, the converted
 * post time, the like count and the like icon. The send button posts the trimmed comment together
 * with the post id. The input box is cleared as soon as the request is queued, and the failure
 * handler puts the text back if the box is still empty.
 */
package com.talsaria.iotalk.egg.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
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
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.parcels.CommentParcelable;
import com.talsaria.iotalk.egg.parcels.PhotowallCommentParcelable;
import com.talsaria.iotalk.egg.parcels.PhotowallParcelable;
import com.talsaria.iotalk.egg.utils.Utils;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PhotowallDetail extends FragmentActivity {
    ImageView ivBig, ivThumb, ivLike;
    TextView tvTitle, tvCaption, tvTime, tvLike;
    EditText edtCaption;
    Button btSend;
    /**
     * The parcel read in onCreate; every value shown on this screen comes from it.
     */
    PhotowallParcelable pw;
    /**
     * Copied from pw.photoWallId and sent as the "id" form field when a comment is posted.
     */
    String photoId;
    AsyncHttpClient asyncHttpClient;
    PhotowallCommentParcelable comments;
    CommentAdapter commentAdapter;
    View vvComment;
    List<CommentParcelable> listCommentParcelable = new ArrayList<>();
    ListView listComment;
    private ViewGroup mLinearLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photowall_detail);
        bindWidget();

        // The activity needs this extra: without it pw is null and the next line throws.
        pw = getIntent().getParcelableExtra("photowalldata");
        photoId = pw.photoWallId;
        Glide.with(this).load(pw.dataUrl).into(ivBig);

        // Makes the main image a square of pw.screenSize pixels per side; for example, 1080 gives
        // 1080x1080.
        ivBig.getLayoutParams().width = pw.screenSize;
        ivBig.getLayoutParams().height = pw.screenSize;
        tvTitle.setText(pw.titleName);
        tvCaption.setText(pw.descName);

        Utils utils = new Utils();
        tvTime.setText(utils.timeConvert2(pw.postTime));

        Glide.with(this).load(pw.imageUrl).into(ivThumb);
        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendComment();
            }
        });

        // Puts the like count, turned into a string, into the format resource; for example, likes
        // 12 fills its placeholder with "12".
        String getLikes = String.format(getResources().getString(R.string.pw_detail_like), pw.likes + "");
        tvLike.setText(getLikes);
        // When myLikes is true the photowall_unlike drawable is shown; otherwise the
        // photowall_like drawable is shown.
        if(pw.myLikes) {
            // Context.getDrawable exists only from API 21, so older versions go through
            // Resources.getDrawable.
            if (Build.VERSION.SDK_INT >= 21) {
                ivLike.setImageDrawable(getDrawable(R.drawable.photowall_unlike));
            } else {
                ivLike.setImageDrawable(getResources().getDrawable(R.drawable.photowall_unlike));
            }
        }else{
            if (Build.VERSION.SDK_INT >= 21) {
                ivLike.setImageDrawable(getDrawable(R.drawable.photowall_like));
            } else {
                ivLike.setImageDrawable(getResources().getDrawable(R.drawable.photowall_like));
            }
        }
        // The adapter gets listCommentParcelable, which is still empty at this point, and uses the
        // application context.
        commentAdapter = new CommentAdapter(getApplicationContext(), listCommentParcelable);
        listComment.setAdapter(commentAdapter);
        listComment();

    }

    /**
     * pw.commentList must be non-null. When it has no entries, vvComment is set to GONE so it
     * takes no layout space.
     */
    public void listComment(){
        if(pw.commentList.size()!= 0){
            List<PhotowallCommentParcelable>  p = pw.commentList;
            Utils utils = new Utils();
            for(int i = 0 ; i < p.size() ; i++){

            }
        }else{
            vvComment.setVisibility(View.GONE);

        }

    }

    /**
     * Builds the form fields (API key, app id, the session user id, the post id and the comment)
     * and posts them to the comment-add endpoint without blocking the UI thread.
     */
    private void sendComment() {
        RequestParams requestParams = new RequestParams();
        requestParams.add("apiKey", IOTalkConstants.URL_PHOTOWALL_KEY);
        requestParams.add("app_id", IOTalkConstants.URL_PHOTOWALL_ID);
        requestParams.add("egg_id", Globals.getClient().getSession().getUserId());
        requestParams.add("id", photoId);
        // Trimmed, so "  hi " is sent as "hi". It is final so the failure callback can put it back
        // into the box.
        final String comment = edtCaption.getText().toString().trim();
        requestParams.add("comment", comment);
        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHOTOWALL_COMMENT_ADD;
        asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonData = new String(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // no body arrives when the connection itself fails
                if (responseBody != null) {
                    String jsonData = new String(responseBody);
                }
                // The text is restored only if the user has not typed something new since the box
                // was cleared.
                if (edtCaption.getText().length() == 0) {
                    edtCaption.setText(comment);
                }
                Toast.makeText(PhotowallDetail.this, "Comment could not be sent", Toast.LENGTH_SHORT).show();
            }

        });
        // This runs right after the post is queued and before any response arrives, so the box is
        // emptied early; the failure handler relies on this when it restores the text.
        edtCaption.setText("");
        hideKeyboard();
    }

    /**
     * Must run after setContentView, because findViewById looks up the layout that is already
     * inflated.
     */
    public void bindWidget() {
        ivBig = (ImageView) findViewById(R.id.ivBig);
        ivThumb = (ImageView) findViewById(R.id.ivThumb);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvCaption = (TextView) findViewById(R.id.tvCaption);
        tvTime = (TextView) findViewById(R.id.tvTime);

        edtCaption = (EditText) findViewById(R.id.edt_caption);
        btSend = (Button) findViewById(R.id.bt_send);

        vvComment = findViewById(R.id.vv2);
        tvLike = (TextView) findViewById(R.id.tvLikes);
        ivLike = (ImageView) findViewById(R.id.ivLikes);

        listComment = (ListView) findViewById(R.id.comment_listview);

    }

    /**
     * Uses the focused view's window token to close the soft keyboard, and does nothing when no
     * view has focus.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
