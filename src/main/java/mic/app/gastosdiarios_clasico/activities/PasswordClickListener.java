/*
 * Routes two helper buttons of ActivityPassword to its methods without passing the view.
 * CHECK_LIMIT_ATTEMPTS calls onAttemptLimitClick, and SHOW_CONFIRM_MAIL_DIALOG or any other mode
 * shows the confirm-mail dialog.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.view.View;

/**
 * Botones auxiliares de ActivityPassword.
 */
public final class PasswordClickListener implements View.OnClickListener {
    public static final int CHECK_LIMIT_ATTEMPTS = 0;
    public static final int SHOW_CONFIRM_MAIL_DIALOG = 1;

    public final int mode;
    public final ActivityPassword password;

    public PasswordClickListener(ActivityPassword password, int mode) {
        this.mode = mode;
        this.password = password;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case CHECK_LIMIT_ATTEMPTS:
                password.onAttemptLimitClick();
                break;
            default:
                password.showDialogConfirmMail();
                break;
        }
    }
}
