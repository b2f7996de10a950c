/*
 * Runs CrossPromoWallActivity against a fixed feed with featured entries, plain entries and one
 * installed app that has a launcher activity. Results sent to the wall's ResultReceiver are
 * collected, and rows are rendered straight from the list adapter so their name and button text
 * can be compared. Taps go through performItemClick, and the outcome is read from the next started
 * activity, the EnhanceEvent log tag and the activity's finishing state.
 */
package com.sysafen.api.crosspromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoWallActivityTest
{
	/**
	 * Result codes the wall sends to the receiver passed in the intent, in arrival order.
	 */
	final List<Integer> m_results = new ArrayList<Integer>();
	CrossPromoWallActivity m_wall;
	CrossPromoWallList m_list;

	@Before
	public void setUp() throws Exception {
		String thisApp = RuntimeEnvironment.getApplication().getPackageName().toUpperCase();
		// Featured A has index 2, B has index 1, and this app has index 0 under an upper-cased
		// name. A's wall link is empty while B's is set, and C also has an Amazon link.
		CrossPromoClient.getInstance().m_jsonFeed = new JSONObject("{featured: ["
				+ "{packagename: 'com.example.a', title: 'A', icon: 'file:stubs/crosspromo/farm.png', feature_index: 2, install_link: 'https://play.google.com/store/apps/details?id=com.example.a', install_link_moregames: ''},"
				+ "{packagename: 'com.example.b', title: 'B', feature_index: 1, install_link: 'https://b', install_link_moregames: 'https://play.google.com/store/apps/details?id=com.example.b&r=wall'},"
				+ "{packagename: '" + thisApp + "', title: 'This', feature_index: 0}],"
				+ "all: [{packagename: 'com.example.c', title: 'C', install_link: 'https://c', install_link_amazon: 'http://www.amazon.com/gp/mas/dl/android?p=com.example.c'},"
				+ "{packagename: 'com.example.e', title: 'E'}]}");
		// E is both installed and launchable, so its row should offer Open instead of Install.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.e";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.example.e";
		launcher.activityInfo.name = "com.example.e.Main";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.e"), launcher);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrossPromoWallActivity.class)
				.putExtra("rotation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				.putExtra("fgl_wall_receiver", new ResultReceiver(null) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						m_results.add(resultCode);
					}
				});
		m_wall = Robolectric.buildActivity(CrossPromoWallActivity.class, intent).setup().get();
		// Looked up by name through getIdentifier, since the list's id lives in the library's
		// resources.
		m_list = (CrossPromoWallList)m_wall.findViewById(m_wall.getResources().getIdentifier("fgl_moreGamesWallList", "id", m_wall.getPackageName()));
	}

	String row(int position) {
		// Builds a fresh row with no recycled view, so each call reflects only the adapter's data
		// for that position.
		View row = m_list.getAdapter().getView(position, null, m_list);
		return text(row, "fgl_moreGamesWallAppName") + " " + text(row, "fgl_moreGamesWallAppButton");
	}

	String text(View row, String id) {
		return ((TextView)row.findViewById(m_wall.getResources().getIdentifier(id, "id", m_wall.getPackageName()))).getText().toString();
	}

	void tap(int position) {
		m_list.performItemClick(null, position, position);
	}

	@Test
	public void listsFeaturedByIndexThenAllThenInstalled() {
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, m_wall.getRequestedOrientation());
		// Expected order: featured by ascending index without this app (B then A), then the rest
		// (C), with installed E last.
		assertEquals(4, m_list.getAdapter().getCount());
		assertEquals("B Install", row(0));
		assertEquals("A Install", row(1));
		assertEquals("C Install", row(2));
		assertEquals("E Open", row(3));
	}

	@Test
	public void tapOnAnAppToInstallOpensItsMarketLinkAndDismissesTheWall() {
		tap(1);
		assertEquals("market://details?id=com.example.a", shadowOf(m_wall).getNextStartedActivity().getDataString());
		assertEquals("e_crosspromo_install wall com.example.a", ShadowLog.getLogsForTag("enhance.EnhanceEvent").get(0).msg);
		assertTrue(CrossPromoClient.getInstance().m_trackedApps.contains("com.example.a"));
		assertTrue(m_wall.isFinishing());
		// Exactly one dismissal is sent, and the tap also records A in the client's tracked set.
		assertEquals(List.of(CrossPromoWallActivity.RESULT_DISMISSED), m_results);
		tap(0);
		// A tap after finishing must start nothing.
		assertEquals(null, shadowOf(m_wall).getNextStartedActivity());
	}

	@Test
	public void tapOnAnInstalledAppLaunchesIt() {
		tap(3);
		assertEquals("com.example.e.Main", shadowOf(m_wall).getNextStartedActivity().getComponent().getClassName());
		assertEquals("e_crosspromo_open wall com.example.e", ShadowLog.getLogsForTag("enhance.EnhanceEvent").get(0).msg);
	}

	@Test
	public void closeButtonFinishesTheWall() {
		m_wall.findViewById(m_wall.getResources().getIdentifier("fgl_moreGamesWallClose", "id", m_wall.getPackageName())).performClick();
		assertTrue(m_wall.isFinishing());
		assertEquals(List.of(CrossPromoWallActivity.RESULT_DISMISSED), m_results);
	}

	@Test
	public void aTapWithNoStoreToOpenLeavesTheWallUsable() {
		// Makes startActivity throw for an intent nothing resolves, so the tap fails and the wall
		// must stay open and closable.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(1);
		assertFalse(m_wall.isFinishing());
		closeButtonFinishesTheWall();
	}

	@Test
	public void amazonBuildsFollowTheAmazonLinkAsAnAppLink() {
		System.setProperty("enhance.app_market", "amazon");
		try {
			tap(2);
			assertEquals("amzn://apps/android?p=com.example.c", shadowOf(m_wall).getNextStartedActivity().getDataString());
		} finally {
			// Cleared so that other tests run with no market set.
			System.clearProperty("enhance.app_market");
		}
	}
}
