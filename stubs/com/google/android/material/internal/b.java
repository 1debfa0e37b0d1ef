/*
 * Stand-in for com.google.android.material.internal.b, a class that the code's shrinker (R8) made up
 * from a lambda of the app's CustomDialog (no library has it): the delayed task of the about dialog
 * that reveals the plus badge, by calling CustomDialog.showBounceIn.
 */
package com.google.android.material.internal;

import android.widget.ImageView;

import mic.app.gastosdiarios_clasico.utils.CustomDialog;

public final class b implements Runnable {

    private final boolean isLicensed;
    private final ImageView plusLogo;

    public b(boolean isLicensed, ImageView plusLogo) {
        this.isLicensed = isLicensed;
        this.plusLogo = plusLogo;
    }

    @Override
    public void run() {
        CustomDialog.showBounceIn(isLicensed, plusLogo);
    }
}
