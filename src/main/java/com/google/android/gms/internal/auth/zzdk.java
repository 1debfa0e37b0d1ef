/*
 * A Serializable wrapper that asks its delegate zza for a value on the first zza call and returns
 * the stored result on every later call.
 */
package com.google.android.gms.internal.auth;

import java.io.Serializable;

import javax.annotation.CheckForNull;

final class zzdk implements Serializable, zzdj {

    final zzdj zza;

    /**
     * Transient, so a deserialized copy starts with zzb false and asks the delegate again.
     */
    transient volatile boolean zzb;
    @CheckForNull
    transient Object zzc;

    public zzdk(zzdj delegate) {
        this.zza = delegate;
    }

    @Override
    public final String toString() {
        // Shows the cached value once it has been computed, otherwise the delegate's own text.
        return "Suppliers.memoize("
                + (zzb ? "<supplier that returned " + zzc + ">" : zza).toString() + ")";
    }

    @Override
    public final Object zza() {
        // Double-checked lock: the delegate is asked only once.
        if (!this.zzb) {
            synchronized (this) {
                if (!this.zzb) {
                    Object result = this.zza.zza();
                    // zzc is written before the volatile zzb, so a thread that sees zzb true also
                    // sees the value. A null result is cached too, since completion is tracked by
                    // zzb.
                    this.zzc = result;
                    this.zzb = true;
                    return result;
                }
            }
        }
        return this.zzc;
    }
}
