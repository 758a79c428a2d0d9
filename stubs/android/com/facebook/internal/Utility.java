// Stand-in for Facebook's internal Utility.
package com.facebook.internal;

public final class Utility {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
