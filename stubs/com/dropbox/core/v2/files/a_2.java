/*
 * Stand-in for com.dropbox.core.v2.files.a_2, a helper class that the code's shrinker (R8) made up by
 * outlining repeated code (the Dropbox SDK has no such class): it writes an int preference and applies it.
 */
package com.dropbox.core.v2.files;

import android.content.SharedPreferences;

public abstract class a_2 {

    private a_2() {
    }

    /** Writes an int preference and applies it. */
    public static void r(SharedPreferences preferences, String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
