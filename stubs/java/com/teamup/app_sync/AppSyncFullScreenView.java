// Stand-in replacement for the outside utility library com.teamup.app_sync: immersive full screen.
package com.teamup.app_sync;

import android.app.Activity;
import android.view.View;

public class AppSyncFullScreenView {
    public static void FullScreencall(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
