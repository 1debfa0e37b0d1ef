/*
 * Process-wide single instance that keeps a GoogleSignInAccount and GoogleSignInOptions in memory,
 * first loaded from Storage when the instance is built. zbe writes both to Storage and then to the
 * fields, zbd clears Storage and nulls both, and zba and zbb read them. All four lock the
 * instance.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class zbn {

    public final Storage a;
    public GoogleSignInAccount b;
    public GoogleSignInOptions c;

    @Nullable
    private static zbn zbd;

    private zbn(Context context) {
        a = Storage.getInstance(context);
        b = a.getSavedDefaultGoogleSignInAccount();
        c = a.getSavedDefaultGoogleSignInOptions();
    }

    public static synchronized zbn zbc(@NonNull Context context) {
        // The application context is passed on, so the stored instance holds that rather than the
        // caller's context.
        return zbf(context.getApplicationContext());
    }

    private static synchronized zbn zbf(Context context) {
        // Built on the first call only, and contexts passed later are ignored. Both static methods
        // lock the class, so two threads cannot create two instances.
        return zbd == null ? zbd = new zbn(context) : zbd;
    }

    public final synchronized void zbd() {
        a.clear();
        this.b = null;
        this.c = null;
    }

    public final synchronized void zbe(GoogleSignInOptions googleSignInOptions, GoogleSignInAccount googleSignInAccount) {
        a.saveDefaultGoogleSignInAccount(googleSignInAccount, googleSignInOptions);
        this.b = googleSignInAccount;
        this.c = googleSignInOptions;
    }

    @Nullable
    public final synchronized GoogleSignInAccount zba() {
        return b;
    }

    @Nullable
    public final synchronized GoogleSignInOptions zbb() {
        return c;
    }
}
