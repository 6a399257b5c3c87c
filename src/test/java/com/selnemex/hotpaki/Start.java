package com.selnemex.hotpaki;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import feed.FeedServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host, Robolectric, with the feed stand-in serving
 * stubs/photofeed/pictures at Constants.url. It launches the manifest's launcher activity, taps
 * Stunning, then the first photo; it prints each screen and writes its screenshot to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// Sets up native graphics' JNI classes here, before the image loads race to do it.
		try (FileInputStream png = new FileInputStream("src/main/res/drawable/share.png")) {
			BitmapFactory.decodeFileDescriptor(png.getFD());
		}
		HttpServer feed = FeedServer.start(new File("stubs/photofeed/pictures"),
				Uri.parse(Constants.url[0]).getPort());
		Activity gorgeous = Host.launch();
		show(gorgeous, R.id.gridGorg);
		gorgeous.findViewById(R.id.actStun).performClick();
		Activity stunning = Host.open(shadowOf(gorgeous).getNextStartedActivity());
		GridView grid = show(stunning, R.id.gridStun);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity play = Host.open(shadowOf(stunning).getNextStartedActivity());
		ImageView photo = play.findViewById(R.id.imagePlay);
		Host.waitFor(() -> photo.getDrawable() != null);
		System.out.println(play.getLocalClassName() + " shows entry "
				+ play.getIntent().getIntExtra("Position", -1));
		screenshot(play);
		feed.stop(0);
	}

	/** Waits for the grid and the photos in sight, prints them and takes a screenshot. */
	static GridView show(Activity activity, int gridId) throws Exception {
		GridView grid = activity.findViewById(gridId);
		Host.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
		for (int i = 0; i < grid.getChildCount(); i++) {
			ImageView photo = grid.getChildAt(i).findViewById(R.id.ColPhoto);
			Host.waitFor(() -> photo.getDrawable() != null);
		}
		System.out.println(activity.getLocalClassName() + " grid: " + grid.getAdapter().getCount() + " photos");
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			System.out.println("  " + grid.getAdapter().getItem(i));
		screenshot(activity);
		return grid;
	}

	static void screenshot(Activity activity) throws Exception {
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target", activity.getLocalClassName() + ".png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: " + file);
	}
}
