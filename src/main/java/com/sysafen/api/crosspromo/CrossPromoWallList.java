/*
 * Builds and shows the list behind the more-games wall. initialize, run from both constructors,
 * reads the feed from CrossPromoClient, skips this app's own package and orders the rest: featured
 * apps not on the device sorted by "feature_index", then "all" apps not on the device in feed
 * order, then installed apps from both sections marked "_installed". The inner adapter draws a row
 * per entry of m_appsList, fetching icons on background tasks, and a row tap hands the entry to
 * the listener given to setEventListener.
 */
package com.sysafen.api.crosspromo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("LongLogTag")
public class CrossPromoWallList extends ListView {

	private final static String TAG = "enhance.sdk.api.CrossPromoWallList";
	
	/**
	 * Null until setEventListener is called; taps before that are dropped.
	 */
	CrossPromoWallListListener	m_listener;
	/**
	 * Entry order here is row order; ListView positions index straight into it.
	 */
	List<JSONObject> 			m_appsList;
	PackageManager				m_packageManager;
	CrossPromoWallListAdapter 	m_crossPromoWallListAdapter;	
	Context						m_context;
	
	public CrossPromoWallList(Context context) {
		super(context);
	    m_context = context;
		initialize();	
	}

	public CrossPromoWallList(Context context, AttributeSet attrs) {
		super(context, attrs);
	    m_context = context;
	    initialize();
	}

	public void setEventListener(CrossPromoWallListListener listener) {
		m_listener = listener;
	}
		
	/**
	 * Reads m_context, which is why both constructors assign it before calling here.
	 */
	void initialize() {
		
		try {
	    	
	    	PackageManager pm = m_context.getPackageManager();
	    	String thisAppPackageName = m_context.getPackageName();

	    	// try to load json data
	    	JSONObject jsonFeed = CrossPromoClient.getInstance().getJSONFeed();
	    	List<JSONObject> installedAppsList = new ArrayList<JSONObject>();
	    	
	    	Log.d(TAG, "enumerate apps");
	    	// Created before any feed section is parsed, so a parse failure leaves a partial list
	    	// rather than none.
	    	m_appsList = new ArrayList<JSONObject>();
	    		
	    	// ok, now parse it
	    	if (jsonFeed.has("featured")) {
	    		try {
	    			JSONArray feedApps = jsonFeed.getJSONArray("featured");
	    			for (int i=0; i<feedApps.length(); i++) {
	    				JSONObject app = feedApps.getJSONObject(i);
	    				if (app.has("packagename")) {
	    					String packageName = app.getString("packagename");
	    					// The comparison ignores case, so the host app never lists itself.
	    					if (packageName != null && !packageName.equalsIgnoreCase(thisAppPackageName)) {
	    						int nPriority;
	    						try {
	    							// nPriority is only logged; the sort reads "feature_index"
	    							// again through the comparator, with the same default of 1.
	    							nPriority = app.getInt("feature_index");
	    						}
	    						catch (Exception e2) {
	    							nPriority = 1;
	    						}
	    						PackageInfo info = null;		    			
	    	    			
		    	    			// first determine whether this is installed
		    	    			try {
		    	    				// getPackageInfo throws NameNotFoundException for packages not
		    	    				// on the device, leaving info null so the entry counts as not
		    	    				// installed.
		    	    				info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
		    	    			} catch (PackageManager.NameNotFoundException e1) {
		    	    			}
		    	    			
		    	    			if (info != null) {
		    	    				Log.d(TAG, "initialize: " + packageName + " already installed");
		    	    				installedAppsList.add(app);
		    	    				// Installed apps are set aside rather than dropped, and are
		    	    				// appended after all uninstalled entries at the end.
		    	    				continue;
		    	    			}
    	    				Log.d(TAG, "initialize: add " + packageName + " from featured apps, priority: "+nPriority);
    	    				m_appsList.add(app);
	    					}
	    				}
	    			}
	    		} catch (Exception e1) {
	    			// A bad entry stops the rest of this section, but entries already added are
	    			// kept and still sorted.
	    			Log.d(TAG, "initialize: exception parsing featured apps: " + e1.toString()); 
	    			e1.printStackTrace();
				}

    			// shuffle then sort to preserve priority sort order
				Collections.shuffle(m_appsList);
				// Collections.sort is stable, so entries with equal feature_index keep the random
				// order from the shuffle; e.g. indices 2, 1, 1 put the two index-1 entries first
				// in random order and the index-2 entry last.
				Collections.sort(m_appsList, new AppEntryComparatorByPriority());
			}
	    	
	    	// "all" entries go after the sorted featured ones, in feed order with no shuffle or
	    	// sort.
	    	if (jsonFeed.has("all")) {
	    		try {
	    			JSONArray feedApps = jsonFeed.getJSONArray("all");
	    			for (int i=0; i<feedApps.length(); i++) {
	    				JSONObject app = feedApps.getJSONObject(i);
	    				if (app.has("packagename")) {
	    					String packageName = app.getString("packagename");
	    					if (packageName != null && !packageName.equalsIgnoreCase(thisAppPackageName)) {
	    						PackageInfo info = null;		    			

	    		    			// first determine whether this is installed
	    		    			try {
	    		    				info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
	    		    			} catch (PackageManager.NameNotFoundException e1) {
	    		    			}
	    		    			
	    		    			if (info != null) {
	    		    				Log.d(TAG, "initialize: " + packageName + " already installed, skip");
	    		    				installedAppsList.add(app);
	    		    				continue;
	    		    			}
	    	    				Log.d(TAG, "initialize: add " + packageName + " from all apps");
    	    					m_appsList.add(app);
	    					}
	    				}
	    			}
	    		} catch (Exception e1) {
	    			Log.d(TAG, "getAd: exception parsing featured apps: " + e1.toString()); 
	    			e1.printStackTrace();
				}
	    	}
	    	
	    	for (JSONObject curApp:installedAppsList) {
	    		// The flag is written into the entry object itself, where the row button label and
	    		// the wall activity's tap handler read it.
	    		curApp.put("_installed", true);
	    		m_appsList.add(curApp);
	    	}
		} catch (Exception e1) {
			Log.d(TAG, "exception in initialize: " + e1.toString()); 
			e1.printStackTrace();
		}
			
    	// Set up outside the try, so the list gets its adapter and click handler even when parsing
    	// above failed.
    	m_crossPromoWallListAdapter = new CrossPromoWallListAdapter();
    	setAdapter(m_crossPromoWallListAdapter);
    	setOnItemClickListener(new OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			
    			// Positions outside m_appsList are ignored, so the listener only ever receives an
    			// entry that exists.
    			if (position >= 0 && position < m_appsList.size()) {
    				JSONObject app = m_appsList.get(position);
    				if (m_listener != null)
    					m_listener.onAppClicked(app);
    			}
    		}
    	});
    }

	/**
	 * Orders by "feature_index" ascending, treating a missing or non-integer value as 1; e.g.
	 * entries with 3, none and 0 sort as 0, none, 3.
	 */
	static class AppEntryComparatorByPriority implements Comparator<JSONObject> {

		@Override
		public int compare(JSONObject o1, JSONObject o2) {
			
			int nPriority1 = 1;
			int nPriority2 = 1;
			try {
				nPriority1 = o1.getInt("feature_index");
			}
			catch (Exception e) {
			}
			try {
				nPriority2 = o2.getInt("feature_index");
			}
			catch (Exception e) {
			}
			
			if (nPriority1 < nPriority2)
				return -1;
			if (nPriority1 > nPriority2)
				return 1;
			return 0;
		}
	    
	}
	
		    
	public class CrossPromoWallListAdapter extends BaseAdapter {
				
		@Override
		public int getCount() {
			return m_appsList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder") 
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View appEntryView;
			// A non-null convertView is a recycled row; the text, background and icon below are
			// rewritten for the new position.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The row layout is found by name in the host app's resources, like the wall
				// layout.
				appEntryView = inflater.inflate(m_context.getResources().getIdentifier("fgl_moregames_row", "layout", m_context.getPackageName()), parent, false);
			} else {
				appEntryView = convertView;
			}

			TextView appNameView = appEntryView.findViewById(m_context.getResources().getIdentifier("fgl_moreGamesWallAppName", "id", m_context.getPackageName()));
			ImageView image = appEntryView.findViewById(m_context.getResources().getIdentifier("fgl_moreGamesWallAppIcon", "id", m_context.getPackageName()));
			TextView appButtonView = appEntryView.findViewById(m_context.getResources().getIdentifier("fgl_moreGamesWallAppButton", "id", m_context.getPackageName()));
    		
			if (position >= 0 && position < m_appsList.size()) {
    			JSONObject app = m_appsList.get(position);
				        	
    			// Alternating backgrounds: odd positions white, even positions light grey.
    			if (position % 2 == 1)
    				appEntryView.setBackgroundColor(Color.WHITE);
    			else
    				appEntryView.setBackgroundColor(0xffeeeeee);
    			
		    	try {
		    		String url = app.getString("icon");
	    			// first set a default icon color
	    			image.setImageDrawable(new ColorDrawable(0xffaaaaaa));
	    			// now load icon from web
	    			image.setTag(Integer.valueOf(position));
	    			// From Honeycomb on, plain execute runs tasks one after another, so the thread
	    			// pool executor is requested there to fetch icons in parallel.
	    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    			new DownloadImageTask(image, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	    			}
	    			else {
		    			new DownloadImageTask(image, position).execute(url);
	    			}
				} catch (Exception e) {
		    	}
		    	try {
		    		CharSequence label = app.getString("title");
		    		appNameView.setText(label);
		    	} 
		    	catch (Exception e) {
		    	}	    	
		    	// Same marker the wall activity checks to choose launching over installing.
		    	if (app.has("_installed"))
		    		appButtonView.setText("Open");
		    	else
		    		appButtonView.setText("Install");
			}
	    	    		
			return appEntryView;
		}
				
		/**
		 * Fetches one icon URL on a background thread and hands the bitmap back to the row that
		 * started it, keyed by position.
		 */
		class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
			ImageView bmImage;
			int position;

			public DownloadImageTask(ImageView bmImage, int position) {
				this.bmImage = bmImage;
				this.position = position;
			}

			protected Bitmap doInBackground(String... urls) {
				String url = urls[0];
				Bitmap bitmap = null;
				try (InputStream in = new URL(url).openStream()) {
					// A failed download or decode leaves bitmap null, which onPostExecute still
					// applies, clearing the grey placeholder if the row still matches.
					bitmap = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					Log.e(TAG, "exception in DownloadImageTask.doInBackground: " + e.getMessage());
					e.printStackTrace();
				}
				return bitmap;
			}

			protected void onPostExecute(final Bitmap result) {
				try {
					((Activity)m_context).runOnUiThread(new Runnable(){
					    public void run() {
								try {
									// skip if the row view was recycled for another position
									if (((Integer)bmImage.getTag()).intValue() == position)
										bmImage.setImageBitmap(result);
								} catch (Exception e) {
									Log.e(TAG, "exception in DownloadImageTask.onPostExecute: " + e.getMessage());
									e.printStackTrace();
								}
					    }
					});
				} catch (Exception e) {
					Log.e(TAG, "exception in DownloadImageTask.onPostExecute: " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
    }
	
}
