/*
 * Activity that shows one photowall item passed in the launching intent and lets the user rewrite
 * its caption. onCreate binds the views, builds the server-reply handler, reads the item and its
 * list position, loads the picture with Glide and makes the save button send the new caption
 * through PhotowallHttpService.updateCaption. When the reply's JSON status code is 200, the
 * handler returns the original position and the caption to the caller as an OK result and closes
 * the screen. handler() must run before the button can be pressed, because the click passes the
 * editResponseHandler field as it stands at that moment.
 */
package com.talsaria.iotalk.egg.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.adapter.CommentAdapter;
import com.talsaria.iotalk.egg.datamodels.UserProfile;
import com.talsaria.iotalk.egg.httpservices.PhotowallHttpService;
import com.talsaria.iotalk.egg.parcels.CommentParcelable;
import com.talsaria.iotalk.egg.parcels.PhotowallParcelable;
import com.talsaria.iotalk.egg.utils.Utils;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Photowall Edit
 * <p>
 * Shows a photowall image or video and lets the user edit its caption.
 */
public class PhotowallEdit extends FragmentActivity {
    ImageView ivMain, ivVdo;

    EditText edtCaption;
    Button btShare;
    private TextView tvTitle, tvLocation;

    PhotowallParcelable pw;

    private ImageView profileImage;
    CommentAdapter commentAdapter;

    Utils utils;

    boolean show;
    private int width;

    AsyncHttpClient asyncHttpClient;
    AsyncHttpResponseHandler editResponseHandler;
    ListView listComment;
    CommentParcelable commentParcelable;

    PhotowallHttpService photowallHttpService;

    UserProfile userProfile;
    private String lastText;
    private int lastPosition;

    List<CommentParcelable> listCommentParcelable = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photowall_dialog2);
        // Must come before the title, button text and every later view access, since these fields
        // stay null until findViewById assigns them.
        bindWidget();
        tvTitle.setText(R.string.photowall_edit_title);
        btShare.setText(R.string.photowall_edit_save);


        // Builds editResponseHandler before the save listener exists; the listener reads the field
        // only when clicked.
        handler();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        utils = new Utils();
        width = size.x;


        // The "photowalldata" extra is required, as pw is dereferenced right below.
        pw = getIntent().getParcelableExtra("photowalldata");
        // A null location name leaves tvLocation as the layout set it, an empty one hides it, and
        // any other value is shown.
        if (pw.locationName != null) {
            if (!pw.locationName.equals("")) {
                tvLocation.setText(pw.locationName);
            } else {
                tvLocation.setVisibility(View.GONE);
            }
        }
        // Defaults to 0 when the caller sent no "position"; the value is only echoed back in the
        // result so the caller knows which item changed.
        lastPosition = getIntent().getIntExtra("position", 0);

        // An empty videoUrl hides the ivVdo overlay and leaves the image without a click action;
        // otherwise tapping the image hands the URL to an external viewer.
        if (pw.videoUrl.equals("")) {
            ivVdo.setVisibility(View.GONE);
        } else {
            ivMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(pw.videoUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Giving the MIME type lets the system offer apps that play video rather than
                    // any app for the URL's scheme.
                    intent.setDataAndType(uri, "video/mp4");
                    startActivity(intent);

                }
            });
        }
        ivMain.setVisibility(View.VISIBLE);

        photowallHttpService = new PhotowallHttpService();

        Glide.with(this).load(pw.dataUrl).into(ivMain);
        // The image is made square, with a side of pw.screenSize pixels taken from the incoming
        // item.
        ivMain.getLayoutParams().width = pw.screenSize;
        ivMain.getLayoutParams().height = pw.screenSize;
        // Prefills the editor with the current caption so the user edits it rather than retyping
        // it.
        edtCaption.setText(pw.descName);

        btShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // The caption is read here and read again in the success handler, so anything
                // typed while the request is pending ends up in the result but not on the server.
                photowallHttpService.updateCaption(editResponseHandler, edtCaption.getText().toString(), pw.photoWallId);

            }
        });
    }

    /**
     * Creates the response handler for the caption update; it is kept in a field so the save
     * button can pass the same instance to each request.
     */
    public void handler() {

        editResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform's default charset before JSON parsing.
                String jsonData = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    JSONObject jsonObjectStatus = jsonObject.getJSONObject("status");
                    final int code = jsonObjectStatus.getInt("code");
                    // Success is judged only by status.code in the JSON body, not by the HTTP
                    // status; any other code leaves the screen open.
                    if (code == 200) {
                        // The result carries the position the caller supplied and the caption so
                        // the caller can update its own copy without reloading.
                        Intent resultData = new Intent();
                        resultData.putExtra("position", lastPosition);
                        resultData.putExtra("caption",edtCaption.getText().toString());
                        setResult(RESULT_OK, resultData);
                        finish();
                    }
                } catch (Exception e) {
                    // A body that is not JSON or lacks status.code lands here, is logged, and the
                    // screen stays open.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        };


    }

    private void bindWidget() {
        ivMain = (ImageView) findViewById(R.id.ivMain);
        edtCaption = (EditText) findViewById(R.id.edt_caption);
        btShare = (Button) findViewById(R.id.bt_shares);
        ivVdo = (ImageView) findViewById(R.id.ivVdo);
        tvTitle = (TextView) findViewById(R.id.tv_nav_title);
        tvLocation = (TextView) findViewById(R.id.tv_select_location);
    }

    private String getTime() {
        Date dNow = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return ft.format(dNow);
    }

    /**
     * Closes the soft keyboard via the focused view's window token; with no focused view there is
     * no token, so nothing is done.
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
