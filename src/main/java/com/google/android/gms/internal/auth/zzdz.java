/*
 * A byte view over an array starting at index 0 with the length given at construction. zza reads
 * with an explicit range check and zzb reads without one. zzc reports 0 and zzd reports the stored
 * length.
 */
package com.google.android.gms.internal.auth;

final class zzdz extends zzec {

    private final int zzc;

    public zzdz(byte[] bytes, int i, int length) {
        super(bytes);
        zzef.zzi(0, length, bytes.length);
        this.zzc = length;
    }

    @Override
    public final byte zza(int i) {
        int size = this.zzc;
        // Negative when i < 0 or i >= size.
        if (((size - (i + 1)) | i) < 0) {
            // With size 4, i = -1 makes (4 - 0) | -1 negative and throws here, while i = 4 makes
            // -1 | 4 negative and throws the length message.
            if (i < 0) {
                throw new ArrayIndexOutOfBoundsException("Index < 0: " + i);
            }
            throw new ArrayIndexOutOfBoundsException("Index > length: " + i + ", " + size);
        }
        return this.zza[i];
    }

    @Override
    public final byte zzb(int i) {
        return this.zza[0 + i];
    }

    @Override
    public final int zzc() {
        return 0;
    }

    @Override
    public final int zzd() {
        return this.zzc;
    }
}
