/*
 * Shows the more-games wall. onCreate loads the layout by resource name, wires the close button
 * and registers itself as listener of the CrossPromoWallList inside it. A tap on a listed app
 * either launches an installed game or opens an install link, logging a session event either way,
 * and then finishes. Both the close button and a successful tap end in finish, which reports
 * RESULT_DISMISSED to the ResultReceiver from the "fgl_wall_receiver" extra when one was given.
 */
package com.sysafen.api.crosspromo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.tracking.EnhanceEvent;

import org.json.JSONObject;

@SuppressLint("LongLogTag")
public class CrossPromoWallActivity extends Activity implements CrossPromoWallListListener
{

	private final static String TAG = "enhance.sdk.api.CrossPromoWallActivity";
	/**
	 * Result code sent to the caller's ResultReceiver when the wall closes, whether by the close
	 * button or by an app tap.
	 */
	public static final int RESULT_DISMISSED = 101;
	CrossPromoAdView m_view;
	ResultReceiver 	m_resultReceiver;	
	/**
	 * Set by the close button and by an app tap; whichever comes first wins and later taps are
	 * ignored. A tap that fails before finish clears it again.
	 */
	boolean m_bDismissed;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		try{
			setRequestedOrientation(getIntent().getExtras().getInt("rotation"));
		}catch(Exception e){				
		}
		
		super.onCreate(savedInstanceState);	       
		
    	try {
    		// A missing extra leaves the receiver null, and finish then skips the result send.
    		m_resultReceiver = getIntent().getParcelableExtra("fgl_wall_receiver");
    	}
    	catch (Exception e) {
    	}		    					
	
		try {
			
			// Layout and view ids are looked up by name at run time, so the host app must ship
			// resources with these names; a failed lookup raises an exception caught below,
			// leaving the rest of the setup undone.
			setContentView(getResources().getIdentifier("fgl_moregames_wall", "layout", getPackageName()));
			ImageView close = findViewById(getResources().getIdentifier("fgl_moreGamesWallClose", "id", getPackageName()));
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					if (m_bDismissed == false) {
						Log.d(TAG, "dismiss");
						m_bDismissed = true;
						finish();
					}
				}
			});
			close.setClickable(true);
			CrossPromoWallList wall = findViewById(getResources().getIdentifier("fgl_moreGamesWallList", "id", getPackageName()));
			wall.setEventListener(this);		
		}
		catch (Exception e) {
			Log.d(TAG, "exception in onCreate: " + e.toString()); 
			e.printStackTrace();
		}
	}
	
	@Override 
	public void finish() {
		Log.d(TAG, "finish");
		try{
			if (m_view != null) {
				m_view.shutdown();
				m_view = null;
			}
			
			// The send sits inside the try, so a failing receiver still lets super.finish run.
			if (m_resultReceiver != null)
				m_resultReceiver.send(RESULT_DISMISSED, new Bundle());
		}
		catch (Exception e) {
			Log.d(TAG, "exception in finish: " + e.toString()); 
			e.printStackTrace();
		}
		super.finish();
	}
	
	@Override 
	public void onAppClicked(JSONObject app) {
		if (m_bDismissed == true)
			return;
		
		try {
			Log.d(TAG, "onAppClicked");
			m_bDismissed = true;
			
			// "packagename" is required; without it getString throws and the catch makes taps
			// possible again.
			String strPackageName = app.getString("packagename");
			// "_installed" is the marker CrossPromoWallList adds to feed entries whose package is
			// already on the device.
			if (app.has("_installed")) {				
				Log.d(TAG, "launch game: " + strPackageName);				
				EnhanceEvent.getInstance().logSessionEvent("e_crosspromo_open", "wall", strPackageName);
				PackageManager pm = this.getPackageManager();
				Intent it = pm.getLaunchIntentForPackage(strPackageName);
				// A package with no launch intent opens nothing, but the wall still finishes
				// below.
				if (it != null)
					startActivity( it );				
			}
			else {				
				Log.d(TAG, "install game: " + strPackageName);
				
				String strGoogleHttpsPrefix = "https://play.google.com/store/apps/details?";
		    	String strAmazonHttpPrefix = "http://www.amazon.com/gp/mas/dl/android?";
		    	String strMarket = Enhance.getAppMarket();
	    	
		    	String strInstallLink;
		    	// Link choice: the Amazon link when the market is "amazon" and the entry has one;
		    	// otherwise "install_link_moregames" if present and non-empty, else
		    	// "install_link", which throws if absent.
		    	if (strMarket != null && strMarket.equals("amazon") && app.has("install_link_amazon")) {
		    		strInstallLink = app.getString("install_link_amazon");
		    	}
		    	else {
		    		if (app.has("install_link_moregames"))
		    			strInstallLink = app.getString("install_link_moregames");
		    		else
		    			strInstallLink = null;
		    		if (strInstallLink == null || strInstallLink.length() == 0)
		    			strInstallLink = app.getString("install_link");
	    		}
		    	
		    	Log.d(TAG, "install link: " + strInstallLink);
				// translate google http link to app link
				if (strInstallLink.startsWith(strGoogleHttpsPrefix)) {
					strInstallLink = "market://details?" + strInstallLink.substring(strGoogleHttpsPrefix.length());
					Log.d(TAG, "rewritten as market link: " + strInstallLink);
				}
				// translate amazon http link to app link
				else if (strInstallLink.startsWith(strAmazonHttpPrefix)) {
					strInstallLink = "amzn://apps/android?" + strInstallLink.substring(strAmazonHttpPrefix.length());
					Log.d(TAG, "rewritten as amzn link: " + strInstallLink);
				}
        		
				EnhanceEvent.getInstance().logSessionEvent("e_crosspromo_install", "wall", strPackageName);						
				CrossPromoClient.getInstance().trackInstalledApp(app);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(strInstallLink));
			      
				startActivity(intent);
			}
			// Reached only when nothing above threw, so a failed tap keeps the wall open.
			finish();
		} catch (Exception e) {
			// Clearing the flag lets the user tap another app or close the wall after a failure.
			m_bDismissed = false;
			Log.d(TAG, "exception in onAppClicked: " + e.toString()); 
			e.printStackTrace();
		}
	}	
};
