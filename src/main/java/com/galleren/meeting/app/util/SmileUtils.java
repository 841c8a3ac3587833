/*
 * Wraps chat text in a Spannable so views receive a spannable type. Null text becomes an empty
 * Spannable.
 */
package com.galleren.meeting.app.util;

import android.content.Context;
import android.text.Spannable;

/**
 * Chat text for display. The app has no emoticon set, so the text carries no image spans.
 */
public class SmileUtils {

	private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

	public static Spannable getSmiledText(Context context, CharSequence text) {
		return spannableFactory.newSpannable(text == null ? "" : text);
	}
}
