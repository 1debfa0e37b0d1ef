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
    public void onSigned(Boolean z, String email) {
        ActivityDailyExpenses4Login.onUserSearchResult(this.login, z, email);
    }

    @Override
    public void onResponse(boolean z, String message) {
        ActivityDailyExpenses4Login.handleDatabaseResponse(login, z, message);
    }
}
