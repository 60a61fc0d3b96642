// Stand-in replacement for the outside utility library com.teamup.app_sync: navigation bar colour.
package com.teamup.app_sync;

import android.app.Activity;
import android.view.Window;

public class AppSyncChangeNavigationColor {
    /** Gives the navigation bar the status bar's colour. */
    public static void change(Activity activity) {
        Window w = activity.getWindow();
        w.setNavigationBarColor(w.getStatusBarColor());
    }
}
