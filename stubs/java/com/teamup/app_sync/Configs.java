// Stand-in replacement for the outside utility library com.teamup.app_sync: reads app string resources by name.
package com.teamup.app_sync;

import android.content.Context;

public class Configs {
    /** The app's string resource named key, or "" when there is none. */
    public static String getValue(Context ctx, String key) {
        int id = ctx.getResources().getIdentifier(key, "string", ctx.getPackageName());
        return id == 0 ? "" : ctx.getString(id);
    }
}
