// Stand-in replacement for the outside utility library com.teamup.app_sync: text checks.
package com.teamup.app_sync;

import android.content.Context;
import android.widget.Toast;

public class AppSyncTextUtils {
    /** True when s has text and is not the word "null". */
    public static boolean check_empty_and_null(String s) {
        return check_empty(s) && !s.trim().equals("null");
    }

    /** Same as check_empty_and_null(s); shows msg as a toast when the check fails. */
    public static boolean check_empty_and_null(String s, Context ctx, String msg) {
        boolean ok = check_empty_and_null(s);
        if (!ok) Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        return ok;
    }

    /** True when s is not null and not blank. */
    public static boolean check_empty(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
