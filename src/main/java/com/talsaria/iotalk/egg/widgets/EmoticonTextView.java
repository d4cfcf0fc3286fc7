package com.talsaria.iotalk.egg.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.utils.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView that shows the emoticon codes of a message, "(name)" for each "name.png" of
 * R.array.emotion, as the emoticon images from assets/big.
 */
public class EmoticonTextView extends TextView {

	private static final Pattern CODE = Pattern.compile("\\(([^()\\s]+)\\)");
	private static List<String> sNames;
	private static final HashMap<String, Bitmap> sIcons = new HashMap<String, Bitmap>();

	public EmoticonTextView(Context context) {
		super(context);
	}

	public EmoticonTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmoticonTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private static List<String> names(Context context) {
		if (sNames == null) {
			sNames = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.emotion)));
			for (int i = 0; i < sNames.size(); i++) {
				sNames.set(i, sNames.get(i).replace(".png", ""));
			}
		}
		return sNames;
	}

	/**
	 * The text for places that show plain text only: each emoticon code "(name)" becomes
	 * "[name]". Example: "(smile) hi" gives "[smile] hi".
	 */
	public static String getEmoticonText(Context context, String text) {
		if (text == null) {
			return "";
		}
		Matcher m = CODE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = m.group(1);
			m.appendReplacement(sb, Matcher.quoteReplacement(names(context).contains(name) ? "[" + name + "]" : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Shows the text with its emoticon codes drawn as images, a line and a half high. Spans
	 * already on the text are kept.
	 */
	public void setEmoText(CharSequence text) {
		if (text == null) {
			setText("");
			return;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		int size = (int) (getTextSize() * 1.5f);
		Matcher m = CODE.matcher(text);
		while (m.find()) {
			Bitmap icon = icon(getContext(), m.group(1));
			if (icon != null) {
				Drawable d = new BitmapDrawable(getResources(), icon);
				d.setBounds(0, 0, size, size);
				builder.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		setText(builder);
	}

	private static Bitmap icon(Context context, String name) {
		if (!names(context).contains(name)) {
			return null;
		}
		Bitmap icon = sIcons.get(name);
		if (icon == null) {
			icon = FileUtils.getBitmapFromAsset(context, "big/" + name + ".png");
			if (icon != null) {
				sIcons.put(name, icon);
			}
		}
		return icon;
	}
}
