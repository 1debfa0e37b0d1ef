/*
 * One adapter serves three callback interfaces, and each callback casts the stored owner and
 * argument to the types its target needs. Activity results go to
 * ButtonGoogleLogin.handleSignInResult with the argument as a Context. Task failures and successes
 * go to static DriveV3 methods with the argument as a String. An instance therefore works only for
 * the callback whose types it was built with; any other pairing throws ClassCastException.
 */
package mic.app.gastosdiarios_clasico.google;

import android.content.Context;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public final class GoogleResultHandler implements OnFailureListener, OnSuccessListener, ActivityResultCallback
{
    public final Object owner;
    public final Object argument;


    public GoogleResultHandler(Object owner, Object argument)
    {
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public void onActivityResult(Object object)
    {
        ((ButtonGoogleLogin) owner).handleSignInResult((Context) argument, (ActivityResult) object);
    }

    @Override
    public void onFailure(Exception exception)
    {
        DriveV3.handleFailure((DriveV3) owner, (String) argument, exception);
    }

    @Override
    public void onSuccess(Object object)
    {
        // The task result is cast to Void, which holds only when the registered task is a
        // Task<Void>.
        DriveV3.onFileDeleted((DriveV3) owner, (String) argument, (Void) object);
    }
}
