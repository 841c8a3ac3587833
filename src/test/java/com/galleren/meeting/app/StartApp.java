/*
 * Walks the app from its launcher activity through at most five screens under Robolectric. Each
 * step builds the activity from the current intent and gives it time to finish on its own. It then
 * prints the activity's visible texts, pages through any ViewPager and taps it. Finally it follows
 * the next activity that screen started, and the walk stops when none starts.
 */
package com.galleren.meeting.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README "Start"): the host's part only. The replacement server on 127.0.0.1, the real
 * MessageService behind bindService, then the manifest's launcher activity with its Application;
 * each screen reached is printed (activity name and the texts of its visible views). A screen with
 * a pager is paged through and its last page tapped, as the user does on the welcome pages.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("server " + TestHost.server().url());
		TestHost.bindMessageService();
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("application " + app.getClass().getName());
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Capped at five so that screens starting one another cannot loop forever; a null intent
		// also ends the walk.
		for (int screens = 0; intent != null && screens < 5; screens++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			final Activity activity = Robolectric.buildActivity(c, intent).setup().get();
			// Waits up to one second for a screen that finishes by itself. A finishing screen is
			// still printed, but its pager is skipped.
			TestHost.waitFor(() -> activity.isFinishing(), 1000);
			print(activity);
			ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
			if (pager != null && !activity.isFinishing()) {
				for (int i = 0; i < pager.getAdapter().getCount(); i++) {
					pager.setCurrentItem(i, false);
					// The condition is never true, so this only runs the main looper for about 100
					// ms per page.
					TestHost.waitFor(() -> false, 100);
					System.out.println("  page " + (i + 1) + "/" + pager.getAdapter().getCount());
				}
				System.out.println("  tap");
				pager.getChildAt(pager.getChildCount() - 1).performClick();
			}
			// getNextStartedActivity returns null when nothing was started within five seconds,
			// and that ends the loop.
			TestHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View v) {
		// A view that is not shown is skipped together with its whole subtree.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Text takes precedence; an empty text falls back to the hint in brackets, so a hint
			// "phone" prints "[phone]", and a view with neither prints nothing.
			String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "[" + t.getHint() + "]";
			if (text.length() > 0) {
				System.out.println("  " + text.replace('\n', ' '));
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private static <T> T find(View v, Class<T> type) {
		// Searches depth-first, checking a view before its children, so the first match in child
		// order wins; a leaf that does not match returns null.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
