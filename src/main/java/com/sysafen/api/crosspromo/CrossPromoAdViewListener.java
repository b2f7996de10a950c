/*
 * Receives the events of one CrossPromoAdView: at most one opened or failed report, then its
 * clicks and closes.
 */
package com.sysafen.api.crosspromo;

import org.json.JSONObject;

public interface CrossPromoAdViewListener
{
	void onViewClosed(CrossPromoAdView crossPromoAdView);
	void onAdOpened(CrossPromoAdView crossPromoAdView, JSONObject ad);
	void onAdClicked(CrossPromoAdView crossPromoAdView, JSONObject ad);
	void onAdFailed(CrossPromoAdView crossPromoAdView);
}
