/*
 * Shows one feed entry's full picture. It parses the feed text from extra resultServer again,
 * follows feed.entry[Position].media$group, and loads the first media$content URL into the image
 * view. Any parse or lookup failure shows a report icon instead.
 */
package com.selnemex.hotpaki;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.androidquery.AQuery;

import org.json.JSONObject;

/**
 * Shows the full-size picture of the feed entry at extra "Position" of the feed JSON given in
 * extra "resultServer".
 */
public class PlayActivity extends Activity {
	ImageView imagePlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		imagePlay = (ImageView) findViewById(R.id.imagePlay);
		// Position defaults to 0, the first entry, when the extra is absent.
		int position = getIntent().getIntExtra("Position", 0);
		String resultServer = getIntent().getStringExtra("resultServer");
		try {
			JSONObject mGroup = new JSONObject(resultServer).getJSONObject("feed")
					.getJSONArray("entry").getJSONObject(position)
					.getJSONObject("media$group");
			String url = mGroup.getJSONArray("media$content").getJSONObject(0)
					.getString("url");
			new AQuery(this).id(imagePlay).progress(this).image(url, true, true);
		} catch (Exception e) {
			Log.i("exception", e.toString());
			imagePlay.setImageResource(android.R.drawable.ic_menu_report_image);
		}
	}
}
