/*
 * A flag type fixed to the name getTokenRefactor__blocked_packages. Its zza reads the raw String
 * as Base64, hands the decoded bytes to zzhs.zzp and returns that result; malformed input is
 * logged and gives null.
 */
package com.google.android.gms.internal.auth;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;

final class zzcy extends zzdc {

    final zzhy zza;

    public zzcy(zzcz factory, String name, Object defaultValue, boolean flag, zzhy converter) {
        // The flag name is fixed; the passed name is not used.
        super(factory, "getTokenRefactor__blocked_packages", defaultValue, true, null);
        this.zza = converter;
    }

    @Override
    public final Object zza(Object obj) {
        try {
            if (false) {
                throw (IOException) null;
            }
            return zzhs.zzp(Base64.decode((String) obj, 3));
        } catch (IOException | IllegalArgumentException e) {
            Log.e("PhenotypeFlag", "Invalid byte[] value for " + zzc + ": " + (String) obj);
            return null;
        }
    }
}
