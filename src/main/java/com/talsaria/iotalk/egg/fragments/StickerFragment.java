/*
 * Full-screen dialog for choosing a sticker. A horizontal strip lists the sticker packs stored in
 * StickerDB for the signed-in user, followed by one extra shop entry, and a four-column grid below
 * lists the files in the chosen pack's folder under SharedInfo.PATH_STICKER. Both adapters call
 * back into this fragment: picking a pack refills mStickVerList and rebuilds the grid adapter,
 * picking the shop entry starts StickerActivity through the host, and picking a grid item hands
 * its path to the host via StickerCallback and dismisses. The host activity must implement
 * StickerCallback for a sticker pick to work.
 */
package com.talsaria.iotalk.egg.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.StickerActivity;
import com.talsaria.iotalk.egg.adapter.StickerFilterHorizontalAdapter;
import com.talsaria.iotalk.egg.adapter.StickerFilterVerticalAdapter;
import com.talsaria.iotalk.egg.datamodels.StickerData;
import com.talsaria.iotalk.egg.datamodels.StickersModel;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.helper.StickerDB;
import com.talsaria.iotalk.egg.utils.SharedInfo;

import java.io.File;
import java.util.ArrayList;

public class StickerFragment extends DialogFragment implements StickerFilterHorizontalAdapter.StickerFilterCallback, StickerFilterVerticalAdapter.StickerFilterCallback {

    private RecyclerView mRecyclerViewHorizontal;
    private RecyclerView mRecyclerViewVertical;
    private ArrayList<StickerData> mStickerDatas = new ArrayList<>();
    private ArrayList<StickersModel> mStickHoList = new ArrayList<>();
    private ArrayList<StickersModel> mStickVerList = new ArrayList<>();
    LinearLayoutManager mlayoutManagerHorizontal;
    LinearLayoutManager mlayoutManagerVertical;
    private StickerFilterHorizontalAdapter mStickerFilterHorizontalAdapter;
    private StickerFilterVerticalAdapter mStickerFilterVerticalAdapter;
    private StickerCallback mStickerCallback;
    private TextView mTextViewNav;
    private int mLastCat;
    private int mWidth;


    /**
     * Created with an empty argument bundle; all data is loaded later from StickerDB and the file
     * system.
     */
    static StickerFragment newInstance() {
        StickerFragment f = new StickerFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No dialog frame plus a full-screen Holo Light theme makes the dialog cover the screen.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_sticker_filter, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The screen width is handed to both adapters when they are built.
        mWidth = size.x;

        mRecyclerViewHorizontal = (RecyclerView) view.findViewById(R.id.stickerfilter_recycler_horizontal);
        mRecyclerViewVertical = (RecyclerView) view.findViewById(R.id.stickerfilter_recycler_vertical);
        mTextViewNav = (TextView) view.findViewById(R.id.tv_nav_next);
        mlayoutManagerHorizontal = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        // GridLayoutManager extends LinearLayoutManager, which is why it fits this field; the grid
        // has four columns.
        mlayoutManagerVertical = new GridLayoutManager(getActivity(), 4);

        mRecyclerViewVertical.setHasFixedSize(false);
        mRecyclerViewVertical.setLayoutManager(mlayoutManagerVertical);

        // Fills both lists and attaches both adapters, so it must run after the vertical layout
        // manager is set.
        getStickerHorizontal();

        mTextViewNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void getStickerVertical() {
        mStickerFilterVerticalAdapter = new StickerFilterVerticalAdapter(getActivity(), mStickVerList, mWidth, this);
        mRecyclerViewVertical.setAdapter(mStickerFilterVerticalAdapter);
    }

    public void getStickerHorizontal() {
        // Cleared first so a repeated call does not duplicate pack entries.
        mStickHoList.clear();
        StickerDB db = new StickerDB(getActivity());
        // With no session the query is skipped and mStickerDatas keeps its prior contents, empty
        // on the first call, leaving only the shop entry.
        if (Globals.getClient().getSession() != null) {
            mStickerDatas = db.query("sso_id=?", new String[]{Globals.getClient().getSession().getUserId()});
        }
        for (int i = 0; i < mStickerDatas.size(); i++) {
            StickersModel sModel = new StickersModel();
            // The pack's product id doubles as its category id, which getListFiles appends to
            // PATH_STICKER as the folder name.
            sModel.setCategoriesId(mStickerDatas.get(i).getProductId());
            sModel.setThumb(mStickerDatas.get(i).getIconImage());
            mStickHoList.add(sModel);
        }

        // Last entry opens the sticker shop
        StickersModel s = new StickersModel();
        // The shop entry has an empty category id; selectStickerHorizontal recognises it by its
        // last position, not by this id.
        s.setCategoriesId("");
        s.setThumb("drawable://2130838158");
        mStickHoList.add(s);
        mRecyclerViewHorizontal.setLayoutManager(mlayoutManagerHorizontal);
        mStickerFilterHorizontalAdapter = new StickerFilterHorizontalAdapter(getActivity(), mStickHoList, mWidth, this);
        mRecyclerViewHorizontal.setAdapter(mStickerFilterHorizontalAdapter);

        mLastCat = 0;
        // Shows the first strip entry at start: with packs A and B the strip is [A, B, shop] and
        // the grid lists A's folder; with no packs index 0 is the shop entry, so the empty id
        // makes the grid list PATH_STICKER itself.
        getListFiles(mStickHoList.get(0).getCategoriesId());
        getStickerVertical();
    }

    @Override
    public void selectStickerHorizontal(int position) {
        // The last position always holds the shop entry, because getStickerHorizontal appends it
        // after every pack.
        if (position == (mStickHoList.size() - 1)) {
            Intent intentStickerShopCampus = new Intent(getActivity(), StickerActivity.class);
            intentStickerShopCampus.putExtra("from", "sticker");
            // Started from the host activity, so request 5003's result is delivered to the host's
            // onActivityResult rather than to this fragment.
            getActivity().startActivityForResult(intentStickerShopCampus, 5003);
        } else {
            mLastCat = position;
            // Refills the shared mStickVerList in place for the tapped pack before a new grid
            // adapter is built over it.
            getListFiles(mStickHoList.get(position).getCategoriesId());
            mStickerFilterVerticalAdapter = new StickerFilterVerticalAdapter(getActivity(), mStickVerList, mWidth, this);
            mStickerFilterVerticalAdapter.notifyDataSetChanged();
            mRecyclerViewVertical.setAdapter(mStickerFilterVerticalAdapter);
        }

    }

    @Override
    public void selectStickerVertical(int position) {
        // For file items the thumb is the full file path built in getListFiles; the trailing
        // item's thumb is the drawable string, which is passed on the same way.
        String path = mStickVerList.get(position).getThumb();

        // The host activity must implement StickerCallback; otherwise this cast throws
        // ClassCastException.
        StickerCallback activity = (StickerCallback) getActivity();
        activity.selectSticker(path);
        dismiss();
    }

    /**
     * Rebuilds the grid list from the files directly inside PATH_STICKER plus directoryId;
     * subfolders are skipped, and the order is whatever File.listFiles returns.
     */
    public void getListFiles(String directoryId) {
        mStickVerList.clear();
        String path = SharedInfo.PATH_STICKER + directoryId;
        File folder = new File(path);
        File[] listOfFiles = folder.listFiles();

        // listFiles returns null when the path is not a readable directory; the list then stays
        // empty, with no trailing entry either.
        if (listOfFiles != null && folder != null) {
            for (int i = 0; i < listOfFiles.length; i++) {
                if (listOfFiles[i].isFile()) {
                    StickersModel s = new StickersModel();
                    s.setCategoriesId("");
                    s.setThumb(path + "/" + listOfFiles[i].getName());
                    mStickVerList.add(s);
                } else if (listOfFiles[i].isDirectory()) {
                }
            }
            // Appended after the files, so this entry is always last in the grid whenever the
            // folder could be listed.
            StickersModel s = new StickersModel();
            s.setCategoriesId("");
            s.setThumb("drawable://2130838158");
            mStickVerList.add(s);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal, including after a sticker pick, so the host hears of it only
        // when it implements StickerCallback.
        super.onDismiss(dialog);
        Activity activity = getActivity();
        if (activity instanceof StickerCallback) {
            ((StickerCallback) activity).dismissDialog();
        }
    }

    /**
     * Implemented by the host activity: selectSticker receives the chosen sticker's path, and
     * dismissDialog is called when this dialog closes.
     */
    public interface StickerCallback {
        void dismissDialog();

        void selectSticker(String path);
    }

}
