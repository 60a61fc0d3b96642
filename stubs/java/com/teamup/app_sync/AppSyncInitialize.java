// Stand-in replacement for the outside utility library com.teamup.app_sync: library initialisation.
package com.teamup.app_sync;

import android.content.Context;

public class AppSyncInitialize {
    /** The application context given to init. */
    public static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
