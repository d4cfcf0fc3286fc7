/*
 * Draws a photo message into a chat row and uploads photos still on the phone. A url starting with
 * "http" is loaded from the network; anything else is a local file, shown from a thumbnail kept in
 * the adapter's map. setLoadingProgress scales the file into an in-memory JPEG and fetches a CDN
 * key when this instance has none, then uploadToCDN sends the JPEG. On success the short url goes
 * out on ChatSocket, and the adapter hears of finish or failure. The current upload's row,
 * position, progress bar and close button live in fields that every callback reads.
 */
package com.talsaria.iotalk.egg.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.ConversationData;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.httpservices.CDNHttpService;
import com.talsaria.iotalk.egg.listener.OnChatListerner;
import com.talsaria.iotalk.egg.listener.OnHttpResponse;
import com.talsaria.iotalk.egg.listener.StatusMessage;
import com.talsaria.iotalk.egg.parsers.ParserUtil;
import com.talsaria.iotalk.egg.socket.ChatSocket;
import com.talsaria.iotalk.egg.utils.ImageScaler;
import com.talsaria.iotalk.egg.utils.SavingMedia;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Photo bubble of a chat row. A photo still on the phone (a local path) is shown from the file and
 * uploaded to the CDN, then sent on the chat socket with its short url.
 */
public class ChatPhotoView implements StatusMessage, DialogInterface.OnClickListener {
	private static final String TAG = "ChatPhotoView";
	private Context mContext;
	private Activity mAct;
	/**
	 * Owned by the caller and keyed by message id; only local thumbnails are put in it.
	 */
	private HashMap<String, Bitmap> mThumbnailCache;
	private CoreChatAdapter mCoreChatAdapter;
	private OnChatListerner mOnChatListerner;
	private ConversationData mConversationData;
	/**
	 * The message whose bubble was long-pressed, read by onClick when a dialog item is chosen.
	 */
	private ConversationData seletedConversation;
	private ProgressBar mProgressPercent;
	private ImageView mCloseButton;
	private int mPosition;
	private CDNHttpService mService;
	/**
	 * Set by the close button during an upload, so a reply that still arrives afterwards is not
	 * sent on the socket.
	 */
	private boolean isCancel;
	/**
	 * CDN key built from the first key request and kept, so later uploads on this instance skip
	 * that request.
	 */
	private String mApiKey;

	public ChatPhotoView(Context context, HashMap<String, Bitmap> thumbnailCache, Activity act, CoreChatAdapter coreAdapter) {
		this.mContext = context;
		this.mThumbnailCache = thumbnailCache;
		this.mAct = act;
		this.mCoreChatAdapter = coreAdapter;
	}

	public void setChatListener(OnChatListerner listener) {
		mOnChatListerner = listener;
	}

	public void setPhoto(LinearLayout layout, final String mediaUrl, String id, String channel, int width, boolean isSend,
						 final ConversationData data, boolean enableOnLongClick) {
		setBackgroundView(layout, channel, isSend);
		// The photo is a square half the given width, for example 360 by 360 for a width of 720.
		int size = width / 2;
		ImageView imageView = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.chat_imageview, null);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The layout may still hold views from an earlier bind, so it is emptied before the new
		// image is added.
		layout.removeAllViews();
		layout.addView(imageView);

		if (mediaUrl.startsWith("http")) {
			ImageHelper.loadImage(mContext, mediaUrl, imageView, size, size);
		} else {
			// A photo waiting for upload: its thumbnail is made once and kept by message id.
			Bitmap thumbnail = mThumbnailCache.get(id);
			if (thumbnail == null) {
				// When no preview can be made, nothing is cached, so the next bind tries again;
				// meanwhile the image is left without a bitmap.
				thumbnail = ImageScaler.getPreview(new File(mediaUrl), size);
				if (thumbnail != null) {
					mThumbnailCache.put(id, thumbnail);
				}
			}
			imageView.setImageBitmap(thumbnail);
		}

		if (enableOnLongClick) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnChatListerner.onPlayPhoto("photo", mediaUrl);
				}
			});
			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					seletedConversation = data;
					new AlertDialog.Builder(mAct).setTitle(mContext.getString(R.string.dialog_select_option))
							.setItems(mContext.getResources().getStringArray(R.array.text_long_click_dialog_pdf_view), ChatPhotoView.this)
							.create().show();
					return true;
				}
			});
		} else {
			imageView.setOnClickListener(null);
			imageView.setOnLongClickListener(null);
		}
	}

	private void setBackgroundView(LinearLayout layout, String sendDevice, boolean isSend) {
		// Channel "mobile", in any case and with surrounding spaces, gives green bubbles, and any
		// other channel gives blue. isSend picks the right-hand bubble.
		if (sendDevice.trim().equalsIgnoreCase("mobile")) {
			layout.setBackgroundResource(isSend ? R.drawable.chat_bubble_green_right : R.drawable.chat_bubble_green_left);
		} else {
			layout.setBackgroundResource(isSend ? R.drawable.chat_bubble_blue_right : R.drawable.chat_bubble_blue_left);
		}
	}

	/**
	 * Starts the upload of the row's photo. One instance follows one upload at a time, like
	 * ChatPDFView.
	 */
	public void setLoadingProgress(CoreChatAdapter coreChatAdapter, ConversationData data, ProgressBar pgPercent,
								   ImageView closeButton, int position, PullToRefreshListView pullToRefresh) {
		coreChatAdapter.updateProgressById(data.getMsgId());
		mCoreChatAdapter = coreChatAdapter;
		mProgressPercent = pgPercent;
		mCloseButton = closeButton;
		mPosition = position;
		mConversationData = data;
		mProgressPercent.setVisibility(View.VISIBLE);

		Bitmap bitmap = null;
		// The descriptor is only valid while the stream is open, so scaling happens inside the try
		// block before the stream closes.
		try (FileInputStream in = new FileInputStream(data.getMediaUrl())) {
			// The photo is sent within 960 by 1140, keeping its shape.
			bitmap = ImageScaler.scaleFromFile(in.getFD(), 960, 1140);
		} catch (IOException e) {
			Log.e(TAG, "The photo can't be read: " + e.getMessage());
		}
		// An unreadable or undecodable file fails the row at once, before any network call.
		if (bitmap == null) {
			mCoreChatAdapter.onUploadFailByOne(mConversationData, mPosition);
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The whole JPEG at quality 90 is kept in memory. The same stream is handed over later if
		// the key request has to answer first.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		final ByteArrayInputStream stream = new ByteArrayInputStream(out.toByteArray());

		if (mApiKey != null && mApiKey.length() > 0) {
			uploadToCDN(stream, mApiKey);
		} else {
			final CDNHttpService service = new CDNHttpService();
			service.setServiceResponseHandler(new OnHttpResponse() {
				@Override
				public void onFail(Throwable throwable, String content) {
					SendLog.getInstance(mAct.getApplicationContext()).sendError("UploadFile", "throwable : " + throwable.getCause() + " , content : " + throwable.getMessage());
					mCoreChatAdapter.onUploadFailByOne(mConversationData, mPosition);
				}

				@Override
				public void onComplete(String jsonString) {
					try {
						JSONObject dataJson = new JSONObject(ParserUtil.getString(new JSONObject(jsonString), "data"));
						// The key from the reply's "data" object is joined with a fixed suffix and
						// passed through service.encode.
						mApiKey = service.encode(ParserUtil.getString(dataJson, "key") + "YOUR_CDN_SECRET");
						uploadToCDN(stream, mApiKey);
					} catch (JSONException e) {
						e.printStackTrace();
						mCoreChatAdapter.onUploadFailByOne(mConversationData, mPosition);
					}
				}
			});
			service.getKeyCDN();
		}
	}

	/** Shows the progress bar and close button again when the row of a running upload is redrawn. */
	public void resumeLoading(ProgressBar pgPercent, ImageView closeButton) {
		pgPercent.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.VISIBLE);
		mProgressPercent = pgPercent;
		mCloseButton = closeButton;
	}

	private void uploadToCDN(ByteArrayInputStream stream, String key) {
		// Reset for each upload, so an earlier cancel does not drop this upload's result.
		isCancel = false;
		mService = new CDNHttpService();
		mService.setServiceResponseHandler(new OnHttpResponse() {
			@Override
			public void onFail(Throwable error, String content) {
				Log.e(TAG, "Upload failed", error);
				mCoreChatAdapter.onUploadFailByOne(mConversationData, mPosition);
				mCloseButton.setVisibility(View.GONE);
			}

			@Override
			public void onComplete(String result) {
				try {
					JSONObject dataJson = new JSONObject(ParserUtil.getString(new JSONObject(result), "data"));
					String mediaUrl = ParserUtil.getString(dataJson, "short_url");
					// Only actionType "send_pm", trimmed and in any case, counts as private; every
					// other value sends to a group.
					boolean isGroup = !mConversationData.getActionType().trim().equalsIgnoreCase("send_pm");
					if (!isCancel) {
						// The pending row's message id is reused, so the sent message matches the
						// row. The receiver id fills both id arguments.
						ChatSocket.getInstance().sendMessage(isGroup, mConversationData.getMsgId(), mConversationData.getReceiverId(),
								mConversationData.getReceiverId(), "", "photo", mediaUrl);
						mCoreChatAdapter.onUploadFinish(mPosition);
					} else {
						// A cancelled upload was already reported as failed by the close button,
						// so its late result is dropped and the flag is reset.
						isCancel = false;
					}
					mCloseButton.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
					mCoreChatAdapter.onUploadFailByOne(mConversationData, mPosition);
				}
			}

			@Override
			public void onStart(long totalSize) {
				// The close button appears only once the upload has started, and it cancels this
				// upload's mService.
				mCloseButton.setVisibility(View.VISIBLE);
				mCloseButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mService.cancelRequests();
						isCancel = true;
						mCoreChatAdapter.onUploadFailByOne(mConversationData, mPosition);
						mCloseButton.setVisibility(View.GONE);
					}
				});
				mProgressPercent.setProgress(0);
			}

			@Override
			public void onProgress(float progress) {
				// Progress arrives as a fraction; 0.375 becomes 37 because the int cast truncates.
				mProgressPercent.setProgress((int) (progress * 100));
			}
		});
		mService.uploadCND(stream, key, "jpg");
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Items of R.array.text_long_click_dialog_pdf_view: open, save, forward, bookmark, cancel.
		switch (which) {
			case 0:
				mOnChatListerner.onPlayPhoto("photo", seletedConversation.getMediaUrl());
				break;
			case 1:
				savePhoto(seletedConversation.getMediaUrl());
				break;
			case 2:
				mCoreChatAdapter.setForwardMode(true, seletedConversation);
				break;
			case 3:
				mCoreChatAdapter.saveBookmark(seletedConversation, false);
				break;
			// Any other item, such as cancel, only closes the dialog.
			default:
				dialog.dismiss();
				break;
		}
	}

	/** Stores the photo in the app's picture folder and tells the gallery about it. */
	private void savePhoto(String url) {
		Glide.with(mContext).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				File file = new File(SavingMedia.getOutputMediaFileUri(mAct, SavingMedia.MEDIA_TYPE_IMAGE).getPath());
				try {
					FileOutputStream out = new FileOutputStream(file);
					// The bitmap is written as JPEG at quality 100. Any exception while writing
					// shows "Save Fail" instead.
					resource.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
					mAct.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
					Toast.makeText(mAct, "File Saved", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mAct, "Save Fail", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
