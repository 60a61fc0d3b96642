// Stand-in replacement for the outside utility library com.teamup.app_sync: a single "please wait" progress dialog.
package com.teamup.app_sync;

import android.app.ProgressDialog;
import android.content.Context;

public class AppSyncPleaseWait {
    private static ProgressDialog dialog;

    public static void showDialog(Context ctx, String msg) {
        showDialog(ctx, msg, false);
    }

    public static void showDialog(Context ctx, String msg, boolean cancelable) {
        stopDialog(ctx);
        dialog = new ProgressDialog(ctx);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void stopDialog(Context ctx) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
