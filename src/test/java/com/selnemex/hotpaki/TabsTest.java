/*
 * Runs the tab screens under Robolectric against a loopback HTTP server whose routes come from the
 * served map. Before each test, serve() points all three Constants.url entries at a fresh port,
 * and stop() shuts the server afterwards. serveFeed builds feeds with a chosen thumbnail count per
 * entry, grid waits for the fetch and reads the adapter, and assertTab checks the shown thumbnails
 * and tab switching. The tests cover the launcher, each tab, cell taps, share, the store fallback,
 * the quit dialog, offline start, short thumbnail lists and failed fetches.
 */
package com.selnemex.hotpaki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	/**
	 * Maps a request path to its body, and a path not in the map gets a 404. Tests fill it before
	 * opening an activity, because the fetch starts in onCreate.
	 */
	final Map<String, byte[]> served = new HashMap<>();
	HttpServer server;
	String base;

	/** Serves `served` on a fresh port (AQuery caches by URL); tab i reads /feed<i>. */
	@Before
	public void serve() throws Exception {
		// Port 0 lets the system choose a free port, so each test's URLs differ from the previous
		// test's and cannot hit cached responses.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = served.get(exchange.getRequestURI().getPath());
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort() + "/";
		// Constants.url is static and mutable, so overwriting all three entries makes every tab,
		// the launcher's included, fetch from this server at /feed0, /feed1 and /feed2.
		for (int i = 0; i < 3; i++)
			Constants.url[i] = base + "feed" + i;
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** Serves at /feed<tab> a feed whose entry i has picture e<i> and thumbnails[i] thumbnails e<i>t<j>. */
	String serveFeed(int tab, int... thumbnails) throws Exception {
		JSONArray entries = new JSONArray();
		for (int i = 0; i < thumbnails.length; i++) {
			JSONArray urls = new JSONArray();
			// For example, serveFeed(0, 3, 2) gives entry 0 thumbnails e0t0 to e0t2 and picture
			// e0, and entry 1 thumbnails e1t0 and e1t1 and picture e1.
			for (int j = 0; j < thumbnails[i]; j++)
				urls.put(new JSONObject().put("url", base + "e" + i + "t" + j));
			entries.put(new JSONObject().put("media$group", new JSONObject().put("media$thumbnail", urls)
					.put("media$content", new JSONArray().put(new JSONObject().put("url", base + "e" + i)))));
		}
		String feed = new JSONObject().put("feed", new JSONObject().put("entry", entries)).toString();
		served.put("/feed" + tab, feed.getBytes());
		// Returned so a test can compare it with the resultServer extra that a tap passes on.
		return feed;
	}

	Activity open(Class<? extends Activity> tab) throws Exception {
		return Host.open(new Intent(RuntimeEnvironment.getApplication(), tab));
	}

	/** Waits for the fetch to end and returns what the grid shows; the spinner is hidden by then. */
	List<Object> grid(Activity tab, int gridId) throws Exception {
		GridView grid = tab.findViewById(gridId);
		// A non-null adapter marks the end of the fetch in both outcomes, since onPostExecute sets
		// one whether or not parsing succeeded.
		Host.waitFor(() -> grid.getAdapter() != null);
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.loading).getVisibility());
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			items.add(grid.getAdapter().getItem(i));
		return items;
	}

	static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The tab shows thumbnail 2 of each entry; a tap on another tab starts it and finishes this one. */
	void assertTab(Activity tab, int gridId) throws Exception {
		// Each entry has three thumbnails, so min(2, 3 - 1) = 2 picks e0t2 and e1t2.
		assertEquals(Arrays.asList(base + "e0t2", base + "e1t2"), grid(tab, gridId));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		int[] ids = { R.id.actGorg, R.id.actStun, R.id.actBeau };
		Class<?>[] tabs = { ActivityGorg.class, ActivityStun.class, ActivityBeau.class };
		for (int i = 0; i < 3; i++)
			if (tabs[i] != tab.getClass()) {
				// Clicking on the same activity again works because finish only marks it
				// finishing. getNextStartedActivity then returns each started intent in turn.
				tab.findViewById(ids[i]).performClick();
				assertEquals(tabs[i].getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
				assertTrue(tab.isFinishing());
			}
	}

	@Test
	public void launcherOpensGorgeous() throws Exception {
		serveFeed(0, 3, 3);
		assertTab(Host.launch(), R.id.gridGorg);
	}

	@Test
	public void stunningTab() throws Exception {
		serveFeed(1, 3, 3);
		assertTab(open(ActivityStun.class), R.id.gridStun);
	}

	@Test
	public void beautifulTab() throws Exception {
		serveFeed(2, 3, 3);
		assertTab(open(ActivityBeau.class), R.id.gridBeau);
	}

	@Test
	public void tappingACellShowsThatEntrysPicture() throws Exception {
		String feed = serveFeed(0, 3, 3);
		// A real PNG at /e1 lets the picture decode, so the drawable becomes non-null.
		served.put("/e1", Files.readAllBytes(Paths.get("src/main/res/drawable/share.png")));
		Activity tab = open(ActivityGorg.class);
		grid(tab, R.id.gridGorg);
		((GridView) tab.findViewById(R.id.gridGorg)).performItemClick(null, 1, 1);
		Intent play = shadowOf(tab).getNextStartedActivity();
		assertEquals(1, play.getIntExtra("Position", -1));
		assertEquals(feed, play.getStringExtra("resultServer"));
		ImageView picture = Host.open(play).findViewById(R.id.imagePlay);
		Host.waitFor(() -> picture.getDrawable() != null);
	}

	@Test
	public void shareSendsTheStoreLinkThroughAChooser() throws Exception {
		Activity tab = open(ActivityGorg.class);
		tab.findViewById(R.id.imageShare).performClick();
		Intent chooser = shadowOf(tab).getNextStartedActivity();
		assertEquals("Share to Friends", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.selnemex.hotpaki"));
	}

	@Test
	public void moreAppsOpensTheMarketOrElseTheDeveloperPage() throws Exception {
		Activity tab = open(ActivityGorg.class);
		tab.findViewById(R.id.imageStore).performClick();
		assertEquals("market://search?q=pub:ExamplePublisher",
				shadowOf(tab).getNextStartedActivity().getDataString());
		// No store app: only a browser takes the http page.
		String page = "http://play.google.com/store/apps/developer?id=ExamplePublisher";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		shadowOf(tab.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
		// With checkActivities on, starting an intent that nothing resolves throws
		// ActivityNotFoundException. The market intent therefore fails, and the fallback page
		// matches the added browser entry.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tab.findViewById(R.id.imageStore).performClick();
		assertEquals(page, shadowOf(tab).getNextStartedActivity().getDataString());
	}

	@Test
	public void backAsksToQuitYesFinishesNoStays() throws Exception {
		Activity tab = open(ActivityGorg.class);
		// No comes first so that the activity is still alive for the Yes round, which must leave
		// it finishing.
		for (int answer : new int[] { R.id.no, R.id.yes }) {
			tab.onBackPressed();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.findViewById(answer).performClick();
			assertFalse(dialog.isShowing());
			assertEquals(answer == R.id.yes, tab.isFinishing());
		}
	}

	@Test
	public void offlineAlertsAndFetchesNothing() throws Exception {
		serveFeed(0, 3);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected active network makes isConnectingToInternet false, so onCreate shows the
		// alert instead of starting the task.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		Activity tab = open(ActivityGorg.class);
		assertEquals(tab.getString(R.string.i_think_girls), alert());
		// A null adapter shows no task ran, because onPostExecute always sets one.
		assertNull(((GridView) tab.findViewById(R.id.gridGorg)).getAdapter());
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void anEntryWithFewerThanThreeThumbnailsShowsItsLast() throws Exception {
		// Entry 1 has two thumbnails, so min(2, 2 - 1) = 1 picks e1t1.
		serveFeed(0, 3, 2, 3);
		assertEquals(Arrays.asList(base + "e0t2", base + "e1t1", base + "e2t2"),
				grid(open(ActivityGorg.class), R.id.gridGorg));
	}

	@Test
	public void aFailedFetchLeavesAnEmptyGridAndSaysSo() throws Exception {
		served.put("/feed0", "not json".getBytes());
		// Round 0 gets a 200 response whose body is not JSON, which fails inside the inner try.
		// Round 1 stops the server, so execute throws and reaches the outer catch. Both rounds
		// must give an empty grid, resultServer "" and the load_failed alert.
		for (int i = 0; i < 2; i++) {
			if (i == 1)
				server.stop(0); // unreachable
			ActivityGorg tab = (ActivityGorg) open(ActivityGorg.class);
			assertTrue(grid(tab, R.id.gridGorg).isEmpty());
			assertEquals("", tab.resultServer);
			assertEquals(tab.getString(R.string.load_failed), alert());
			// Clears the recorded dialogs so that round 1 reads its own alert.
			ShadowAlertDialog.reset();
		}
	}
}
