/*
 * Shows one sticker passed in the "stickerdata" extra and handles buying, downloading and deleting
 * it. The download button disables itself, orders the sticker if it is not yet bought, starts the
 * download through the shared DownloadStickerUtil and shows a loader. The listener callbacks then
 * report progress, and when this product finishes they restore the button and set result 1001.
 * Delete asks for confirmation under dialog id 5002 and remembers the product id that
 * deleteSticker later removes.
 */
package com.talsaria.iotalk.egg.controllers;

import android.app.Activity;
import android.content.Intent;
import android.net.ParseException;
import android.os.Handler;
import android.view.View;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.MainActivity;
import com.talsaria.iotalk.egg.datamodels.StickerData;
import com.talsaria.iotalk.egg.datamodels.StickerPriceData;
import com.talsaria.iotalk.egg.helper.StickerDB;
import com.talsaria.iotalk.egg.httpservices.StickerShopHttpService;
import com.talsaria.iotalk.egg.listener.OnDownloadStickerListener;
import com.talsaria.iotalk.egg.listener.OnHttpResponse;
import com.talsaria.iotalk.egg.utils.Decompress;
import com.talsaria.iotalk.egg.utils.DownloadStickerUtil;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.utils.SharedInfo;
import com.talsaria.iotalk.egg.views.StickerDetailView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreFragmentActivity;
import net.zalralia.library.utils.ASLog;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerDetailController extends ASCoreController implements OnDownloadStickerListener {
	private StickerDetailView mView;

	private StickerData mStickerData;
	private StickerShopHttpService mService;
	 private Map<String, ArrayList<String>> mArrayGroupId;
	 private File fileSticker;
	private String mProductId;
	 Decompress decompress ;


	public StickerDetailController(ASCoreFragmentActivity act) {
		super(act);
		nowAct = act;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_download:

			// Only onDownloadFinish for this product enables the button again.
			mView.enableDownloadButton(false);
			// The order is placed before the download starts; its reply is handled by the listener
			// set in callAddOrder.
			callAddOrder();
			DownloadStickerUtil.getInstance().startDownloadById(this,mStickerData,fragAct);
			mView.showLoading();
			break;

		case R.id.btn_delete:
			if (mStickerData != null) {
				fragAct.showConfirmDialog(fragAct.getString(R.string.app_name),
										  "Are you sure you want to delete \"" + mStickerData.getName() + "\" ?",
										  fragAct.getString(R.string.msg_delete),
										  fragAct.getString(R.string.cancel),
										  null,
										  5002,
										  true);
				// deleteSticker reads this id, so it must run after this click.
				mProductId = mStickerData.getProductId();
			}
			break;

		default:
			break;
		}
	}

	private Activity nowAct;

	private void callAddOrder() {

		ArrayList<StickerPriceData> priceList = mStickerData.getPriceList();

		float priceBaht = 0;
		// Takes the amount of the first price whose currency id contains "1". priceBaht stays 0 if
		// none matches, and an amount that is not a number makes Float.parseFloat throw.
		for (int j = 0; priceList != null && j < priceList.size(); j++) {
			if (priceList.get(j).getCurrencyId().contains("1")) {
				priceBaht =  Float.parseFloat((priceList.get(j).getAmount()));
				break;
			}
		}

		JSONObject dataObj = new JSONObject();
		try {
			dataObj.put("stickershop_group_id",mStickerData.getGroupId());
			// start_at is today's date as yyyy-MM-dd and end_at is the sticker's expiry string. A
			// JSONException is only logged, and the keys after it are left out of meta.
			dataObj.put("start_at",getSystemTimeFormat(System.currentTimeMillis()));
			dataObj.put("end_at",mStickerData.getExpiredDate());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String meta = dataObj.toString();

		mService.setServiceResponseHandler(new OnHttpResponse() {
			@Override
			public void onFail(Throwable throwable, String s) {
				ASLog.d("koko", "onFail: " + s);
				SendLog.getInstance(act.getApplicationContext()).sendError("markPm","throwable : "+throwable+" , content : "+s);
			}

			@Override
			public void onComplete(String s) {
				try{
					JSONObject jOb = new JSONObject(s);
					if(jOb.getJSONObject("status").getString("code").contains("200")){
						String productId = jOb.getJSONObject("data").getString("product_id");
						// The product id used here is the one from the response body, not the one
						// in mStickerData.
						db.updatePurchased(productId);
						// the download may not have saved the set yet: it saves this copy
						mStickerData.setBuy("true");
					}
				}catch (Exception e){
					ASLog.d("koko","error "+e.getMessage());
				}
			}
		});

// Only stickers whose buy value is null or contains "false" are ordered. The price sent is "0.00"
// when there is no price list, otherwise the float as text: 35 becomes "35.0", and a list with no
// matching currency gives "0.0".
if (mStickerData.getBuy() == null || mStickerData.getBuy().contains("false")) {
	mService.addOrder(MainActivity.sEGBasicSession.getToken(),
					  "1",
					  "sticker",
					  mStickerData.getProductId(),
					  mStickerData.getName(),
					  mStickerData.getPriceList() == null ? "0.00" : priceBaht + "",
					  "baht", meta);
}

	}


	@Override
	protected void initView() {
		mView = new StickerDetailView(this);
	}

	@Override
	protected void initValue() {
		mStickerData = new StickerData();

		Intent in = fragAct.getIntent();
		mStickerData = (StickerData) in.getSerializableExtra("stickerdata");
		mService = new StickerShopHttpService();
		db = new StickerDB(fragAct);

		// A missing is_download extra reads as false.
		boolean isDownload = in.getExtras().getBoolean("is_download");

		if (mStickerData != null) {
			mView.updateView(mStickerData.getName()
					, mStickerData.getIconImage()
					, mStickerData.getBuy()
					, mStickerData.getDescription()
					, mStickerData.getPreviewImage()
					);
			mView.updateDownloadButton(isDownload);
		}



		// If a download for this trimmed product id is already running, the loader is shown again
		// with empty progress text.
		if(DownloadStickerUtil.getInstance().checkIsLoading(mStickerData.getProductId().trim())){
			mView.showLoading();
			mView.setProgressBar("");
		}

	}


	@Override
	public void cleanUp() {

	}

	public void deleteSticker() {
		StickerDB db = new StickerDB(fragAct);
		// Rows are deleted by product id alone; then the folder SharedInfo.PATH_STICKER plus that
		// id is removed with everything in it.
		db.delete("product_id=?", new String[] { mProductId });
		fileSticker = new File(SharedInfo.PATH_STICKER + mProductId);
		deleteRecursive(fileSticker);
		fragAct.setResult(2001);
		fragAct.finish();
	}

	/**
	 * Children are deleted before their directory, because File.delete removes only empty
	 * directories.
	 */
	private void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);
		fileOrDirectory.delete();
	}


	 private Handler bhandler;
	 private StickerDB db;


	 private String getSystemTimeFormat(Long timeMill){
		 Date date = new Date(timeMill);
		 String timeFormat = "";
		 try {
			 // Gives the date only, in the device's default time zone.
			 String FORMAT = "yyyy-MM-dd";
			 SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
			 timeFormat = sdf.format(date);
		 } catch (ParseException e) {
			 e.printStackTrace();
		 }
		 return timeFormat;
	 }

	 /**
	  * True when at least one stored row has this product id for the signed-in user.
	  */
	 public boolean isExists(String productId) {
		 ASLog.d("koko","check "+productId);
		 boolean result = true;

		 StickerDB db = new StickerDB(fragAct);
		 ArrayList<StickerData> purchasedStickerList = new ArrayList<StickerData>();

		 ArrayList<StickerData> datas = db.query("product_id=? AND sso_id=?", new String[] { productId,MainActivity.sEGBasicSession.getUserId()});
		 if(datas.size() > 0){
			 ASLog.d("koko","found "+productId);
		 }else{
			 ASLog.d("koko","not found "+productId);
			 result = false;
		 }

		 return result;
	 }

	@Override
	public void onDownloadProgress(String progress) {
		ASLog.d("koko","loading "+progress);
		mView.setProgressBar(progress);
	}

	@Override
	public void onDownloadFinish(String stickerId) {
		ASLog.d("koko","loading fin"+stickerId);

	// Finish events for other stickers are ignored; the ids are compared after trimming, without
	// regard to case.
	if(mStickerData.getProductId().trim().equalsIgnoreCase(stickerId)){
		SendLog.downloadSticker(mStickerData.getName());
		mView.dismissLoading();
		mView.updateDownloadButton(true);
		mView.enableDownloadButton(true);
		fragAct.setResult(1001);
	}

	}

	@Override
	public void onDownloadFail(String error) {

	}

	public void onResume() {
		DownloadStickerUtil.getInstance().setListerner(this);

	}
}
