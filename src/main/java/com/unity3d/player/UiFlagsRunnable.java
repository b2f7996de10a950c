/*
 * Packages a controller and a view so the flag update can run later through the Runnable
 * interface.
 */
package com.unity3d.player;

import android.view.View;

// Sets the controller's current UI flags on the view.
final class UiFlagsRunnable implements Runnable {
    final SystemUiController controller;
    final View view;

    UiFlagsRunnable(SystemUiController controller, View view) {
        this.controller = controller;
        this.view = view;
    }

    @Override
    public final void run() {
        // Reads the flags when run executes, not at construction, so the latest controller state
        // is applied.
        this.controller.setUiFlags(this.view, SystemUiController.getUiFlags(this.controller));
    }
}
