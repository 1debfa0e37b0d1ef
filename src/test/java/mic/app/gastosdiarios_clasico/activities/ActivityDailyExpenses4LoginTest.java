/*
 * Checks the login screen that moves data to the newer app in three ways: field validation, e-mail
 * login against users added to BackendRule's server, and Google sign-in answered with a hand-built
 * account. Each successful path is confirmed twice: by the date_migration_de4 preference the app
 * stores, and by the 1.json file that arrives in the server's tables folder, whose data object
 * must hold table_accounts rows. The send and text helpers wrap the click-and-read steps that the
 * failure cases share.
 */
package mic.app.gastosdiarios_clasico.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.Screens;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.ShadowGoogleAuthUtil;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.server.BackendRule;

/** The login screen of the move to the newer app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleAuthUtil.class, instrumentedPackages = "com.google.android.gms.auth")
public class ActivityDailyExpenses4LoginTest
{
    /**
     * A fresh back end is made for each test, and each test adds the users it needs through
     * standIn.addUser.
     */
    @Rule public BackendRule backend = new BackendRule();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start and resume, so the screen's views exist when the activity is
     * returned.
     */
    private ActivityDailyExpenses4Login open()
    {
        return Robolectric.buildActivity(ActivityDailyExpenses4Login.class).setup().get();
    }

    /**
     * Validation checks one field at a time. With the e-mail empty, only the e-mail gets an error.
     * The password error appears only once a valid e-mail is present, and neither click shows a
     * dialog.
     */
    @Test
    public void emptyEmailThenEmptyPasswordAreMarked()
    {
        ActivityDailyExpenses4Login activity = open();
        EditText email = activity.findViewById(R.id.editEmail);
        EditText password = activity.findViewById(R.id.editPassword);
        email.setText("");

        activity.findViewById(R.id.buttonSend).performClick();
        assertEquals(context.getString(R.string.de4_message_error_email), String.valueOf(email.getError()));
        assertNull(password.getError());

        email.setText("ana@example.com");
        activity.findViewById(R.id.buttonSend).performClick();
        assertEquals(context.getString(R.string.message_attention_08), String.valueOf(password.getError()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Logs in with e-mail and password and waits for the dialog that answers it. */
    private static Dialog send(ActivityDailyExpenses4Login activity, String email, String password)
    {
        ((EditText) activity.findViewById(R.id.editEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.editPassword)).setText(password);
        activity.findViewById(R.id.buttonSend).performClick();
        // The wait ends once the latest dialog holds R.id.textLine1, so the dialog returned is the
        // one answering this click.
        BackendRule.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textLine1) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The id must belong to a TextView inside the dialog, or the cast or the lookup fails.
     */
    private static String text(Dialog dialog, int id)
    {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void emailLoginSendsTheTablesAfterAnUnknownUserAndAWrongPassword() throws Exception
    {
        backend.standIn.addUser("ana@example.com", "secret");
        // The movement written here is the one expected as the first row of table_movements in the
        // upload.
        Screens.lunch();
        ActivityDailyExpenses4Login activity = open();

        // An unknown address answers with de4_message_not_found on line one, and a wrong password
        // answers with the server's text on line two.
        assertEquals(context.getString(R.string.de4_message_not_found), text(send(activity, "bob@example.com", "secret"), R.id.textLine1));
        assertEquals("Incorrect password", text(send(activity, "ana@example.com", "other"), R.id.textLine2));
        // list() returns null when the folder does not exist yet, so both null and empty mean
        // nothing has been uploaded.
        assertTrue(backend.standIn.getTablesFolder().list() == null || backend.standIn.getTablesFolder().list().length == 0);

        ((EditText) activity.findViewById(R.id.editPassword)).setText("secret");
        // The third try uses the right password; success is detected through the stored preference
        // instead of a dialog.
        activity.findViewById(R.id.buttonSend).performClick();
        BackendRule.await(() -> new Functions(context).getSharedPreferences().contains("date_migration_de4"));
        // The first upload is expected in a file named 1.json.
        File arrived = new File(backend.standIn.getTablesFolder(), "1.json");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(arrived.toPath()), StandardCharsets.UTF_8)).getJSONObject("data");
        assertEquals("lunch", data.getJSONArray("table_movements").getJSONObject(0).getString("detail"));
        assertTrue(data.getJSONArray("table_accounts").length() > 0);
    }

    @Test
    public void googleLoginSendsTheTables() throws Exception
    {
        // Signing out first means the test starts with no signed-in Firebase user before the
        // Google button is tapped.
        FirebaseAuth.getInstance().signOut();
        BackendRule.online(context);
        backend.standIn.addUser("ana@example.com", "secret");
        // Accounts are created so that table_accounts in the upload has rows.
        new Database(context).createAccounts(true);
        ActivityDailyExpenses4Login activity = open();

        activity.findViewById(R.id.buttonGoogle).performClick();
        // The Google button starts the sign-in activity for a result; the test waits for that
        // request and then answers it itself.
        BackendRule.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The token's middle part is base64url JSON carrying the e-mail claim, placed between the
        // parts x and y to give a three-part token.
        String claims = Base64.encodeToString("{\"email\":\"ana@example.com\"}".getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        // The account is built by GoogleSignInAccount.zab from JSON holding the token, the e-mail,
        // an expiry, an identifier and an empty scope list.
        GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject().put("tokenId", "x." + claims + ".y")
                .put("email", "ana@example.com").put("expirationTime", "0").put("obfuscatedIdentifier", "ana")
                .put("grantedScopes", new JSONArray()).toString());
        // The result intent carries the account and Status.RESULT_SUCCESS under the
        // googleSignInAccount and googleSignInStatus extras.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));

        // the date is stored once the server has answered the upload
        BackendRule.await(() -> new Functions(context).getSharedPreferences().contains("date_migration_de4"));
        // The extra 300 ms lets work posted after the date was stored run before the dialog text
        // is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.textMessage);
        assertEquals(context.getString(R.string.de4_message_uploaded), message.getText().toString());

        File arrived = new File(backend.standIn.getTablesFolder(), "1.json");
        JSONObject sent = new JSONObject(new String(Files.readAllBytes(arrived.toPath()), StandardCharsets.UTF_8));
        // The upload names the signed-in address under user.email.
        assertEquals("ana@example.com", sent.getJSONObject("user").getString("email"));
        assertTrue(sent.getJSONObject("data").getJSONArray("table_accounts").length() > 0);
    }
}
