/*
 * Lets one object act as both the Google sign-in listener and the server response listener for the
 * login screen. Each result is forwarded to a static method of ActivityDailyExpenses4Login
 * together with the stored activity.
 */
package mic.app.gastosdiarios_clasico.activities;

import mic.app.gastosdiarios_clasico.google.ButtonGoogleLogin;
import mic.app.gastosdiarios_clasico.server.ServerDailyExpenses4;

/**
 * Referencia: ActivityDailyExpenses4Login.
 */
public final class LoginCallbacks implements ButtonGoogleLogin.OnSignIn, ServerDailyExpenses4.OnResponseServer {
    public final ActivityDailyExpenses4Login login;

    public LoginCallbacks(ActivityDailyExpenses4Login login) {
        this.login = login;
    }

    @Override
    public void onSigned(Boolean success, String email) {
        ActivityDailyExpenses4Login.onUserSearchResult(this.login, success, email);
    }

    @Override
    public void onResponse(boolean success, String message) {
        ActivityDailyExpenses4Login.handleDatabaseResponse(login, success, message);
    }
}
