// Stand-in replacement for the outside utility library com.teamup.app_sync: current date/time as text.
package com.teamup.app_sync;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppSyncCurrentDate {
    public static String getDateTimeInFormat(String fmt) {
        return new SimpleDateFormat(fmt, Locale.getDefault()).format(new Date());
    }
}
