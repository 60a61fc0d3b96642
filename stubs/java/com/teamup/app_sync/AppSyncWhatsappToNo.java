// Stand-in replacement for the outside utility library com.teamup.app_sync: opens a WhatsApp chat link.
package com.teamup.app_sync;

import android.content.Context;
import android.net.Uri;

public class AppSyncWhatsappToNo {
    public static void sendToNo(Context ctx, String number, String text) {
        AppSyncOpenUrl.openUrlViaIntent(ctx, "https://wa.me/" + number + "?text=" + Uri.encode(text));
    }
}
