package com.unity3d.player;

import android.view.View;

// Reapplies the controller's UI flags whenever the system UI visibility changes.
final class VisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final SystemUiController controller;
    final View view;

    VisibilityListener(SystemUiController controller, View view) {
        this.controller = controller;
        this.view = view;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // The reported visibility value is ignored; the controller's own flags are always
        // reapplied to the view.
        SystemUiController.applyUiFlags(this.controller, this.view);
    }
}
