/*
 * Builds a white full-area ad from the cross-promo feed and reports what happens to it through a
 * CrossPromoAdViewListener. The constructor picks the ad with chooseAd, which reads the feed held
 * by the CrossPromoClient singleton and filters it against the package manager. It then lays out
 * the icon, title and close button and starts a background icon download. Clicks on the close
 * button, clicks on the rest of the view, and one opened-or-failed report posted to the view's
 * queue all go to the listener. shutdown cancels the download and drops the ad and listener, after
 * which the click handlers and the posted report send nothing.
 */
package com.sysafen.api.crosspromo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one ad: the featured app with the lowest feature_index that is neither this app nor
 * installed.
 */
@SuppressLint("LongLogTag")
public class CrossPromoAdView extends RelativeLayout
{

	private final static String TAG = "enhance.sdk.api.CrossPromoAdView";
	/**
	 * Null after shutdown; every callback checks it first, so a late click or a late report does
	 * nothing.
	 */
	CrossPromoAdViewListener m_listener;
	/** Read by CrossPromoClient when the view reports; cleared by shutdown. */
	JSONObject m_ad;
	/**
	 * Download of the ad's icon, kept so shutdown can cancel it; stays null when no ad was found.
	 */
	AsyncTask<String, Void, Bitmap> m_iconTask;

	public CrossPromoAdView(Context context, Bundle extras, CrossPromoAdViewListener listener) {
		super(context);
		m_listener = listener;
		// Null when the feed is missing or has no candidate; the view then stays a blank white
		// area and reports failure.
		m_ad = chooseAd(context);
		setBackgroundColor(Color.WHITE);
		if (m_ad != null) {
			final ImageView icon = new ImageView(context);
			icon.setId(View.generateViewId());
			// first set a default icon color
			icon.setImageDrawable(new ColorDrawable(0xffaaaaaa));
			// The 256 by 256 size is in raw pixels; the grey placeholder fills it until the bitmap
			// arrives.
			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(256, 256);
			iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(icon, iconParams);

			TextView title = new TextView(context);
			title.setText(m_ad.optString("title"));
			title.setTextColor(0xff212121);
			// setTextSize(float) takes scaled pixels, so 24 follows the user's font scale.
			title.setTextSize(24);
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleParams.addRule(RelativeLayout.BELOW, icon.getId());
			titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			addView(title, titleParams);

			ImageView close = new ImageView(context);
			close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
			close.setContentDescription("Close");
			RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			addView(close, closeParams);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_listener != null)
						m_listener.onViewClosed(CrossPromoAdView.this);
				}
			});
			// The whole view is the install target; the close button has its own listener, so a
			// tap on it goes only to onViewClosed.
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_listener != null)
						m_listener.onAdClicked(CrossPromoAdView.this, m_ad);
				}
			});

			// now load icon from web
			m_iconTask = new AsyncTask<String, Void, Bitmap>() {
				// Runs on a pool thread; a bad address, a network failure or undecodable data
				// yields null, so the grey placeholder stays.
				protected Bitmap doInBackground(String... urls) {
					try (InputStream in = new URL(urls[0]).openStream()) {
						return BitmapFactory.decodeStream(in);
					} catch (Exception e) {
						Log.e(TAG, "exception loading icon: " + e.toString());
						return null;
					}
				}

				// Runs on the main thread; once shutdown has cancelled the task, AsyncTask skips
				// this method, so a discarded view's icon is not touched.
				protected void onPostExecute(Bitmap result) {
					if (result != null)
						icon.setImageBitmap(result);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, m_ad.optString("icon"));
		}
		// Reported once the view is in place, after the activity has set its content.
		post(new Runnable() {
			public void run() {
				// A shutdown before this runnable runs suppresses both reports.
				if (m_listener == null)
					return;
				if (m_ad != null)
					m_listener.onAdOpened(CrossPromoAdView.this, m_ad);
				else
					m_listener.onAdFailed(CrossPromoAdView.this);
			}
		});
	}

	/**
	 * Keeps the featured entries that are neither this package nor installed, then picks the
	 * minimum by the wall list's priority comparator. For example, with featured entries for this
	 * app, an installed app and one other app, only the other app survives and is returned.
	 */
	static JSONObject chooseAd(Context context) {
		List<JSONObject> candidates = new ArrayList<JSONObject>();
		try {
			PackageManager pm = context.getPackageManager();
			// A feed that has not loaded is null, so this throws and the catch below ends the
			// search with no candidates.
			JSONArray featured = CrossPromoClient.getInstance().getJSONFeed().getJSONArray("featured");
			for (int i=0; i<featured.length(); i++) {
				JSONObject app = featured.getJSONObject(i);
				String packageName = app.getString("packagename");
				// Compared case-insensitively, so an upper-cased copy of this package name is
				// still skipped.
				if (packageName.equalsIgnoreCase(context.getPackageName()))
					continue;
				try {
					// If getPackageInfo succeeds, the app is installed and is skipped; only
					// NameNotFoundException lets an entry become a candidate.
					pm.getPackageInfo(packageName, 0);
					continue;
				} catch (PackageManager.NameNotFoundException e) {
				}
				candidates.add(app);
			}
		} catch (Exception e) {
			Log.d(TAG, "no ad: " + e.toString());
		}
		if (candidates.isEmpty())
			return null;
		// min keeps the first of equal feature_index values
		return Collections.min(candidates, new CrossPromoWallList.AppEntryComparatorByPriority());
	}

	/**
	 * Call when the view is discarded; cancel(true) may interrupt the download thread.
	 */
	public void shutdown() {
		Log.d(TAG, "shutdown");
		if (m_iconTask != null)
			m_iconTask.cancel(true);
		m_iconTask = null;
		m_ad = null;
		m_listener = null;
	}
}
