package com.sysafen.enhance;

// Stand-in for the ad SDK's core, which cannot be had here: only what the cross-promo module
// calls. The market this build is for comes from the system property enhance.app_market.
public class Enhance
{
	public static String getAppMarket() {
		return System.getProperty("enhance.app_market");
	}
}
