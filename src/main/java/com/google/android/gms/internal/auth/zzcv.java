/*
 * A flag type whose zza parses the raw String as a long, so "-42" gives -42L. Text such as "4.2"
 * or "" is logged with zzc and gives null.
 */
package com.google.android.gms.internal.auth;

import android.util.Log;

import javax.annotation.Nullable;

final class zzcv extends zzdc {

    public zzcv(zzcz factory, String name, Long defaultValue, boolean flag) {
        // The passed flag argument is not forwarded; super always gets true and null.
        super(factory, name, defaultValue, true, null);
    }

    @Override
    @Nullable
    public final Object zza(Object obj) {
        try {
            return Long.parseLong((String) obj);
        } catch (NumberFormatException e) {
            Log.e("PhenotypeFlag", "Invalid long value for " + zzc + ": " + (String) obj);
            return null;
        }
    }
}
