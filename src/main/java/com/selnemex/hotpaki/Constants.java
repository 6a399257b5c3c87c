package com.selnemex.hotpaki;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Values shared by the tab screens: the ad SDK's ids, the three photo feeds and their alert.
 */
public class Constants {
	public static String dev_id = "000000000";
	public static String app_id = "000000000";
	/** Feeds of the Gorgeous, Stunning and Beautiful tabs, served by the feed on this machine. */
	public static String[] url = { "http://localhost:8642/gorgeous",
			"http://localhost:8642/stunning", "http://localhost:8642/beautiful" };

	public static void alertInternet(Activity activity, String message) {
		new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
