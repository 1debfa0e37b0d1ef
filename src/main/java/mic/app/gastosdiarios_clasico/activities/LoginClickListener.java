/*
 * Routes clicks on the login screen to static handlers of ActivityDailyExpenses4Login, passing the
 * activity and the view. PROGRESS_BUTTON reaches onProgressButtonClick, and BACK_ARROW or any
 * other mode reaches onBackClick.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.view.View;

/**
 * Referencia: ActivityDailyExpenses4Login.
 */
public final class LoginClickListener implements View.OnClickListener {
    public static final int PROGRESS_BUTTON = 0;
    public static final int BACK_ARROW = 1;

    public final int mode;
    public final ActivityDailyExpenses4Login login;

    public LoginClickListener(ActivityDailyExpenses4Login login, int mode) {
        this.mode = mode;
        this.login = login;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case PROGRESS_BUTTON:
                ActivityDailyExpenses4Login.onProgressButtonClick(login, view);
                break;
            default:
                ActivityDailyExpenses4Login.onBackClick(login, view);
                break;
        }
    }
}
