package mic.app.gastosdiarios_clasico.google;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's token service (Google Play services), which Robolectric lacks: a signed-in account gets an OAuth
 * access token for the scope asked.
 */
@Implements(GoogleAuthUtil.class)
public class ShadowGoogleAuthUtil
{
    @Implementation
    protected static String getToken(Context context, String accountName, String scope)
    {
        // The token depends only on the account name and the scope's hash code, so a test can
        // predict it for any account and scope.
        return "token-" + accountName + "-" + scope.hashCode();
    }
}
