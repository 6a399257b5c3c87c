/*
 * Shows one photo tab. On create it checks connectivity, and then an AsyncTask fetches the feed
 * JSON from Constants.url[1] and collects one thumbnail URL per entry into MyArrList. Back on the
 * main thread, the task hands that list to ImageAdapter for the grid. Tapping a cell opens
 * PlayActivity with the cell's position and the whole feed text, which PlayActivity parses again
 * to find the full picture. The other two tab labels start their activity and finish this one, the
 * share and store icons launch outside intents, and back asks before finishing. The ad object's
 * pause and resume follow the activity's own.
 */
package com.selnemex.hotpaki;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab screen that shows a grid of thumbnails read from the feed at Constants.url[1]. The sibling
 * tabs replace this activity rather than stack on it.
 */
public class ActivityStun extends Activity {
	ImageView imageShare, imageStore, Loading;
	TextView actGorg, actStun, actBeau;
	GridView gridStun;
	/**
	 * Holds the feed JSON, written out again as text, once the body parses. It stays "" if the
	 * fetch or the parse fails, and it is sent to PlayActivity with each tap.
	 */
	String resultServer = "";
	Animation rotate;
	/**
	 * Read once in onCreate, so a connection that comes up later does not start a fetch.
	 */
	boolean isInternetPresent = false;
	ConnectionDetector cd;
	/**
	 * Filled on the background thread, then passed as the same list object to ImageAdapter in
	 * onPostExecute. Index i holds entry i's thumbnail, which matches the Position sent to
	 * PlayActivity.
	 */
	ArrayList<String> MyArrList;
	private StartAppAd startAppAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this, Constants.dev_id, Constants.app_id, false);
		StartAppAd.showSplash(this, savedInstanceState, new SplashConfig()
				.setTheme(SplashConfig.Theme.USER_DEFINED).setCustomScreen(
						R.layout.splash_startapp));

		setContentView(R.layout.activity_stunning);

		startAppAd = new StartAppAd(this);
		MyArrList = new ArrayList<String>();
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();

		rotate = AnimationUtils.loadAnimation(this, R.anim.rotation);
		Loading = (ImageView) findViewById(R.id.loading);
		// The spinner stays hidden until the task's onPreExecute, and it never shows when offline
		// because no task starts.
		Loading.setVisibility(View.INVISIBLE);
		gridStun = (GridView) findViewById(R.id.gridStun);
		imageStore = (ImageView) findViewById(R.id.imageStore);
		imageShare = (ImageView) findViewById(R.id.imageShare);
		actGorg = (TextView) findViewById(R.id.actGorg);
		actStun = (TextView) findViewById(R.id.actStun);
		actBeau = (TextView) findViewById(R.id.actBeau);

		actGorg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						ActivityGorg.class);
				startActivity(i);
				// A zero transition plus finish swaps tabs without animation and without keeping
				// this screen on the back stack, so back from the new tab does not return here.
				overridePendingTransition(0, 0);
				finish();
			}
		});
		actBeau.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						ActivityBeau.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		imageShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				// Plain text wrapped in a chooser, so the user picks the app each time. The store
				// link ends with this app's package name.
				intent.setType("text/plain");
				intent.putExtra(
						android.content.Intent.EXTRA_TEXT,
						"Hey, check out this app which has lots of paki celebrity photos of various kinds..\nhttps://play.google.com/store/apps/details?id="
								+ getPackageName());
				startActivity(Intent.createChooser(intent, "Share to Friends"));
			}
		});
		imageStore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The market scheme opens a store app. If no app handles it, startActivity throws
				// ActivityNotFoundException and the catch opens the web page instead.
				Uri uri = Uri.parse("market://search?q=pub:ExamplePublisher");
				Intent goToAllApp = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(goToAllApp);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/developer?id=ExamplePublisher")));
				}
			}
		});
		// The fetch runs only when online. Otherwise an alert with the i_think_girls text appears,
		// and the grid keeps no adapter.
		if (isInternetPresent)
			new getPicasaImageTask(Constants.url[1]).execute();
		else
			Constants.alertInternet(this, getResources().getString(
					R.string.i_think_girls));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwards the activity's pause and resume to the ad object.
		startAppAd.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startAppAd.onResume();
	}

	public class getPicasaImageTask extends AsyncTask<Void, Void, Void> {

		boolean loaded = false;
		/**
		 * Feed address fixed at construction; loaded turns true only after every entry has been
		 * read.
		 */
		String URL = "";

		getPicasaImageTask(String url) {
			URL = url;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before doInBackground, so the spinner is visible for the
			// whole fetch.
			Loading.startAnimation(rotate);
			Loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpClient lClient = new DefaultHttpClient();
				HttpGet lGetMethod = new HttpGet(URL);
				// An unreachable server makes execute throw, which skips the inner block and lands
				// in the outer catch.
				HttpResponse lResp = lClient.execute(lGetMethod);
				ByteArrayOutputStream lBOS = new ByteArrayOutputStream();
				try {
					lResp.getEntity().writeTo(lBOS);
					String lInfoStr = lBOS.toString("UTF-8");
					JSONObject jsonResponse = new JSONObject(lInfoStr);
					// Saved right after the text parses but before the entries are walked. A feed
					// that parses but has a malformed entry therefore still sets resultServer,
					// while loaded stays false.
					resultServer = jsonResponse.toString();
					Log.d("jsonResponse", jsonResponse.toString());
					JSONObject root = jsonResponse.getJSONObject("feed");
					JSONArray postsArray = root.getJSONArray("entry");
					Log.i("postsArray ", postsArray.length() + "");
					for (int i = 0; i < postsArray.length(); i++) {
						JSONObject fArray = postsArray.getJSONObject(i);
						JSONObject mGroup = fArray
								.getJSONObject("media$group");
						JSONArray mArray = mGroup
								.getJSONArray("media$thumbnail");
						JSONObject mThumb = mArray.getJSONObject(Math
								.min(2, mArray.length() - 1));
						String url = mThumb.getString("url");
						Log.d("urlllll", url);
						MyArrList.add(url);
					}
					loaded = true;
					return null;
				} catch (Exception e) {
					Log.i("exception 1", e.toString());
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				Log.i("exception 2", e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread whether or not doInBackground succeeded, so the grid always
			// gets an adapter, which is empty when nothing was parsed.
			gridStun.setAdapter(new ImageAdapter(ActivityStun.this,
					MyArrList));
			gridStun.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					Intent i = new Intent(ActivityStun.this,
							PlayActivity.class);
					// The position indexes the same entry array that PlayActivity reads, because
					// each entry added exactly one URL, in order.
					i.putExtra("Position", position);
					i.putExtra("resultServer", resultServer);
					startActivity(i);
				}
			});
			Loading.clearAnimation();
			Loading.setVisibility(View.INVISIBLE);
			// The alert is skipped when this activity is already finishing, for example after a
			// tab switch during the fetch.
			if (!loaded && !isFinishing())
				Constants.alertInternet(ActivityStun.this,
						getString(R.string.load_failed));
		}
	}

	public class ImageAdapter extends BaseAdapter {

		private Context context;
		/**
		 * The empty list is replaced in the constructor by the caller's list, so the adapter sees
		 * whatever the task collected.
		 */
		private ArrayList<String> MyArrList = new ArrayList<String>();

		public ImageAdapter(Context c, ArrayList<String> myArrList) {
			context = c;
			MyArrList = myArrList;
		}

		@Override
		public int getCount() {
			return MyArrList.size();
		}

		@Override
		public Object getItem(int position) {
			return MyArrList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id; the list is never reordered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			final View gridView;
			// Reuses recycled cell views. The image view is pointed at this position's URL on
			// every call, so a reused cell never keeps an old picture's request.
			if (convertView == null) {
				gridView = inflater.inflate(R.layout.sample_column, parent,
						false);
			} else {
				gridView = convertView;
			}
			final ImageView imageView = (ImageView) gridView
					.findViewById(R.id.ColPhoto);
			try {
				AQuery aq = new AQuery(ActivityStun.this);
				// AQuery loads the URL asynchronously with caching on and shows progress. The
				// callback sets the bitmap on the view that was loading it.
				aq.id(imageView).progress(ActivityStun.this)
						.image(MyArrList.get(position), true, true, 0, 0,
								new BitmapAjaxCallback() {

									@Override
									public void callback(String url,
											ImageView iv, Bitmap bm,
											AjaxStatus status) {
										iv.setImageBitmap(bm);
									}
								});
			} catch (Exception e) {
				// An exception while starting the load shows the system's report icon in the cell.
				imageView
						.setImageResource(android.R.drawable.ic_menu_report_image);
			}
			return gridView;
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not finish right away; it opens a Holo-themed dialog built from the
		// dialog_quit layout.
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(ActivityStun.this,
						android.R.style.Theme_Holo));
		final AlertDialog alertDialog = alertDialogBuilder.create();
		View view = getLayoutInflater().inflate(R.layout.dialog_quit, null);
		TextView yes = (TextView) view.findViewById(R.id.yes);
		TextView no = (TextView) view.findViewById(R.id.no);
		yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
				// Yes dismisses, asks the ad object to load and show an ad, then finishes. No only
				// dismisses, leaving the activity running.
				startAppAd.loadAd();
				startAppAd.showAd();
				finish();
			}
		});
		no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});
		alertDialogBuilder.setView(view);
		// Attaches the quit layout to the created dialog with no spacing; the yes and no handlers
		// dismiss this same instance.
		alertDialog.setView(view, 0, 0, 0, 0);
		alertDialog.show();
	}
}
