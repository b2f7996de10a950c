/*
 * Launcher activity that shows a plain game view in immersive full screen and starts loading the
 * cross-promo feed.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dg.turbonuke.bingo.quest.treasure.paradise.island.R;
import com.sysafen.api.crosspromo.CrossPromoClient;

// The app's launcher. The game engine is not rebuilt: a plain View stands in for its surface.
public class UnityPlayerActivity extends Activity {
    /**
     * Hides the status and navigation bars with sticky immersion and keeps a stable, full-screen
     * layout beneath them.
     */
    static final int GAME_UI_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View gameView = new View(this);
        gameView.setContentDescription(getString(R.string.game_view_content_description));
        setContentView(gameView);
        // Created after setContentView so that the flagged view is the one on screen; the flags
        // are posted, so they take effect on a later main-loop pass.
        new SystemUiController(gameView, GAME_UI_FLAGS);
        // Each onCreate starts a new feed load, and the last load to finish sets the feed.
        CrossPromoClient.getInstance().initialize(this);
    }
}
