package com.talsaria.iotalk.egg.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.helper.ImageHelper;

/**
 * Sticker of a chat row, shown without a bubble: from the installed sticker file when the row has
 * its path, otherwise from the url the server gave.
 */
public class ChatStickerView {
	private Context mContext;

	public ChatStickerView(Context context) {
		mContext = context;
	}

	public void setSticker(LinearLayout layout, String mediaUrl, int width) {
		layout.removeAllViews();
		layout.setBackgroundColor(0);
		int size = width / 3;
		ImageView imageView = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.chat_imageview, null);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		layout.addView(imageView);
		if (mediaUrl.startsWith("http")) {
			ImageHelper.loadImage(mContext, mediaUrl, imageView);
		} else {
			imageView.setImageBitmap(BitmapFactory.decodeFile(mediaUrl));
		}
	}
}
