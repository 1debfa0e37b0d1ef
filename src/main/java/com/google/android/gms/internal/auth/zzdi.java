/*
 * A holder for a present value: zzb always answers true and zza returns the wrapped object, while
 * equality, hash and text all go through that object.
 */
package com.google.android.gms.internal.auth;

import javax.annotation.CheckForNull;

final class zzdi extends zzdh {

    private final Object zza;

    public zzdi(Object obj) {
        this.zza = obj;
    }

    @Override
    public final boolean equals(@CheckForNull Object obj) {
        if (obj instanceof zzdi) {
            // Only another zzdi can be equal, and only when the wrapped objects are equal.
            return this.zza.equals(((zzdi) obj).zza);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The wrapped hash plus a fixed offset, so a value hashing to 0 gives 1502476572.
        return this.zza.hashCode() + 1502476572;
    }

    @Override
    public final String toString() {
        return "Optional.of(" + this.zza.toString() + ")";
    }

    @Override
    public final Object zza() {
        return this.zza;
    }

    @Override
    public final boolean zzb() {
        return true;
    }
}
