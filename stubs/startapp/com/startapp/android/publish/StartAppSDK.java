/*
 * Stand-in for the StartApp ad SDK, which is outside code: it keeps only the members the app calls
 * and shows no ads.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
	public static void init(Context context, String devId, String appId, boolean returnAds) {
	}
}
