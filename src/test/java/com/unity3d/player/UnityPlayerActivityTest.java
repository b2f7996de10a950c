/*
 * Launches the app the way the launcher would and checks the title, icon, full-screen window and
 * game view's description. It then checks that the game view's system UI flags appear after the
 * main looper runs and come back after being cleared, and that the feed named in the manifest was
 * loaded.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dg.turbonuke.bingo.quest.treasure.paradise.island.R;
import com.sysafen.api.crosspromo.CrossPromoClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    @Test
    public void launcherShowsTheGameViewKeepsItsFlagsAndLoadsTheFeed() throws Exception {
        // AsyncTask work runs inline, so the feed fetch started in onCreate completes and is
        // delivered once the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest's launcher entry must point at this activity.
        assertEquals(UnityPlayerActivity.class.getName(), launch.getComponent().getClassName());
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup().get();

        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        assertEquals(R.mipmap.app_icon, activity.getApplicationInfo().icon);
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View gameView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.game_view_content_description), gameView.getContentDescription());

        // The flags are posted, so they appear only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UnityPlayerActivity.GAME_UI_FLAGS, gameView.getSystemUiVisibility());
        // Clearing the flags and reporting the change must make the controller set them again on
        // the next pass.
        gameView.setSystemUiVisibility(0);
        gameView.dispatchSystemUiVisibilityChanged(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UnityPlayerActivity.GAME_UI_FLAGS, gameView.getSystemUiVisibility());

        JSONObject feed = CrossPromoClient.getInstance().getJSONFeed();
        // The packaged feed is expected to hold two featured and two plain entries.
        assertEquals(2, feed.getJSONArray("featured").length());
        assertEquals(2, feed.getJSONArray("all").length());
    }
}
