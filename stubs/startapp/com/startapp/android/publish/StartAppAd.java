/*
 * Stand-in for the StartApp ad SDK, which is outside code: it keeps only the members the app calls
 * and shows no ads, neither the splash nor the interstitial.
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {
	public StartAppAd(Context context) {
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void loadAd() {
	}

	public void showAd() {
	}
}
