/*
 * Fetches the session user's photo-wall entries over HTTP and turns each one into a PhotowallData
 * for MyStuffPhotoView. initView records the screen width, creates the view and Gson, then calls
 * loadData, which sends the request with the session user id, 0 and "photo". When the response
 * status code is 200, each entry gets the poster's name and image from the local phonebook lookup.
 * It also gets whether the session user is in its like list, its comments, and whether the session
 * user posted it. The collected list then goes to the view, and failure responses change nothing.
 */
package com.talsaria.iotalk.egg.controllers;

import android.graphics.Point;
import android.view.Display;
import android.view.View;

import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.datamodels.PhotowallData;
import com.talsaria.iotalk.egg.datamodels.PhotowallObjects;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.httpservices.PhotowallHttpService;
import com.talsaria.iotalk.egg.views.MyStuffPhotoView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import net.zalralia.library.ASCoreActivity;
import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreFragmentActivity;

import org.apache.http.Header;

public class MyStuffPhotoController extends ASCoreController {
    MyStuffPhotoView myStuffPhotoView;
    Gson gson;
    PhotowallHttpService photowallHttpService;
    AsyncHttpResponseHandler photoResponse;
    /**
     * loadData only ever appends to this list, so entries from every successful response stay in
     * it.
     */
    ArrayList<PhotowallData> photowallDatas = new ArrayList<>();
    /**
     * Screen width in pixels. It is copied into every PhotowallData through setScreenSize and
     * stays 0 until initView has run.
     */
    int width = 0;

    public MyStuffPhotoController(ASCoreActivity act) {
        super(act);
    }

    public MyStuffPhotoController(ASCoreFragmentActivity act) {
        super(act);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView() {
        Display display = act.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        // The view and gson must exist before loadData, because the response handler uses both
        // when it runs.
        myStuffPhotoView = new MyStuffPhotoView(this);
        gson = new Gson();
        loadData();
    }

    @Override
    protected void initValue() {

    }

    @Override
    public void cleanUp() {
        myStuffPhotoView.cleanUp();
    }

    public void loadData() {
        photowallHttpService = new PhotowallHttpService();
        photoResponse = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The body is decoded with the platform default charset before Gson parses it into
                // PhotowallObjects.
                String jsonData = new String(bytes);
                PhotowallObjects photowallObjects = gson.fromJson(jsonData, PhotowallObjects.class);
                // Only a status code of 200 adds entries. Any other code skips the loop but still
                // reaches updateList below with the current list.
                if (photowallObjects.getStatus().getCode() == 200) {
                    for (int x = 0; x < photowallObjects.getData().size(); x++) {
                        PhotowallObjects.DataEntity d = photowallObjects.getData().get(x);
                        // The poster is looked up by egg id. A null result leaves the title and
                        // image unset on the entry.
                        PhonebookData d2 = RealmHelper.getPhoneBookByEggId2Condition(act.getApplicationContext(), photowallObjects.getData().get(x).getEgg_id());
                        PhotowallData pd = new PhotowallData();
                        if (d2 != null) {
                            pd.setTitleName(d2.getName() + " " + d2.getSurname());
                        }
                        if (d2 != null) {
                            pd.setImageUrl(d2.getImageUrl());
                        }

                        // Defaults to not liked. It becomes true if the session user id equals any
                        // string in the like list, and a null like list keeps false.
                        pd.setMyLikes(false);
                        if (photowallObjects.getData().get(x).getSocial() != null) {
                            PhotowallObjects.DataEntity.SocialEntity socialEntity = photowallObjects.getData().get(x).getSocial();
                            List<String> likesList = socialEntity.getLike();

                            if (socialEntity.getLike() != null) {
                                for (int y = 0; y < likesList.size(); y++) {
                                    if (Globals.getClient().getSession().getUserId().equals(likesList.get(y))) {
                                        pd.setMyLikes(true);
                                    }
                                }
                            }
                        }
                        if (photowallObjects.getData().get(x).getSocial() != null) {
                            if (photowallObjects.getData().get(x).getSocial().getComment() != null) {
                                // The comments list is set only when it is non-null and non-empty.
                                // An empty list leaves the PhotowallData default in place.
                                if (photowallObjects.getData().get(x).getSocial().getComment().size() != 0) {
                                    pd.setCommentsList(photowallObjects.getData().get(x).getSocial().getComment());
                                }
                            }
                        }

                        // Marks the entry as the user's own when the poster's egg id equals the
                        // session user id.
                        if (photowallObjects.getData().get(x).getEgg_id().equals(Globals.getClient().getSession().getUserId())) {
                            pd.setMyContent(true);
                        }
                        pd.setPhotoWallId(photowallObjects.getData().get(x).get_id().get$id());
                        pd.setLikes(photowallObjects.getData().get(x).getCount_like());
                        pd.setComments(photowallObjects.getData().get(x).getCount_comment());
                        pd.setDataUrl(d.getUrl());
                        pd.setPostTime(d.getCreated_at());
                        pd.setScreenSize(width);
                        pd.setDescName(photowallObjects.getData().get(x).getCaption());
                        photowallDatas.add(pd);
                    }
                }
                // This runs after the status check, so the view is refreshed even when no entries
                // were added.
                myStuffPhotoView.updateList(photowallDatas);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        };
        photowallHttpService.getPhotowallListByEggId(photoResponse, Globals.getClient().getSession().getUserId(), 0, "photo");
    }
}
