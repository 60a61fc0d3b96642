// Stand-in replacement for the outside utility library com.teamup.app_sync: a dialog showing a given layout.
package com.teamup.app_sync;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import androidx.core.content.ContextCompat;

public class AppSyncCustomDialog {
    /** The layout inflated by the last showDialog call. */
    public static View view2;
    private static Dialog dialog;

    public static void showDialog(Context ctx, int layoutId, int colorId, boolean cancelable) {
        stopPleaseWaitDialog(ctx);
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        view2 = LayoutInflater.from(ctx).inflate(layoutId, null);
        dialog.setContentView(view2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(ctx, colorId)));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void stopPleaseWaitDialog(Context ctx) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
