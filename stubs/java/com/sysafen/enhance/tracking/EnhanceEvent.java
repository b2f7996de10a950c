package com.sysafen.enhance.tracking;

import android.util.Log;

// Stand-in for the SDK's analytics service, which cannot be had here: events go to the log.
public class EnhanceEvent
{
	private final static String TAG = "enhance.EnhanceEvent";
	private final static EnhanceEvent s_instance = new EnhanceEvent();

	public static EnhanceEvent getInstance() {
		return s_instance;
	}

	public void logSessionEvent(String event, String placement, String value) {
		Log.d(TAG, event + " " + placement + " " + value);
	}
}
