/*
 * Holds the process-wide cross-promo state: the JSON feed and the set of packages whose install
 * the user started. initialize reads the feed address from manifest meta-data and fetches it on a
 * pool thread with LoadFeedTask; the task's result then replaces the feed on the main thread. The
 * ad-view callbacks turn view events into session events with placement interstitial. A click also
 * records the package and opens its install link.
 */
package com.sysafen.api.crosspromo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.sysafen.enhance.tracking.EnhanceEvent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

@SuppressLint("LongLogTag")
public class CrossPromoClient
{

	private final static String TAG = "enhance.sdk.api.CrossPromoClient";
	private static CrossPromoClient s_instance;
	/**
	 * Written only on the main thread by LoadFeedTask; a failed load sets it to null, replacing
	 * any earlier feed.
	 */
	JSONObject m_jsonFeed;
	/** Package names of apps whose install the user started. */
	Set<String> m_trackedApps = new HashSet<String>();

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized CrossPromoClient getInstance() {
		if (s_instance == null)
			s_instance = new CrossPromoClient();
		return s_instance;
	}

	/** The feed, or null until it has loaded or when loading failed. */
	public JSONObject getJSONFeed() {
		return m_jsonFeed;
	}

	/** Loads the feed from the address in the manifest meta-data crosspromo_feed_url. */
	public void initialize(Context context) {
		try {
			// Any failure here, such as an app without meta-data, is logged and starts no load, so
			// the current feed stays as it is.
			String url = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("crosspromo_feed_url");
			Log.d(TAG, "load feed: " + url);
			new LoadFeedTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
		catch (Exception e) {
			Log.d(TAG, "exception in initialize: " + e.toString());
		}
	}

	public void trackInstalledApp(JSONObject app) {
		String strPackageName = app.optString("packagename");
		Log.d(TAG, "track install: " + strPackageName);
		m_trackedApps.add(strPackageName);
	}

	public void onAdOpened(CrossPromoAdView crossPromoAdView, JSONObject ad) {
		EnhanceEvent.getInstance().logSessionEvent("e_crosspromo_show", "interstitial", ad.optString("packagename"));
	}

	public void onAdClicked(CrossPromoAdView crossPromoAdView, JSONObject ad) {
		EnhanceEvent.getInstance().logSessionEvent("e_crosspromo_install", "interstitial", ad.optString("packagename"));
		// Recorded before the store opens, so the package is tracked even when no activity can
		// handle the link.
		trackInstalledApp(ad);
		try {
			// A missing install_link, or no handler for the address, ends in the catch; the event
			// and tracking above stay in place.
			crossPromoAdView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getString("install_link"))));
		}
		catch (Exception e) {
			Log.d(TAG, "exception in onAdClicked: " + e.toString());
		}
	}

	public void onViewClosed(CrossPromoAdView crossPromoAdView) {
		EnhanceEvent.getInstance().logSessionEvent("e_crosspromo_close", "interstitial", crossPromoAdView.m_ad.optString("packagename"));
	}

	public void onAdFailed(CrossPromoAdView crossPromoAdView) {
		// No ad was chosen, so the event carries an empty value.
		EnhanceEvent.getInstance().logSessionEvent("e_crosspromo_fail", "interstitial", "");
	}

	class LoadFeedTask extends AsyncTask<String, Void, JSONObject> {

		protected JSONObject doInBackground(String... urls) {
			try (InputStream in = new URL(urls[0]).openStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// read returns -1 at the end of the stream, which ends the loop.
				for (int n; (n = in.read(buffer)) > 0; )
					out.write(buffer, 0, n);
				// The whole body is decoded as UTF-8 before parsing; invalid JSON throws and is
				// logged like a network failure.
				return new JSONObject(out.toString("UTF-8"));
			} catch (Exception e) {
				Log.e(TAG, "exception loading feed: " + e.toString());
				return null;
			}
		}

		protected void onPostExecute(JSONObject result) {
			m_jsonFeed = result;
		}
	}
}
