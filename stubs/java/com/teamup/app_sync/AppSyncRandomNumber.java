// Stand-in replacement for the outside utility library com.teamup.app_sync: random digits.
package com.teamup.app_sync;

import java.util.Random;

public class AppSyncRandomNumber {
    private static final Random RANDOM = new Random();

    /** Returns n random decimal digits as a String. */
    public static String generateRandomNumber(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }
}
