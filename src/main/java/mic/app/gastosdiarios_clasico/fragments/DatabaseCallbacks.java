package mic.app.gastosdiarios_clasico.fragments;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import mic.app.gastosdiarios_clasico.server.Services;

/**
 * Routes both the sign-in activity result and the end of a server backup back into the owning
 * FragmentDatabase through its handlers, so one object can be registered for both
 * callbacks.
 */
public final class DatabaseCallbacks
        implements ActivityResultCallback<ActivityResult>, Services.OnProcessEnd {

    public final FragmentDatabase database;

    public DatabaseCallbacks(FragmentDatabase database) {
        this.database = database;
    }

//  ActivityResultCallback<ActivityResult>

    @Override
    public void onActivityResult(ActivityResult result) {
        this.database.handleSignInResult(result);
    }

//  OnProcessEnd

    @Override
    public void onEnd() {
        this.database.restoreButtons();
    }
}
