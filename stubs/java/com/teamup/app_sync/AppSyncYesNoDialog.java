// Stand-in replacement for the outside utility library com.teamup.app_sync: a yes/no dialog answering the calling activity.
package com.teamup.app_sync;

import android.app.AlertDialog;
import android.content.Context;

public class AppSyncYesNoDialog {
    /** Implemented by the Context passed to showDialog; receives the answer with the tag. */
    public interface dialogSayings {
        void redSignal();

        void redSignal(String tag);

        void greenSignal();

        void greenSignal(String tag);
    }

    public static void showDialog(Context ctx, String msg, String tag) {
        dialogSayings target = (dialogSayings) ctx;
        new AlertDialog.Builder(ctx)
                .setMessage(msg)
                .setPositiveButton("Yes", (d, w) -> target.greenSignal(tag))
                .setNegativeButton("No", (d, w) -> target.redSignal(tag))
                .show();
    }
}
