package com.valdanor.groupon.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;

/**
 * Small text helpers shared by the activities.
 */
public class CommonUtils {

	/**
	 * Strikes through the whole string, e.g. an original price shown next to the current one.
	 */
	public static SpannableString getDeleteLine(String str) {
		SpannableString ss = new SpannableString(str);
		StrikethroughSpan deleteLineSpan = new StrikethroughSpan();
		ss.setSpan(deleteLineSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
}
