/*
 * A Serializable supplier that always returns the object given at construction, with value
 * equality and a text form "Suppliers.ofInstance(...)".
 */
package com.google.android.gms.internal.auth;

import java.io.Serializable;
import java.util.Arrays;

import javax.annotation.CheckForNull;

final class zzdn implements Serializable, zzdj {

    final Object zza;

    public zzdn(Object obj) {
        this.zza = obj;
    }

    @Override
    public final boolean equals(@CheckForNull Object obj) {
        if (obj instanceof zzdn) {
            Object own = this.zza;
            Object other = ((zzdn) obj).zza;
            // Identity is tested first, so two wrappers of the same object are equal without
            // calling equals.
            return own == other || own.equals(other);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode over one element gives 31 plus the value's hash, so a hash of 5 gives
        // 36.
        return Arrays.hashCode(new Object[]{this.zza});
    }

    @Override
    public final String toString() {
        String text = this.zza.toString();
        // 22 is the 21 characters of "Suppliers.ofInstance(" plus the closing ")".
        StringBuilder builder = new StringBuilder(text.length() + 22);
        builder.append("Suppliers.ofInstance(");
        builder.append(text);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public final Object zza() {
        return this.zza;
    }
}
