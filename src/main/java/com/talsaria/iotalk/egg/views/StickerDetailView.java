/*
 * Shows one sticker pack's detail screen inside a fragment activity. initLayout inflates the
 * layout, binds the widgets and sends both button clicks to the controller, which then drives the
 * screen through updateView, the loading methods and the button-state methods. updateView fills
 * the texts and thumbnail at once and fetches the larger preview image on a background thread. The
 * controller decides whether the pack is downloaded; this view only swaps which button is shown
 * and whether download is enabled.
 */
package com.talsaria.iotalk.egg.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.utils.FileUtils;
import com.bumptech.glide.Glide;

import java.util.concurrent.ExecutionException;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreFragmentView;

public class StickerDetailView extends ASCoreFragmentView{
    private RelativeLayout rlRoot;
    private LinearLayout llRootBtn;
    private ImageView ivThumb, ivPreview;
    private TextView tvNavTitle, tvDes, tvPercent;
    private TextView tvBuy;
    private ScrollView svStickerdetailRoot;
    private LinearLayout llLoading;
    private Button btDownload, btDelete;
    private ProgressBar prog;
    private Activity act;

    public StickerDetailView(ASCoreController controller) {
        super(controller);
    }

    @Override
    protected void initLayout() {
        fragAct.setContentView(R.layout.sticker_shop_detail);
        rlRoot = (RelativeLayout) fragAct.findViewById(R.id.stickerdetail_root_parent);
        llRootBtn = (LinearLayout) fragAct.findViewById(R.id.stickerdetail_root_btn);
        svStickerdetailRoot = (ScrollView) fragAct.findViewById(R.id.stickerdetail_root_scrollview);
        ivThumb = (ImageView) fragAct.findViewById(R.id.img_sticket_info);
        ivPreview = (ImageView) fragAct.findViewById(R.id.img_preview);
        tvBuy = (TextView) fragAct.findViewById(R.id.tv_title);
        tvDes = (TextView) fragAct.findViewById(R.id.tv_desc);
        tvNavTitle = (TextView) fragAct.findViewById(R.id.tv_nav_title);
        prog = (ProgressBar) fragAct.findViewById(R.id.pg_load);
        btDownload = (Button) fragAct.findViewById(R.id.btn_download);
        btDelete = (Button) fragAct.findViewById(R.id.btn_delete);
        // Download and delete share one listener, so the controller has to tell them apart by view
        // id.
        btDownload.setOnClickListener(controller);
        btDelete.setOnClickListener(controller);
    }

    @Override
    protected void initValue() {

    }

    @Override
    public void cleanUp() {

    }

    /**
     * Call only after initLayout, since every line writes to views bound there. The price label
     * always gets the fixed text "Free", whatever buy holds.
     */
    public void updateView(final String name, final String urlThumb, String buy, String des, final String urlPreview) {

        tvNavTitle.setText(name);
        tvBuy.setText("Free");
        tvDes.setText(des);
        ImageHelper.loadImage(fragAct, urlThumb, ivThumb);
        // Glide's get() blocks until the bitmap is ready, so the fetch runs in doInBackground and
        // the result is applied in onPostExecute on the main thread.
        new AsyncTask<Void, Void, Bitmap>(){
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bm = null;
                try {
                    Bitmap bitmap = Glide.with(fragAct)
                            .load(urlPreview).asBitmap().into(-1, -1).get();
                    // The target width is half the screen width; for example, a 1080-pixel-wide
                    // screen gives 540.
                    bm = FileUtils.getResizedBitmapbyWidth(bitmap, fragAct.getScreenWidth()/2);


                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return bm;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if(bitmap != null)
                    ivPreview.setImageBitmap(bitmap);

            }
        }.execute();
    }

    public void setProgressBar(String percent) {
    }

    public void showLoading(){
        prog.setVisibility(View.VISIBLE);
    }

    public void dismissLoading(){
        prog.setVisibility(View.GONE);

    }

    /**
     * Exactly one of the two buttons is visible: a downloaded pack shows delete, any other shows
     * download.
     */
    public void updateDownloadButton(boolean isDownloaded){
        if(isDownloaded){
            btDownload.setVisibility(View.GONE);
            btDelete.setVisibility(View.VISIBLE);
        }else{
            btDownload.setVisibility(View.VISIBLE);
            btDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Only the download button's enabled state changes; the delete button is untouched.
     */
    public void enableDownloadButton(boolean isEnable){
        btDownload.setEnabled(isEnable);
    }
}
