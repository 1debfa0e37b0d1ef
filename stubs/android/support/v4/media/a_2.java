/*
 * Stand-in for android.support.v4.media.a_2, a helper class that the code's shrinker (R8) made up by
 * outlining repeated code; no library has it. Each member does what its call sites show: save a
 * preference and apply it, or join texts.
 */
package android.support.v4.media;

import android.content.SharedPreferences;

public abstract class a_2 {

    private a_2() {
    }

    /** Writes a boolean preference and applies it. */
    public static void x(SharedPreferences preferences, String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** The text followed by the number. */
    public static String d(int number, String text) {
        return text + number;
    }

    /** A builder holding the three texts, for the caller to append to. */
    public static StringBuilder u(String first, String second, String third) {
        return new StringBuilder().append(first).append(second).append(third);
    }

    /** The three texts joined. */
    public static String h(String first, String second, String third) {
        return first + second + third;
    }

    /** The five texts joined. */
    public static String i(String first, String second, String third, String fourth, String fifth) {
        return first + second + third + fourth + fifth;
    }
}
