/*
 * Receives the feed entry of an app the user tapped in the wall list.
 */
package com.sysafen.api.crosspromo;

import org.json.JSONObject;

public interface CrossPromoWallListListener
{
	void onAppClicked(JSONObject app);
}
