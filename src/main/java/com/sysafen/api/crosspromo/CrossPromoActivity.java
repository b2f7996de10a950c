/*
 * Hosts one cross-promo ad view full screen: onCreate builds it from the intent extras with this
 * activity as its listener, and every listener callback is passed on to the CrossPromoClient
 * singleton. A close or a failure also ends the activity, and finish shuts the view down before
 * the activity goes.
 */
package com.sysafen.api.crosspromo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import org.json.JSONObject;

@SuppressLint("LongLogTag")
public class CrossPromoActivity extends Activity implements CrossPromoAdViewListener
{

	private final static String TAG = "enhance.sdk.api.CrossPromoActivity";
	CrossPromoAdView m_view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		try{
			// The orientation comes from the "rotation" extra; if the extras or the key are
			// missing, the exception is swallowed and the default orientation stays.
			setRequestedOrientation(getIntent().getExtras().getInt("rotation"));
		}catch(Exception e){				
		}
		super.onCreate(savedInstanceState);	       
		try {
    		m_view = new CrossPromoAdView(this,getIntent().getExtras(), this);								    				    		

	        final RelativeLayout relativeLayout = new RelativeLayout(this);
	        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
	        		RelativeLayout.LayoutParams.MATCH_PARENT,
	        		RelativeLayout.LayoutParams.MATCH_PARENT); 

	        relativeLayout.addView(m_view, rParams);							        
			setContentView(relativeLayout);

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
			// Clearing the field after shutdown means a second call to finish does not shut the
			// same view down again.
			if (m_view != null) {
				m_view.shutdown();
				m_view = null;
			}
		}
		catch (Exception e) {
			Log.d(TAG, "exception in finish: " + e.toString()); 
			e.printStackTrace();
		}
		super.finish();
	}
	@Override
	public void onViewClosed(CrossPromoAdView crossPromoAdView) {
		CrossPromoClient.getInstance().onViewClosed(crossPromoAdView);
		// The client is told first, then finish runs, which shuts the view down.
		finish();
	}
	@Override
	public void onAdOpened(CrossPromoAdView crossPromoAdView, JSONObject ad) {
		CrossPromoClient.getInstance().onAdOpened(crossPromoAdView, ad);
	}
	@Override
	public void onAdClicked(CrossPromoAdView crossPromoAdView, JSONObject ad) {
		CrossPromoClient.getInstance().onAdClicked(crossPromoAdView, ad);
	}
	@Override
	public void onAdFailed(CrossPromoAdView crossPromoAdView) {
		CrossPromoClient.getInstance().onAdFailed(crossPromoAdView);
		finish();
	}
}
