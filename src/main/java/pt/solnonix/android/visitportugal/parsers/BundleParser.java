/*
 * Reads a reply shaped as {"bundle":{"feed_bundle":{...},"media_bundle":{...}}} into one Bundles
 * object. The constructor keeps the raw text, and each getItem call parses it afresh.
 */
package pt.solnonix.android.visitportugal.parsers;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import pt.solnonix.android.visitportugal.models.Bundles;

public class BundleParser {
	
	protected String mJsonString;
	
	public BundleParser(String jsonString) {
		this.mJsonString = jsonString;
	}
	
	public Bundles getItem() throws JSONException {
		Bundles bundle = null;
		
		JSONTokener tokener = new JSONTokener(this.mJsonString);
		JSONObject jsonObject = new JSONObject(tokener);
		// getJSONObject throws JSONException when "bundle", "media_bundle" or "feed_bundle" is
		// absent, so those errors reach the caller rather than the catch below.
		JSONObject jsonObject_bundle = jsonObject.getJSONObject("bundle");
		JSONObject jsonObject_bundle_media = jsonObject_bundle.getJSONObject("media_bundle");
		JSONObject jsonObject_bundle_feed = jsonObject_bundle.getJSONObject("feed_bundle");
		
		try {
			// The feed values come first and the media values second, each as url, size, unit and
			// kilobyte size. A missing key becomes an empty string.
			bundle = new Bundles(jsonObject_bundle_feed.optString("bundle_url"),
								jsonObject_bundle_feed.optString("bundle_size"),
								jsonObject_bundle_feed.optString("bundle_size_unit"),
								jsonObject_bundle_feed.optString("bundle_size_kb"),
		
								jsonObject_bundle_media.optString("bundle_url"),
								jsonObject_bundle_media.optString("bundle_size"),
								jsonObject_bundle_media.optString("bundle_size_unit"),
								jsonObject_bundle_media.optString("bundle_size_kb"));
		} catch (Exception e) {
			Log.e("XXX","Failed to Bundle Parser");
		}
		
		return bundle;
	}
}
