package com.solvira.mytrot_hojung.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Text formatting: numbers with thousands separators, and the server's dates ("yyyy-MM-dd HH:mm:ss"). */
public class FormatUtil {
	public static final String SERVER_DATE = "yyyy-MM-dd HH:mm:ss";

	/** No trimming: "  " is not empty. */
	public static boolean isNullorEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** "1234567" gives "1,234,567" and "12.5" gives "12.5"; "" gives "0"; text that is no number is returned as it is. */
	public static String toPriceFormat(String number) {
		if (isNullorEmpty(number))
			return "0";
		try {
			return toPriceFormat(Double.parseDouble(number));
		} catch (NumberFormatException e) {
			return number;
		}
	}

	public static String toPriceFormat(int number) {
		return toPriceFormat((double) number);
	}

	/** Up to two decimals, without trailing zeros: 1234.0 gives "1,234", 0.5 gives "0.5". */
	public static String toPriceFormat(double number) {
		return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(number);
	}

	public static String twoNumber(int number) {
		return String.format(Locale.US, "%02d", number);
	}

	/** Today as "yyyy-MM-dd". */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/** Now as "yyyyMMddHHmmss". */
	public static String getCurrentDateHms() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	public static int getCurrentMinute() {
		return Calendar.getInstance().get(Calendar.MINUTE);
	}

	/** Keeps the line breaks of a plain-text post when it is shown with Html.fromHtml. */
	public static String replaceTag(String text) {
		if (text == null)
			return "";
		return text.replace("\r\n", "<br>").replace("\n", "<br>");
	}

	/** A server date in the given pattern, with 오전/오후 for "a"; text that is no server date is returned as it is. */
	public static String convertDateAmPm(String date, String format) {
		Date d = parse(date);
		if (d == null)
			return date;
		return new SimpleDateFormat(format, Locale.KOREA).format(d);
	}

	/** Only the time ("오후 03:12") for today's dates, only the day ("yyyy-MM-dd") for older ones. */
	public static String convertDateAmPmRemoveToday(String date) {
		Date d = parse(date);
		if (d == null)
			return date;
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
		if (day.equals(getCurrentDate()))
			return new SimpleDateFormat("a hh:mm", Locale.KOREA).format(d);
		return day;
	}

	/** "방금 전", "N분 전" or "N시간 전" within a day, else the day ("yyyy-MM-dd"). */
	public static String getReplyDateFormat(String date) {
		Date d = parse(date);
		if (d == null)
			return date;
		long minutes = (System.currentTimeMillis() - d.getTime()) / 60000;
		if (minutes < 1)
			return "방금 전";
		if (minutes < 60)
			return minutes + "분 전";
		if (minutes < 24 * 60)
			return (minutes / 60) + "시간 전";
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
	}

	private static Date parse(String date) {
		if (isNullorEmpty(date))
			return null;
		try {
			return new SimpleDateFormat(SERVER_DATE, Locale.US).parse(date);
		} catch (Exception e) {
			return null;
		}
	}
}
