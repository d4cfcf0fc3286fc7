/*
 * Lets the user pick a colour lookup filter and add a sticker to an image file, then writes the
 * result back over that file. onCreate reads the image path, lat and lng from the launching intent
 * and starts LoadImageFilter. That task builds one filtered thumbnail per lookup resource off the
 * main thread, then fills the adapter's list and binds mMultiTouchView on the main thread. Filter
 * taps rebuild mGlobalBitmap through imageFilteringSDK. The share tap draws mGlobalBitmap with the
 * sticker overlay on top, saves it as PNG, and returns path, lat and lng as the activity result.
 */
package com.talsaria.iotalk.egg.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.adapter.ImageFilterAdapter;
import com.talsaria.iotalk.egg.datamodels.FeedItem;
import com.talsaria.iotalk.egg.fragments.StickerFragment;
import com.talsaria.iotalk.egg.utils.MultiTouchView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

public class ImageFilterActivity extends FragmentActivity implements ImageFilterAdapter.ImageFilterCallback,StickerFragment.StickerCallback{

    private ArrayList<FeedItem> mFilterList = new ArrayList<>();

    private ImageFilterAdapter mImageFilterAdapter;
    /**
     * Screen width in pixels, read in onCreate. It sets both sides of the square preview and of
     * the saved image, and is passed to the adapter.
     */
    private static int mWidth;
    private RecyclerView mRecyclerViewFilter;
    private ImageView mImageViewFilter;
    private LinearLayout mLinearFilter;
    private LinearLayout mLinearSticker;
    private Bitmap mBitmap;
    private Bitmap mGlobalBitmap;
    private StickerFragment stickerFragment;
    MultiTouchView mMultiTouchView;
    private String[] mFilterArray;
    private String[] mNameArray;
    private String mImagePath;
    private GPUImage mGPUImage;
    private GPUImageFilter mFilter;
    private ProgressBar mProgressBar;
    private String mLat = "";
    private String mLng = "";
    private TextView mTextviewShare;
    private FrameLayout mFrameShare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_filter);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mWidth = size.x;

        // The launching intent must carry extras, since getExtras() is dereferenced directly.
        // Missing keys fall back to empty strings.
        mImagePath = getIntent().getExtras().getString("imagePath", "");
        mLat = getIntent().getExtras().getString("lat", "");
        mLng = getIntent().getExtras().getString("lng", "");

        // horizontal layout manager for the filter list
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mFrameShare = (FrameLayout) findViewById(R.id.imagefilter_shareframe);
        mProgressBar = (ProgressBar) findViewById(R.id.imagefilter_pgbar);
        mRecyclerViewFilter = (RecyclerView) findViewById(R.id.imagefilter_recycler);
        mImageViewFilter = (ImageView) findViewById(R.id.iv_filter);
        mLinearFilter = (LinearLayout) findViewById(R.id.imagefilter_linear_filter);
        mLinearSticker = (LinearLayout) findViewById(R.id.imagefilter_linear_sticker);
        mTextviewShare = (TextView) findViewById(R.id.tv_nav_next);

        mRecyclerViewFilter.setLayoutManager(layoutManager);
        // Each lookup entry names a drawable used as a colour table. It is paired by index with
        // the display name at the same position in the second array, so that array must be at
        // least as long.
        mFilterArray = getResources().getStringArray(R.array.image_filter_lookup);
        mNameArray = getResources().getStringArray(R.array.image_filter_array);
        // The adapter holds the same list that is filled once loading finishes. Rows appear only after
        // notifyDataSetChanged.
        mImageFilterAdapter = new ImageFilterAdapter(this, mFilterList, mWidth, this);
        mRecyclerViewFilter.setAdapter(mImageFilterAdapter);

        // The filter and sticker tabs are kept mutually exclusive through their selected state,
        // and the filter tab starts selected.
        mLinearFilter.setSelected(true);

        mLinearFilter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLinearFilter.setSelected(true);
                mLinearSticker.setSelected(false);
            }
        });

        mLinearSticker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLinearFilter.setSelected(false);
                mLinearSticker.setSelected(true);
                FragmentManager fm = getSupportFragmentManager();

                // Fragment
                stickerFragment = new StickerFragment();
                stickerFragment.show(fm, "sticker_dialog");
            }
        });

        mTextviewShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mMultiTouchView is set only at the end of loading, so taps before that do
                // nothing. This also guarantees mGlobalBitmap exists when saveImageForShare runs.
                if(mMultiTouchView != null) {
                    mMultiTouchView.invalidate();
                    saveImageForShare(mMultiTouchView.getImageShare(mImagePath));
                }
            }
        });

        new LoadImageFilter().execute();

    }

    private class LoadImageFilter extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each pass decodes the source file again at full size and runs a full GPU filter, so
            // load time grows with the number of lookup entries.
            final ArrayList<FeedItem> items = new ArrayList<>();
            for (int i = 0 ;i < mFilterArray.length; i++) {
                FeedItem feedItem = new FeedItem();
                // The first row starts selected to match the first filter, which is applied as the
                // initial mGlobalBitmap below.
                if(i == 0) {
                    feedItem.setSelected(true);
                }
                feedItem.setTitle(mNameArray[i]);
                int id = getResources().getIdentifier(mFilterArray[i], "drawable", getPackageName());
                Bitmap filter = BitmapFactory.decodeResource(getApplicationContext().getResources(),id);
                Bitmap image = BitmapFactory.decodeFile(mImagePath);
                Bitmap bm = imageFilteringSDK(getApplicationContext(), image, filter);
                feedItem.setThumbnail(bm);
                items.add(feedItem);
            }

            // Items are built off the main thread. The list, views and the adapter are touched only
            // here, once, after all items are built.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    mFilterList.addAll(items);
                    mImageFilterAdapter.notifyDataSetChanged();
                    mProgressBar.setVisibility(View.GONE);

                    // A random signature makes Glide skip its cache, so the file is reread even if
                    // it was overwritten at the same path.
                    Glide.with(ImageFilterActivity.this).load(mImagePath).signature(new StringSignature(UUID.randomUUID()
                            .toString())).into(mImageViewFilter);

                    mImageViewFilter.getLayoutParams().width = mWidth;
                    mImageViewFilter.getLayoutParams().height = mWidth;

                    // The first filter is applied again here so mGlobalBitmap holds a filtered
                    // image before any filter is tapped. The preview keeps showing the
                    // Glide-loaded file until selectFilter replaces it.
                    int id = getResources().getIdentifier(mFilterArray[0], "drawable", getPackageName());
                    Bitmap filter = BitmapFactory.decodeResource(getApplicationContext().getResources(),id);
                    Bitmap image = BitmapFactory.decodeFile(mImagePath);
                    mBitmap = imageFilteringSDK(getApplicationContext(), image, filter);
                    mGlobalBitmap = mBitmap;

                    // Binding mMultiTouchView here enables both the share action and
                    // selectSticker.
                    filterSticker();
                }
            });

            return null;
        }

        protected void onPostExecute() {

        }
    }

    private void filterSticker() {

        mMultiTouchView = (MultiTouchView) findViewById(R.id.canvas_view);

    }

    /**
     * The output is always a square of mWidth by mWidth. For example, with a 1080 px wide screen
     * the filtered bitmap is stretched to 1080x1080 without keeping its aspect ratio. The overlay
     * is then drawn at the origin without scaling. The PNG replaces the file at mImagePath. The
     * result is set and the activity finishes only if writing succeeds; on an exception the trace
     * is printed and the screen stays open.
     */
    private void saveImageForShare(Bitmap bmp) {

        Bitmap bmOverlay = Bitmap.createBitmap(mWidth, mWidth, bmp.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(Bitmap.createScaledBitmap(mGlobalBitmap, mWidth, mWidth, false), 0, 0, null);
        canvas.drawBitmap(bmp, 0, 0, null);

        File file = new File(mImagePath);
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            bmOverlay.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();

            Intent intent = new Intent();
            intent.putExtra("lat", mLat);
            intent.putExtra("lng", mLng);
            intent.putExtra("imagePath", mImagePath);
            setResult(RESULT_OK, intent);
            finish();

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void selectFilter(int position) {

        int id = getResources().getIdentifier(mFilterArray[position], "drawable", getPackageName());
        Bitmap filter = BitmapFactory.decodeResource(getApplicationContext().getResources(), id);
        Bitmap image = BitmapFactory.decodeFile(mImagePath);
        mBitmap = imageFilteringSDK(getApplicationContext(), image, filter);
        mGlobalBitmap = mBitmap;
        mImageViewFilter.setImageBitmap(mBitmap);
    }

    @Override
    public void updateFilter(int position) {

        // Exactly one item ends up selected when position is in range; an out-of-range position
        // clears every selection.
        for(int i = 0 ; i<mFilterList.size();i++) {
            if(i == position) {
                mFilterList.get(i).setSelected(true);
            }
            else {
                mFilterList.get(i).setSelected(false);
            }
        }

        mImageFilterAdapter.setData(mFilterList);
        mImageFilterAdapter.notifyDataSetChanged();
    }

    /**
     * The decoded file becomes the movable sticker, with the close icon as its remove handle.
     * Does nothing until mMultiTouchView is set, which happens when loading finishes.
     */
    @Override
    public void selectSticker(String path) {
        if (mMultiTouchView == null) {
            return;
        }
        File imgFile = new  File(path);
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        Bitmap itemBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_close);
        mMultiTouchView.setPinchWidget(myBitmap);
        mMultiTouchView.setCloseWidget(itemBitmap);
    }

    @Override
    public void dismissDialog() {
        mLinearFilter.setSelected(true);
        mLinearSticker.setSelected(false);
    }

    /**
     * A new GPUImage is created on every call, and no state is shared between calls. The lookup
     * filter maps each pixel's colour through filterImage as a colour table. The result is a new
     * bitmap of the filtered input.
     */
    public static Bitmap imageFilteringSDK(Context context, Bitmap inputImage, Bitmap filterImage) {

        GPUImage mGPUImage;
        GPUImageFilter mFilter;
        mGPUImage = new GPUImage(context);
        mGPUImage.setImage(inputImage);

        mFilter = new GPUImageLookupFilter();
        ((GPUImageLookupFilter) mFilter).setBitmap(filterImage);

        mGPUImage.setFilter(mFilter);

        Bitmap outputFilteredImage = mGPUImage.getBitmapWithFilterApplied();
        return outputFilteredImage;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // stickerFragment is set only once the sticker tab has been tapped. This result asks that
        // dialog to refresh its horizontal sticker list.
        if (requestCode == 5003 && data != null) {
            data.getExtras().getBoolean("status", false);
            stickerFragment.getStickerHorizontal();
        }
    }
}
