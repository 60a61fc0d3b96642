// Stand-in replacement for the outside utility library com.teamup.app_sync: a simple message dialog.
package com.teamup.app_sync;

import android.app.AlertDialog;
import android.content.Context;

public class AppSyncDialog {
    public static void showDialog(Context ctx, String title, String msg, String button) {
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).setPositiveButton(button, null).show();
    }
}
