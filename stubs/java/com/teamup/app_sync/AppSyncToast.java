// Stand-in replacement for the outside utility library com.teamup.app_sync: toasts and popups.
package com.teamup.app_sync;

import android.content.Context;
import android.widget.Toast;

public class AppSyncToast {
    public static final int ERROR_DANGER = 1;
    public static final int SHORT = Toast.LENGTH_SHORT;

    public static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    /** Shows title and message as a toast; type is accepted but not used. */
    public static void showPopup(Context ctx, String title, String msg, int type, int duration) {
        Toast.makeText(ctx, title + "\n" + msg, duration == SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
