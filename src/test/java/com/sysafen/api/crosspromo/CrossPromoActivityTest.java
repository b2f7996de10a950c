/*
 * Drives CrossPromoActivity under Robolectric with a feed set straight into the CrossPromoClient
 * singleton and an installed package faked in the shadow package manager. Session events are read
 * back from the log tag that EnhanceEvent writes to, so assertions compare event strings in order.
 */
package com.sysafen.api.crosspromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoActivityTest
{
	CrossPromoActivity start(String feed) throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.installed";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		// Bypasses initialize, so no load runs; a null string leaves no feed, which makes chooseAd
		// find nothing.
		CrossPromoClient.getInstance().m_jsonFeed = feed == null ? null : new JSONObject(feed);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrossPromoActivity.class).putExtra("rotation", 0);
		CrossPromoActivity activity = Robolectric.buildActivity(CrossPromoActivity.class, intent).setup().get();
		// Runs the ad view's posted report, so the show or fail event is logged before the test
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	List<String> events() {
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("enhance.EnhanceEvent"))
			events.add(item.msg);
		return events;
	}

	/**
	 * Fails unless exactly one view matches, which guards against duplicate titles or close
	 * buttons.
	 */
	View find(View view, String text, int flags) {
		ArrayList<View> found = new ArrayList<View>();
		view.findViewsWithText(found, text, flags);
		assertEquals(1, found.size());
		return found.get(0);
	}

	@Test
	public void showsTheFirstFeaturedAppThatIsNeitherThisAppNorInstalled() throws Exception {
		// Upper-casing checks that this app is skipped regardless of case.
		String thisApp = RuntimeEnvironment.getApplication().getPackageName().toUpperCase();
		CrossPromoActivity activity = start("{featured: ["
				+ "{packagename: 'com.example.x', title: 'X', icon: 'file:stubs/crosspromo/farm.png', feature_index: 3},"
				+ "{packagename: 'com.example.installed', title: 'Installed', feature_index: 0},"
				+ "{packagename: '" + thisApp + "', title: 'This', feature_index: 0},"
				+ "{packagename: 'com.example.w', title: 'W', feature_index: 2},"
				+ "{packagename: 'com.example.z', title: 'Z', icon: 'file:stubs/crosspromo/cards.png', install_link: 'https://play.google.com/store/apps/details?id=com.example.z'}]}");
		CrossPromoAdView view = activity.m_view;
		find(view, "Z", View.FIND_VIEWS_WITH_TEXT);
		// Of the remaining X (index 3), W (index 2) and Z (no index), Z is expected, with exactly
		// one show event.
		assertEquals(List.of("e_crosspromo_show interstitial com.example.z"), events());

		view.performClick();
		// A tap on the view body logs the install as the second event and starts a view intent for
		// Z's install_link.
		assertEquals("e_crosspromo_install interstitial com.example.z", events().get(1));
		assertEquals("https://play.google.com/store/apps/details?id=com.example.z", shadowOf(activity).getNextStartedActivity().getDataString());

		View close = find(view, "Close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		close.performClick();
		// The second tap must add no event: after the install, exactly one close is expected.
		close.performClick();
		assertTrue(activity.isFinishing());
		assertEquals(List.of("e_crosspromo_close interstitial com.example.z"), events().subList(2, events().size()));
	}

	@Test
	public void finishesWhenThereIsNoAdToShow() throws Exception {
		// Both a missing feed and a feed whose only app is installed leave no candidate.
		for (String feed : new String[] { null, "{featured: [{packagename: 'com.example.installed'}]}" }) {
			ShadowLog.clear();
			CrossPromoActivity activity = start(feed);
			assertTrue(activity.isFinishing());
			assertEquals(List.of("e_crosspromo_fail interstitial "), events());
		}
	}
}
