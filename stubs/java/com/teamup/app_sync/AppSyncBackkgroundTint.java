// Stand-in replacement for the outside utility library com.teamup.app_sync: background tint helper.
package com.teamup.app_sync;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

public class AppSyncBackkgroundTint {
    public static void setBackgroundTint(int colorResId, View view, Context ctx) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(ContextCompat.getColor(ctx, colorResId)));
    }
}
