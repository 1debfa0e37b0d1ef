package com.google.android.gms.internal.auth;

import android.content.Context;

import javax.annotation.Nullable;

final class zzcd extends zzda {

    private final Context zza;

    private final zzdj zzb;

    public zzcd(Context context, @Nullable zzdj hermeticFileOverrides) {
        this.zza = context;
        this.zzb = hermeticFileOverrides;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof zzda) {
            zzda other = (zzda) obj;
            // Equality goes by the interface accessors, so any zzda with the same context and
            // overrides is equal. A null zzb is accepted here, in hashCode and
            // in toString.
            return zza.equals(other.zza()) && (zzb == null ? other.zzb() == null : zzb.equals(other.zzb()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // This follows the usual value-class hash pattern, xor-mixing each field with the prime
        // multiplier 1000003.
        return ((zza.hashCode() ^ 1000003) * 1000003) ^ (zzb == null ? 0 : zzb.hashCode());
    }

    @Override
    public final String toString() {
        return "FlagsContext{context=" + zza.toString() + ", hermeticFileOverrides=" + zzb + "}";
    }

    @Override
    public final Context zza() {
        return this.zza;
    }

    @Override
    @Nullable
    public final zzdj zzb() {
        return this.zzb;
    }
}
