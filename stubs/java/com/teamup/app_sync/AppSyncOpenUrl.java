// Stand-in replacement for the outside utility library com.teamup.app_sync: opens links.
package com.teamup.app_sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppSyncOpenUrl {
    public static void openUrl(Context ctx, String url) {
        openUrlViaIntent(ctx, url);
    }

    public static void openUrlViaIntent(Context ctx, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
