/*
 * A flag type whose zza parses the raw String as a double, so "1e3" gives 1000.0. Text that fails
 * to parse is logged with zzc and gives null.
 */
package com.google.android.gms.internal.auth;

import android.util.Log;

import javax.annotation.Nullable;

final class zzcx extends zzdc {

    public zzcx(zzcz factory, String name, Double defaultValue, boolean flag) {
        super(factory, name, defaultValue, true, null);
    }

    @Override
    @Nullable
    public final Object zza(Object obj) {
        try {
            // parseDouble trims surrounding whitespace, so " 2.5 " is accepted as 2.5.
            return Double.parseDouble((String) obj);
        } catch (NumberFormatException e) {
            Log.e("PhenotypeFlag", "Invalid double value for " + zzc + ": " + (String) obj);
            return null;
        }
    }
}
