package com.selnemex.hotpaki;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the host does for the start and the tests: starts activities and lets the app run. */
class Host {
	/** Opens the manifest's launcher activity, as a tap on the app's icon does. */
	static Activity launch() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Creates, starts and shows the activity that the intent names. */
	static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** Runs the main looper, where the fetches and image loads post back, until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
	}
}
