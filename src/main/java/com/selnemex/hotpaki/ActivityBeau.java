/*
 * Shows a grid of thumbnail images read from a JSON feed, along with a StartApp splash, share and
 * store buttons, and tabs that switch to sibling screens. onCreate binds the views and listeners,
 * then starts getPicasaImageTask only if a connection was detected. The task's background step
 * fills MyArrList and resultServer. onPostExecute hands that list to ImageAdapter and opens
 * PlayActivity on a tap, passing the position and the feed text. Pressing back opens a custom quit
 * dialog that shows an interstitial ad before finishing.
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

public class ActivityBeau extends Activity {
	ImageView imageShare, imageStore, Loading;
	TextView actGorg, actStun, actBeau;
	GridView gridBeau;
	/**
	 * Feed JSON re-serialised on the background thread and passed whole to PlayActivity; it stays
	 * empty if the request or the top-level JSON parse fails.
	 */
	String resultServer = "";
	Animation rotate;
	boolean isInternetPresent = false;
	ConnectionDetector cd;
	/**
	 * Thumbnail URLs in feed entry order: each entry adds exactly one, so list index, grid
	 * position and entry index agree.
	 */
	ArrayList<String> MyArrList;
	private StartAppAd startAppAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised before the splash and before the StartAppAd built below.
		StartAppSDK.init(this, Constants.dev_id, Constants.app_id, false);
		StartAppAd.showSplash(this, savedInstanceState, new SplashConfig()
				.setTheme(SplashConfig.Theme.USER_DEFINED).setCustomScreen(
						R.layout.splash_startapp));

		setContentView(R.layout.activity_beautiful);

		startAppAd = new StartAppAd(this);
		MyArrList = new ArrayList<String>();
		cd = new ConnectionDetector(getApplicationContext());
		// Connectivity is sampled once, here; the result only decides whether the download starts.
		isInternetPresent = cd.isConnectingToInternet();

		rotate = AnimationUtils.loadAnimation(this, R.anim.rotation);
		Loading = (ImageView) findViewById(R.id.loading);
		// Hidden until onPreExecute starts the rotation.
		Loading.setVisibility(View.INVISIBLE);
		gridBeau = (GridView) findViewById(R.id.gridBeau);
		imageStore = (ImageView) findViewById(R.id.imageStore);
		imageShare = (ImageView) findViewById(R.id.imageShare);
		actGorg = (TextView) findViewById(R.id.actGorg);
		actStun = (TextView) findViewById(R.id.actStun);
		actBeau = (TextView) findViewById(R.id.actBeau);

		imageShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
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
		actStun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						ActivityStun.class);
				startActivity(i);
				// Zero animations make the switch look like a tab change, and finish() keeps tab
				// switches from stacking activities.
				overridePendingTransition(0, 0);
				finish();
			}
		});
		actGorg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						ActivityGorg.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		// execute() runs onPreExecute on the UI thread before doInBackground starts.
		if (isInternetPresent)
			new getPicasaImageTask().execute();
		else
			Constants.alertInternet(this, getResources().getString(
					R.string.i_think_girls));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The ad object is forwarded the same lifecycle events as the activity.
		startAppAd.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startAppAd.onResume();
	}

	public class getPicasaImageTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Set only after every entry yields a URL; onPostExecute shows the failure alert while it
		 * is false.
		 */
		boolean loaded = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Loading.startAnimation(rotate);
			Loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpClient lClient = new DefaultHttpClient();
				// Reads the feed at index 2 of Constants.url; ActivityGorg reads index 0.
				HttpGet lGetMethod = new HttpGet(Constants.url[2]);
				HttpResponse lResp = lClient.execute(lGetMethod);
				ByteArrayOutputStream lBOS = new ByteArrayOutputStream();
				try {
					// getting response
					lResp.getEntity().writeTo(lBOS);
					String lInfoStr = lBOS.toString("UTF-8");
					// converting response to json object
					JSONObject jsonResponse = new JSONObject(lInfoStr);
					// Stores the parsed object's serialised form, not the raw body text.
					resultServer = jsonResponse.toString();
					Log.d("jsonResponse", jsonResponse.toString());
					// get 'feed' object
					JSONObject root = jsonResponse.getJSONObject("feed");
					// get 'entry' array
					JSONArray postsArray = root.getJSONArray("entry");
					Log.i("postsArray ", postsArray.length() + "");
					// looping through posts array get single object
					for (int i = 0; i < postsArray.length(); i++) {
						// Worked cases for the index below: 5 thumbnails pick index 2, 2
						// thumbnails give min(2,1)=1, and 0 give -1, which makes getJSONObject
						// throw.
						JSONObject fArray = postsArray.getJSONObject(i);
						JSONObject mGroup = fArray
								.getJSONObject("media$group");
						JSONArray mArray = mGroup
								.getJSONArray("media$thumbnail");
						// Index 2 is the third thumbnail of each entry; an entry with fewer takes
						// its last, so grid positions stay those of the entries.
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
			// Runs on the UI thread whether or not loading succeeded, so the grid may show a
			// partial list or none.
			gridBeau.setAdapter(new ImageAdapter(ActivityBeau.this,
					MyArrList));
			gridBeau.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					Intent i = new Intent(ActivityBeau.this,
							PlayActivity.class);
					i.putExtra("Position", position);
					// The position matches the entry index in this feed text, because each entry
					// added one URL in order.
					i.putExtra("resultServer", resultServer);
					startActivity(i);
				}
			});
			Loading.clearAnimation();
			Loading.setVisibility(View.INVISIBLE);
			// Skips the alert once the activity is finishing, for example after a tab switch
			// during the download.
			if (!loaded && !isFinishing())
				Constants.alertInternet(ActivityBeau.this,
						getString(R.string.load_failed));
		}
	}

	/**
	 * Holds the same list object the task filled, not a copy.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context context;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			final View gridView;
			// Reuses a recycled cell when the grid offers one, and inflates a new one otherwise.
			if (convertView == null) {
				gridView = inflater.inflate(R.layout.sample_column, parent,
						false);
			} else {
				gridView = convertView;
			}
			final ImageView imageView = (ImageView) gridView
					.findViewById(R.id.ColPhoto);
			try {
				AQuery aq = new AQuery(ActivityBeau.this);
				// The two true flags turn on AQuery's memory and file caches; the zeros ask for no
				// downsampling and no fallback image.
				aq.id(imageView).progress(ActivityBeau.this)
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
				// Only exceptions thrown while the request is being set up reach here; the cell
				// then shows a platform placeholder icon.
				imageView
						.setImageResource(android.R.drawable.ic_menu_report_image);
			}
			return gridView;
		}
	}

	@Override
	public void onBackPressed() {
		// The Holo theme wrapper styles the dialog no matter what theme the activity uses.
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(ActivityBeau.this,
						android.R.style.Theme_Holo));
		final AlertDialog alertDialog = alertDialogBuilder.create();
		View view = getLayoutInflater().inflate(R.layout.dialog_quit, null);
		TextView yes = (TextView) view.findViewById(R.id.yes);
		TextView no = (TextView) view.findViewById(R.id.no);

		yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
				// On yes, the dialog closes, an interstitial is loaded and shown, and the activity
				// finishes.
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
		// Setting the view with zero spacing removes the dialog's default padding around the
		// custom layout.
		alertDialog.setView(view, 0, 0, 0, 0);
		alertDialog.show();
	}
}
