package com.talsaria.iotalk.egg.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the server's "yyyy-MM-dd HH:mm:ss" times for display. Text that does not parse is shown
 * as it is.
 */
public class Utils {

	private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private Date parse(String time) {
		try {
			return new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(time);
		} catch (ParseException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}

	/** A post's time: "5 minutes ago", "yesterday" and so on. */
	public String timeConvert2(String time) {
		Date date = parse(time);
		if (date == null) return time;
		return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS).toString();
	}

	/** A chat's time: the clock time today, the date before today. */
	public String timeConvert3(Context context, String time) {
		Date date = parse(time);
		if (date == null) return time;
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar now = Calendar.getInstance();
		boolean today = then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
		return new SimpleDateFormat(today ? "HH:mm" : "dd/MM/yy", Locale.US).format(date);
	}

	/** Elapsed time without a suffix, e.g. "5 minutes"; the caller appends " ago". */
	public String timeConvert4(String time) {
		Date date = parse(time);
		if (date == null) return time;
		long minutes = Math.max(0, (System.currentTimeMillis() - date.getTime()) / 60000);
		if (minutes < 60) return minutes + (minutes == 1 ? " minute" : " minutes");
		long hours = minutes / 60;
		if (hours < 24) return hours + (hours == 1 ? " hour" : " hours");
		long days = hours / 24;
		return days + (days == 1 ? " day" : " days");
	}
}
