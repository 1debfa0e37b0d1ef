/*
 * Another memoizing wrapper. The first zza call asks the delegate under the lock, stores the
 * result in zzc and replaces the delegate with a shared marker. Later calls return zzc, and the
 * delegate is no longer referenced.
 */
package com.google.android.gms.internal.auth;

import javax.annotation.CheckForNull;

final class zzdm implements zzdj {

    /**
     * The marker compared by identity in zza and toString; reaching it means zzc holds the result.
     */
    private static final zzdj zza = zzdl.zza;
    private volatile zzdj zzb;
    @CheckForNull
    private Object zzc;

    public zzdm(zzdj delegate) {
        this.zzb = delegate;
    }

    @Override
    public final String toString() {
        Object description;
        StringBuilder builder = new StringBuilder("Suppliers.memoize(");
        zzdj current = this.zzb;
        if (current == zza) {
            String valueText = String.valueOf(this.zzc);
            // 25 is the 24 characters of "<supplier that returned " plus the closing ">"; a null
            // result prints as "null".
            StringBuilder inner = new StringBuilder(valueText.length() + 25);
            inner.append("<supplier that returned ");
            inner.append(valueText);
            inner.append(">");
            description = inner.toString();
        } else {
            description = String.valueOf(current);
        }
        builder.append(description);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public final Object zza() {
        // Once computed, the delegate is replaced by the shared marker supplier.
        zzdj current = this.zzb;
        zzdj done = zza;
        if (current != done) {
            synchronized (this) {
                if (this.zzb != done) {
                    Object result = this.zzb.zza();
                    // zzc is set before the volatile swap to the marker, so a thread that reads
                    // the marker also sees the value. A null result is kept and not recomputed.
                    this.zzc = result;
                    this.zzb = done;
                    return result;
                }
            }
        }
        return this.zzc;
    }
}
