/*
 * A flag type whose zza turns a raw string into a Boolean by matching it against two patterns,
 * with zzcb.zzc giving true and zzcb.zzd giving false. Text matching neither is logged and gives
 * null.
 */
package com.google.android.gms.internal.auth;

import android.util.Log;

import javax.annotation.Nullable;

final class zzcw extends zzdc {

    public zzcw(zzcz factory, String name, Boolean defaultValue, boolean flag) {
        super(factory, name, defaultValue, true, null);
    }

    @Override
    @Nullable
    public final Object zza(Object obj) {
        // Checked first, so a string matching both patterns gives true.
        if (zzcb.zzc.matcher((CharSequence) obj).matches()) {
            return true;
        }
        if (zzcb.zzd.matcher((CharSequence) obj).matches()) {
            return false;
        }
        Log.e("PhenotypeFlag", "Invalid boolean value for " + zzc + ": " + (String) obj);
        return null;
    }
}
