// Stand-in replacement for the outside utility library com.teamup.app_sync: "press back twice to exit".
package com.teamup.app_sync;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

public class AppSyncBackPressed {
    private static long lastPress;

    /** Call on each back press: the first toasts, a second within 2 s finishes the activity. */
    public static void enable(Activity activity) {
        long now = SystemClock.uptimeMillis();
        if (lastPress != 0 && now - lastPress < 2000) {
            lastPress = 0;
            activity.finish();
        } else {
            lastPress = now;
            Toast.makeText(activity, "Press back again to exit", Toast.LENGTH_SHORT).show();
        }
    }
}
