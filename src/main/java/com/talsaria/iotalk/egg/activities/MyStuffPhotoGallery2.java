/*
 * Shows a photowall list passed in through the intent in a ViewPager, starting at the page index
 * also passed in, and lets the user delete items from it. confirmDelete opens a yes/cancel dialog
 * and, on yes, deleteContent sends a DELETE request for that item. On a 200 status it removes the
 * item locally, rewrites the "n of m" title and moves the pager. loadData requests further entries
 * for the session user at an offset advanced by 28 per call and appends them to the same list. The
 * isLoading and show flags guard these asynchronous steps.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.datamodels.PhotowallObjects;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.httpservices.PhotowallHttpService;
import com.talsaria.iotalk.egg.parcels.PhotowallParcelable;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyStuffPhotoGallery2 extends FragmentActivity {

    ViewPager viewPager;
    AsyncHttpClient asyncHttpClient;
    Button btRight;
    TextView tvTitle;
    AsyncHttpResponseHandler photoResponse;
    PhotowallHttpService photowallHttpService;
    Gson gson;
    /**
     * Set just before a page request is sent and cleared in both callbacks, so a response is only
     * applied while a request is marked in flight.
     */
    boolean isLoading;
    /**
     * totalPage is the size of the list from the intent; page is the starting index from the
     * intent, 0 when absent.
     */
    int totalPage, page;
    /**
     * Raised by 28 before each request, so the first loadData call asks for offset 28, the next
     * for 56.
     */
    int offset = 0;
    /**
     * Set when the server answers a page request with status 204.
     */
    boolean isFinalLoading = false;

    private int currentPosition;

    public ArrayList<PhotowallParcelable> photowallParcelables = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mystuff_gallery);

        gson = new Gson();
        // The caller must put the list under "mystuffData"; its size is read on the next line.
        photowallParcelables = getIntent().getParcelableArrayListExtra("mystuffData");

        totalPage = photowallParcelables.size();
        page = getIntent().getIntExtra("page", 0);
        // onResume moves the pager to this index.
        currentPosition = page;

        bindWidget();
    }

    public void bindWidget() {
        viewPager = (ViewPager) findViewById(R.id.photo_pager);
        tvTitle = (TextView) findViewById(R.id.tv_nav_title);

        btRight = (Button) findViewById(R.id.bt_choose);
    }

    public void loadData() {
        photowallHttpService = new PhotowallHttpService();
        photoResponse = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A response arriving after isLoading was cleared is ignored.
                if (isLoading) {
                    String jsonData = new String(responseBody);
                    PhotowallObjects photowallObjects = gson.fromJson(jsonData, PhotowallObjects.class);

                    // This is the status code inside the JSON body, not the HTTP status.
                    if (photowallObjects.getStatus().getCode() == 200) {

                        for (int i = 0; i < photowallObjects.getData().size(); i++) {

                            PhotowallObjects.DataEntity d = photowallObjects.getData().get(i);

                            RealmHelper.getPhoneBookByEggId2Condition(getApplicationContext(), photowallObjects.getData().get(i).getEgg_id());
                            // Only the location name, id, url and content type come from the
                            // response; every other field is filled with empty, zero, false or
                            // null values.
                            PhotowallParcelable p = new PhotowallParcelable(
                                    photowallObjects.getData().get(i).getLocation().getName(),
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
                                    ""
                            );
                            photowallParcelables.add(p);
                        }
                    } else if (photowallObjects.getStatus().getCode() == 204) {
                        isFinalLoading = true;
                    }


                }
                // Cleared whether or not the body was applied, so the next request can start.
                isLoading = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                isLoading = false;
            }
        };

        offset = offset + 28;
        String roamingEggId = Globals.getClient().getSession().getUserId();
        isLoading = true;
        photowallHttpService.getPhotowallListByEggId(photoResponse, roamingEggId, offset, "");
    }

    /**
     * Deletes the item at position on the server and, once the body reports 200, from the local
     * list, keeping the title and pager in step.
     */
    private void deleteContent(final int position) {

        RequestParams params = new RequestParams();
        params.add("apiKey", IOTalkConstants.URL_PHOTOWALL_KEY);
        params.add("app_id", IOTalkConstants.URL_PHOTOWALL_ID);
        params.add("egg_id", Globals.getClient().getSession().getUserId());
        // position must still be a valid index in the list when this runs, or get throws before
        // any request is sent.
        params.add("id", photowallParcelables.get(position).photoWallId);

        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHOTOWALL_DELETE;
        asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.delete(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonData = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);

                    if (jsonObject.getJSONObject("status").getInt("code") == 200) {

                        // position is the index captured when the dialog was opened, so the list
                        // must not have shifted since then.
                        photowallParcelables.remove(position);

                        // The item that moves into the deleted slot is shown, or the new last item
                        // when the last one was deleted. Deleting index 3 of 10 shows "4 of 9".
                        if (position > 0) {
                            // Here min(2, size) equals min(position + 1, size), so this branch
                            // gives the same text as the general one.
                            if (position == 1) {
                                tvTitle.setText(Math.min(2, photowallParcelables.size()) + " of " + photowallParcelables.size());
                            } else {
                                tvTitle.setText(Math.min(position + 1, photowallParcelables.size()) + " of " + photowallParcelables.size());
                            }
                        } else {
                            // Deleting the first item shows "1 of n", and "1 of 0" when the list
                            // becomes empty.
                            tvTitle.setText("1 of " + photowallParcelables.size());
                        }

                        // Skipped when the list is empty, leaving the pager as it is.
                        if (photowallParcelables.size() != 0)
                            viewPager.setCurrentItem(position, false);
                    } else if (jsonObject.getJSONObject("status").getInt("code") == 204) {
                        // A 204 shows the message from the body's "error" object and leaves the
                        // list unchanged.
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
    }

    /**
     * True while the delete dialog is open, so repeated taps don't stack dialogs.
     */
    boolean show = false;

    /**
     * Shows the yes/cancel dialog for the item at position, unless one is already open.
     */
    public void confirmDelete(final int position) {

        if (!show) {
            String[] options = {getString(R.string.photowall_yes), getString(R.string.photowall_cancel)};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.photowall_confirm_delete));
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // i is the index into options: 0 is yes, 1 is cancel.
                    if (i == 0) {
                        show = false;
                        deleteContent(position);
                    } else {
                        show = false;
                    }
                }
            });
            // Also resets the flag when the dialog is closed by back or an outside tap.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    show = false;
                }
            });
            builder.create();
            // Set before showing so a second call while the dialog is open does nothing.
            show = true;
            builder.show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // currentPosition is only set in onCreate, so each resume returns the pager to the
        // starting page.
        viewPager.setCurrentItem(currentPosition);
    }
}
