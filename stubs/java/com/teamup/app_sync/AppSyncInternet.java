// Stand-in replacement for the outside utility library com.teamup.app_sync: connectivity check.
package com.teamup.app_sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppSyncInternet {
    public static boolean isConnectionAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
