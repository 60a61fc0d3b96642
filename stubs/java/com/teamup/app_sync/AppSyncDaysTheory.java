// Stand-in replacement for the outside utility library com.teamup.app_sync: date/time text reformatting.
package com.teamup.app_sync;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AppSyncDaysTheory {
    /** Reformats value from fromFmt to toFmt; returns value unchanged ("" for null) when it does not parse. */
    public static String ConvertTo(String fromFmt, String value, String toFmt) {
        if (value == null) return "";
        try {
            return new SimpleDateFormat(toFmt, Locale.getDefault())
                    .format(new SimpleDateFormat(fromFmt, Locale.getDefault()).parse(value));
        } catch (ParseException | IllegalArgumentException e) {
            return value;
        }
    }
}
