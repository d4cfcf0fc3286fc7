/*
 * Fetches a music shelf listing through MediaHttpService, parses its nested JSON into
 * MusicLibraryData entries in listMusic and hands the list to MusicLibraryView. The loading
 * indicator is shown before the request and hidden on failure or after parsing, whether parsing
 * succeeds or not. When the preview activity returns RESULT_OK with a chosen track, that track is
 * passed back as this activity's result under "musicdata" and the activity finishes.
 */
package com.talsaria.iotalk.egg.controllers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.MusicLibraryData;
import com.talsaria.iotalk.egg.httpservices.MediaHttpService;
import com.talsaria.iotalk.egg.listener.OnHttpResponse;
import com.talsaria.iotalk.egg.utils.ConstantsUtil;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.views.MusicLibraryView;

import java.util.ArrayList;

import net.zalralia.library.ASCoreActivity;
import net.zalralia.library.ASCoreController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicLibraryController extends ASCoreController {
    MusicLibraryView mView;
    private MediaHttpService musicService;
    private ArrayList<MusicLibraryData> listMusic;

    public MusicLibraryController(ASCoreActivity act) {
        super(act);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                act.finish();
                break;
            case R.id.bt_shelf:
                // Switches the view to the shelf layout and redraws it from the list already
                // loaded; no new request is made.
                mView.setTypeShelf();
                mView.setLayout(listMusic);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        mView = new MusicLibraryView(this);
    }

    @Override
    protected void initValue() {
        musicService = new MediaHttpService();
        // Must exist before getMusicLibrary because the completion handler appends to it.
        listMusic = new ArrayList<MusicLibraryData>();
        getMusicLibrary();
    }

    @Override
    public void cleanUp() {
    }

    private void getMusicLibrary() {
        mView.getLodingDialog().setVisibility(View.VISIBLE);
        // The handler is attached before getShelfMusic so the response reaches it.
        musicService.setServiceResponseHandler(new OnHttpResponse() {

            @Override
            public void onFail(Throwable throwable, String response) {
                SendLog.getInstance(act.getApplicationContext()).sendError("getMusicLibrary", "throwable : " + throwable + " , content : " + response);
                mView.getLodingDialog().setVisibility(View.GONE);
            }

            @Override
            public void onComplete(String response) {
                parserContent(response);
                mView.setLayout(listMusic);
            }
        });
        musicService.getShelfMusic();
    }

    /**
     * Reads contents.entry[0].contents[0].item[] and, for each item, id, title, thumbnail,
     * artist[0].item[0].title and media.item[0].files.item[]. Nested values are read with
     * getString and parsed again, which works whether the server sends them as JSON text or as
     * embedded objects.
     */
    private void parserContent(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject jObjCon = new JSONObject(jObj.getString("contents"));
            JSONArray jArEntry = new JSONArray(jObjCon.getString("entry"));
            JSONArray jArCon = new JSONArray(jArEntry.getJSONObject(0).getString("contents"));
            JSONArray jArItem = new JSONArray(jArCon.getJSONObject(0).getString("item"));
            for (int i = 0; i < jArItem.length(); i++) {
                MusicLibraryData music = new MusicLibraryData();
                music.setMusicId(jArItem.getJSONObject(i).getString("id"));
                music.setSongName(jArItem.getJSONObject(i).getString("title"));
                music.setThmCover(jArItem.getJSONObject(i).getString("thumbnail"));
                JSONArray jArArtist = new JSONArray(jArItem.getJSONObject(i).getString("artist"));
                JSONArray jArItemArtist = new JSONArray(jArArtist.getJSONObject(0).getString("item"));
                JSONObject jObjItemArtist = jArItemArtist.getJSONObject(0);
                music.setArtistName(jObjItemArtist.getString("title"));
                JSONObject jObjMedia = new JSONObject(jArItem.getJSONObject(i).getString("media"));
                JSONArray jArItemMedia = new JSONArray(jObjMedia.getString("item"));
                JSONObject jObjItemMedia = jArItemMedia.getJSONObject(0);
                JSONObject jObjFiles = new JSONObject(jObjItemMedia.getString("files"));
                JSONArray jArFileItem = new JSONArray(jObjFiles.getString("item"));
                // Takes the last file entry: with three files in the list, index 2 supplies the
                // url and duration.
                JSONObject jObjFileItem = jArFileItem.getJSONObject(jArFileItem.length() - 1);
                music.setUrl(jObjFileItem.getString("file"));
                music.setDuration(jObjFileItem.getString("duration"));

                listMusic.add(music);
            }
        } catch (JSONException e) {
            // A JSONException ends the loop early; entries added before it stay in listMusic and
            // are still shown.
            SendLog.getInstance(act.getApplicationContext()).sendError("parserContent", "exception : " + e + " , content : " + response);
            e.printStackTrace();
        } finally {
            // Hides the loader on every path, so onComplete need not.
            mView.getLodingDialog().setVisibility(View.GONE);
        }
    }

    /**
     * The preview returns the track as "musiclib"; it is copied into the same intent under
     * "musicdata", and that intent becomes this activity's result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ConstantsUtil.REQUEST_MUSIC_PREVIEW) {
            if (resultCode == Activity.RESULT_OK) {
               MusicLibraryData musicLib = new MusicLibraryData();
                musicLib = (MusicLibraryData) data.getSerializableExtra("musiclib");
                data.putExtra("musicdata", musicLib);
                act.setResult(Activity.RESULT_OK, data);
                act.finish();
            }
        }
    }
}
