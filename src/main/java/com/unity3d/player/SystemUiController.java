package com.unity3d.player;

import android.view.View;

// Holds the game view's system UI flags and keeps them set on the view.
final class SystemUiController {
    private final int uiFlags;

    SystemUiController(View view, int uiFlags) {
        this.uiFlags = uiFlags;
        view.setOnSystemUiVisibilityChangeListener(new VisibilityListener(this, view));
        applyUiFlags(this, view);
    }

    static int getUiFlags(SystemUiController controller) {
        return controller.uiFlags;
    }

    static void applyUiFlags(SystemUiController controller, View view) {
        view.post(new UiFlagsRunnable(controller, view));
    }

    void setUiFlags(View view, int flags) {
        view.setSystemUiVisibility(flags);
    }
}
