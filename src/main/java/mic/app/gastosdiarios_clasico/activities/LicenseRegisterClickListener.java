/*
 * Routes the three buttons of ActivityLicenseRegister to its methods without passing the clicked
 * view. START_APP_LICENSE and SHOW_EMAIL_DIALOG have their own cases. START_MAIN has none, so it
 * and any other value fall to the default, which starts the main activity.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.view.View;

/**
 * Referencia: ActivityLicenseRegister.
 */
public final class LicenseRegisterClickListener implements View.OnClickListener {
    public static final int START_APP_LICENSE = 0;
    public static final int SHOW_EMAIL_DIALOG = 1;
    public static final int START_MAIN = 2;

    public final int mode;
    public final ActivityLicenseRegister register;

    public LicenseRegisterClickListener(ActivityLicenseRegister register, int mode) {
        this.mode = mode;
        this.register = register;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case START_APP_LICENSE:
                register.startAppLicense();
                break;
            case SHOW_EMAIL_DIALOG:
                register.showDialogEmail();
                break;
            default:
                register.startActivityMain();
                break;
        }
    }
}
