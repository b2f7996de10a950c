/*
 * Checks that initialize fetches the feed from the manifest meta-data address and that a failed
 * fetch leaves the feed null.
 */
package com.sysafen.api.crosspromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoClientTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		// AsyncTask work runs inline on the calling thread, so the fetch finishes inside
		// initialize and only the result delivery waits for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	JSONObject load(File feed) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("crosspromo_feed_url", feed.toURI().toString());
		// A non-null placeholder, so a null result proves that the load replaced the feed.
		CrossPromoClient.getInstance().m_jsonFeed = new JSONObject();
		CrossPromoClient.getInstance().initialize(app);
		shadowOf(Looper.getMainLooper()).idle();
		return CrossPromoClient.getInstance().getJSONFeed();
	}

	@Test
	public void initializeLoadsTheFeedFile() throws Exception {
		File feed = folder.newFile("feed.json");
		Files.writeString(feed.toPath(), "{\"featured\": [], \"all\": [{\"packagename\": \"com.example.a\"}]}");
		assertEquals("com.example.a", load(feed).getJSONArray("all").getJSONObject(0).getString("packagename"));
	}

	@Test
	public void missingOrMalformedFeedLeavesItNull() throws Exception {
		// A missing file throws on open and malformed JSON throws on parse; both end as null.
		assertNull(load(new File(folder.getRoot(), "missing.json")));
		File feed = folder.newFile("feed.json");
		Files.writeString(feed.toPath(), "{\"featured\": [");
		assertNull(load(feed));
	}
}
