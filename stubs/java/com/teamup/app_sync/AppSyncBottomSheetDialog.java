// Stand-in replacement for the outside utility library com.teamup.app_sync: a bottom sheet showing a given layout.
package com.teamup.app_sync;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class AppSyncBottomSheetDialog {
    /** The layout inflated by the last showSquared call. */
    public static View view2;
    private static BottomSheetDialog dialog;

    public static void showSquared(Context ctx, int layoutId, boolean cancelable) {
        dismiss(ctx);
        dialog = new BottomSheetDialog(ctx);
        view2 = LayoutInflater.from(ctx).inflate(layoutId, null);
        dialog.setContentView(view2);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void dismiss(Context ctx) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
