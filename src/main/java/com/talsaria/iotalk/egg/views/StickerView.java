/*
 * Lists sticker packs in a ListView and opens a detail activity when one is tapped. The controller
 * pushes data through updateList, which swaps the list that the inner adapter reads directly, so
 * the adapter keeps no copy of its own. For each bound row and each tap, the local StickerDB is
 * queried to see whether the pack is already stored for the signed-in user. Rows are then marked
 * "(Installed)" and the same flag is passed to the detail screen. The detail activity's result
 * comes back to the hosting activity under ConstantsUtil.REQUEST_STICKER.
 */
package com.talsaria.iotalk.egg.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.MainActivity;
import com.talsaria.iotalk.egg.activities.StickerDetailActivity;
import com.talsaria.iotalk.egg.datamodels.StickerData;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.helper.StickerDB;
import com.talsaria.iotalk.egg.utils.ConstantsUtil;

import java.util.ArrayList;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreFragmentView;

public class StickerView extends ASCoreFragmentView implements AdapterView.OnItemClickListener {
    private ListView mListViewShop;
    private StickerShopCampusAdapter mAdapter;
    /**
     * Read by the adapter and by onItemClick. It starts empty in initValue, so getCount returns 0
     * until data arrives.
     */
    private ArrayList<StickerData> mStickerShopCampusDatas;
    private ProgressBar mPgbar;

    public StickerView(ASCoreController controller) {
        super(controller);
    }

    @Override
    protected void initLayout() {
        fragAct.setContentView(R.layout.sticker_shop);

        mListViewShop = (ListView) fragAct.findViewById(R.id.lv_sticker_shop);
        mPgbar = (ProgressBar)fragAct.findViewById(R.id.pg_bar);
    }

    @Override
    protected void initValue() {
        mStickerShopCampusDatas = new ArrayList<StickerData>();
        // Uses mListViewShop from initLayout, so initLayout must have run first.
        mAdapter = new StickerShopCampusAdapter(fragAct);
        mListViewShop.setAdapter(mAdapter);
        mListViewShop.setOnItemClickListener(this);

    }

    @Override
    public void cleanUp() {

    }

    /**
     * The reference is replaced, not copied, so rows and taps use the caller's list from the next
     * notify on.
     */
    public void updateList(ArrayList<StickerData> stickerShopDatas) {
        mStickerShopCampusDatas = stickerShopDatas;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intentStickerDetail = new Intent(fragAct, StickerDetailActivity.class);
        // "stickerdata" and "is_download" are the extra keys the detail activity receives, read
        // from the same list the row showed.
        intentStickerDetail.putExtra("stickerdata", mStickerShopCampusDatas.get(position));
        intentStickerDetail.putExtra("is_download", isExists(mStickerShopCampusDatas.get(position).getProductId()));
        // Started for a result, so the hosting activity receives the outcome under
        // REQUEST_STICKER.
        fragAct.startActivityForResult(intentStickerDetail, ConstantsUtil.REQUEST_STICKER);
    }

    public void setShowLoading(boolean show) {
        if (show) {
            mPgbar.setVisibility(View.VISIBLE);
        } else {
            mPgbar.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a new StickerDB and matches both the product id and the current session's user id, so
     * a pack stored under another user counts as absent. Returns true when one or more rows match.
     */
    public boolean isExists(String productId) {
        StickerDB db = new StickerDB(fragAct);
        ArrayList<StickerData> stickerDatas = db.query("product_id=? AND sso_id=?",
                new String[]{productId, MainActivity.sEGBasicSession.getUserId()});
        if (stickerDatas.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Redraws the rows without new data, for example so "(Installed)" labels follow changes in the
     * database.
     */
    public void updateAdapter() {
        mAdapter.notifyDataSetChanged();
    }


    class StickerShopCampusAdapter extends BaseAdapter {
        /**
         * Holds whichever row's holder getView handled last. It is reassigned on every call, so it
         * is only meaningful within that call.
         */
        StickerHolder stickerHolder;
        private LayoutInflater inflater;

        public StickerShopCampusAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mStickerShopCampusDatas.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a StickerData; the data is read from
            // mStickerShopCampusDatas instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when the ListView offers no recycled one, and its child
            // views are cached in the row's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.shopsticker_list_item, null);
                stickerHolder = new StickerHolder();

                stickerHolder.imgSticker = (ImageView) convertView.findViewById(R.id.img_sticker);
                stickerHolder.tvTiTle = (TextView) convertView.findViewById(R.id.tv_title);
                stickerHolder.tvDescription = (TextView) convertView.findViewById(R.id.tv_desc);
                convertView.setTag(stickerHolder);
            } else {
                stickerHolder = (StickerHolder) convertView.getTag();
            }

            // The icon URL is passed together with the sticker_placeholder drawable.
            ImageHelper.loadImage(fragAct, mStickerShopCampusDatas.get(position).getIconImage(), R.drawable.sticker_placeholder, stickerHolder.imgSticker);
            // Every bind runs a database query through isExists, so scrolling costs one query per
            // row shown.
            if (isExists(mStickerShopCampusDatas.get(position).getProductId())) {
                stickerHolder.tvTiTle.setText(mStickerShopCampusDatas.get(position).getName() + " (Installed)");
            } else {
                stickerHolder.tvTiTle.setText(mStickerShopCampusDatas.get(position).getName());
            }
            stickerHolder.tvDescription.setText("Free");


            return convertView;
        }

    }

    /**
     * Cached in each row's tag so recycled rows skip the findViewById lookups.
     */
    private static class StickerHolder {
        private ImageView imgSticker;
        private TextView tvTiTle;
        private TextView tvDescription;
    }
}
