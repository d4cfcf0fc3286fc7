/*
 * Loads the sticker shop catalogue and shows it in a StickerView. initValue reads the "from"
 * extra, starts the asynchronous shop request and loads the signed-in user's stored stickers. A
 * successful response passes its "data" string to parser, which turns each group's products into
 * StickerData items, keeps one item per product id, orders them by update time and hands the list
 * to the view. Returned sticker screens and finished downloads refresh the view's adapter.
 */
package com.talsaria.iotalk.egg.controllers;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.talsaria.iotalk.egg.activities.MainActivity;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.datamodels.StickerData;
import com.talsaria.iotalk.egg.datamodels.StickerPriceData;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.helper.StickerDB;
import com.talsaria.iotalk.egg.helper.StickerPricesDB;
import com.talsaria.iotalk.egg.httpservices.StickerShopHttpService;
import com.talsaria.iotalk.egg.httpservices.StickerShopServiceNew;
import com.talsaria.iotalk.egg.listener.OnDownloadStickerListener;
import com.talsaria.iotalk.egg.parsers.ParserUtil;
import com.talsaria.iotalk.egg.utils.ConstantsUtil;
import com.talsaria.iotalk.egg.utils.DownloadStickerUtil;
import com.talsaria.iotalk.egg.views.StickerView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeSet;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreFragmentActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerController extends ASCoreController implements OnDownloadStickerListener {

	private StickerView mView;

	String mFrom;
	/**
	 * Becomes true once onActivityResult accepts result 2001 or 1001; nothing in this class sets
	 * it back to false.
	 */
	boolean mStatus = false;


	public String getmFrom() {
		return mFrom;
	}

	public boolean getStatus(){
		return mStatus;
	}


	public StickerController(ASCoreFragmentActivity fragAct) {
		super(fragAct);

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initView() {
		mView = new StickerView(this);

	}


	private StickerShopServiceNew mStickerShopServiceNew;

	private ArrayList<StickerData> mStickerShopCampusDatas;


	private StickerShopHttpService mService;

	@Override
	protected void initValue() {
		Log.d("sticker","sticker controller");
		mFrom = getFragAct().getIntent().getStringExtra("from");
		mStickerShopServiceNew = new StickerShopServiceNew();
		mStickerShopCampusDatas = new ArrayList<StickerData>();
		mService = new StickerShopHttpService();

		getStickerShop();

		stickerDb = new StickerDB(fragAct);
		stickerListDB = new ArrayList<StickerData>();

		stickerListDB = stickerDb.query("sso_id=?",new String[]{MainActivity.sEGBasicSession.getUserId()});

		priceDb = new StickerPricesDB(fragAct);
		stickerListForUpdate = new ArrayList<>();


	}

	@Override
	public void cleanUp() {

	}

	private void getStickerShop() {
		// The loader is cleared on both paths: in the finally block of onSuccess and in onFailure.
		mView.setShowLoading(true);
		mStickerShopServiceNew.loadStickerList(Globals.getClient().getSession().getToken(), IOTalkConstants.APP_ID_IOTALK,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String response = new String(responseBody);

							JSONObject jObj = new JSONObject(response);
							// status arrives as a string and is parsed again as an object; any
							// code other than "200" leaves the list and the view untouched.
							if (ParserUtil.getString(new JSONObject(ParserUtil.getString(jObj, "status")), "code").equals("200")) {
								parser(ParserUtil.getString(jObj, "data"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							mView.setShowLoading(false);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						mView.setShowLoading(false);
					}
				});
	}

	StickerPricesDB priceDb;
	StickerDB stickerDb;
	ArrayList<StickerData> stickerListForUpdate   ;
	ArrayList<StickerData> stickerListDB   ;

	private void parser(String data) {
		try {
			JSONArray jArrayData = new JSONArray(data);
			for (int i = 0; i < jArrayData.length(); i++) {
				JSONObject jObjData = jArrayData.getJSONObject(i);

				String groupId = ParserUtil.getString(jObjData, "group_id");
				String groupName = ParserUtil.getString(jObjData, "group_name");
				// products is read as a string and parsed again as an array; a JSONException here
				// or later in the loop ends the whole parse in the outer catch.
				final JSONArray jArrayProduct = new JSONArray(ParserUtil.getString(jObjData, "products"));

				for (int k = 0; k < jArrayProduct.length(); k++) {
					JSONObject jObjProduct = jArrayProduct.getJSONObject(k);
					StickerData sticker = new StickerData();
					sticker.setGroupId(groupId);
					sticker.setGroupName(groupName);

					String productId     = "";
					// One-character ids get a leading zero, so "7" becomes "07" while "12" stays
					// as it is. The TreeSet below compares these padded ids as strings, so "07"
					// sorts before "12", where "7" would sort after it. The padded id is also the
					// one stored on each price entry.
					if (ParserUtil.getString(jObjProduct, "id").trim().length() == 1) {
						productId = "0" + ParserUtil.getString(jObjProduct, "id");
					} else {
						productId = ParserUtil.getString(jObjProduct, "id");
					}

					sticker.setProductId(productId);

					sticker.setProductType(ParserUtil.getString(jObjProduct, "product_type"));
					sticker.setName(ParserUtil.getString(jObjProduct, "name"));
					sticker.setDescription(ParserUtil.getString(jObjProduct, "description"));
					sticker.setExclusive(ParserUtil.getString(jObjProduct, "exclusive"));
					sticker.setPrefix(ParserUtil.getString(jObjProduct, "prefix"));
					sticker.setIconImage(ParserUtil.getString(jObjProduct, "icon_image"));
					sticker.setPreviewImage(ParserUtil.getString(jObjProduct, "preview_image"));
					sticker.setExpiredDate(ParserUtil.getString(jObjProduct, "expired_date"));
					sticker.setCreatedAt(ParserUtil.getString(jObjProduct, "created_at"));
					sticker.setUpdateAt(ParserUtil.getString(jObjProduct, "updated_at"));
					sticker.setSsoID(MainActivity.sEGBasicSession.getUserId());

					if (jObjProduct.has("os")) {
						JSONArray jArr = jObjProduct.getJSONArray("os");
						if (jArr.length() != 0) {
							// With two or more os entries the second entry's download_url is used,
							// otherwise the first. An empty or missing os array leaves the URL
							// unset, and an entry without download_url throws and stops the parse.
							if (jArr.length() > 1) {
								JSONObject jsonObject = jArr.getJSONObject(1);
								sticker.setDownloadUrl(jsonObject.getString("download_url"));
							} else {
								JSONObject jsonObject = jArr.getJSONObject(0);
								sticker.setDownloadUrl(jsonObject.getString("download_url"));
							}
						}
					}

					if (jObjProduct.has("price")) {

						ArrayList<StickerPriceData> prices = new ArrayList<StickerPriceData>();

						JSONArray jArr = jObjProduct.getJSONArray("price");

						for (int l = 0; l < jArr.length(); l++) {
							StickerPriceData stickerPrice = new StickerPriceData(productId,((JSONObject) jArr.get(l)).getString("id"),
									((JSONObject) jArr.get(l)).getString("currency_id"),
									((JSONObject) jArr.get(l)).getString("currency_name"),
									((JSONObject) jArr.get(l)).getString("amount"));
							prices.add(stickerPrice);
						}
						sticker.setPriceList(prices);
					}

					// List.contains relies on StickerData.equals; the product-id TreeSet below
					// removes repeats either way.
					if (!mStickerShopCampusDatas.contains(sticker)) {
						mStickerShopCampusDatas.add(sticker);
					}


				}
			}

			// Drop duplicate product ids
			TreeSet<StickerData> set = new TreeSet<StickerData>(new Comparator<StickerData>() {
				@Override
				public int compare(StickerData o1, StickerData o2) {
					return o1.getProductId().compareTo(o2.getProductId());
				}
			});
			// TreeSet.add keeps the element already present, so for a repeated product id the
			// first item parsed survives, and the set iterates in ascending product-id order.
			set.addAll(mStickerShopCampusDatas);

			mStickerShopCampusDatas  = new ArrayList<StickerData>(set);

			// Collections.sort is stable, so items whose dates compare equal or fail to parse keep
			// the product-id order from the set.
			Collections.sort(mStickerShopCampusDatas, new CustomComparator());

			mView.updateList(mStickerShopCampusDatas);


		} catch (JSONException e) {
			e.printStackTrace();
			// Shows what was collected before the failure, without the deduplication and sorting
			// done above.
			mView.updateList(mStickerShopCampusDatas);
		}
	}

	// Newest update first
	public class CustomComparator implements Comparator<StickerData> {

		@Override
		public int compare(StickerData o1, StickerData o2) {
			int i = 0;
			// A new formatter is made for each comparison; any parse failure, a null date
			// included, makes the pair compare as equal (0).
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date Pdate = df.parse(o1.getUpdateAt());
				Date Qdate = df.parse(o2.getUpdateAt());
				if (Pdate.before(Qdate)) {
					i = 1;
				} else if (Pdate.after(Qdate)) {
					i = -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return i;
		}

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case ConstantsUtil.REQUEST_STICKER:
				// Both result codes are handled alike: the status is set, the adapter is refreshed
				// and the same code is passed on as this activity's result. Other result codes and
				// other request codes are ignored.
				if (resultCode == 2001) {
					mStatus = true;
					mView.updateAdapter();
					fragAct.setResult(2001);
				}
				if (resultCode == 1001){
					mStatus = true;
					mView.updateAdapter();
					fragAct.setResult(1001);
				}
				break;
		}
	}





	@Override
	public void onDownloadProgress(String progress) {

	}

	@Override
	public void onDownloadFinish(String stickerId) {
		// Every finished download refreshes the adapter, whatever sticker id it reports, and sets
		// result 1001.
		mView.updateAdapter();
		fragAct.setResult(1001);
	}

	@Override
	public void onDownloadFail(String error) {

	}

	public void onResume() {
		// Hands this controller to the shared DownloadStickerUtil instance as its listener on each
		// resume.
		DownloadStickerUtil.getInstance().setListerner(this);
	}



}
