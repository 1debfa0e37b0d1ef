package mic.app.gastosdiarios_clasico.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.server.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class ActivityPasswordTest {

    @Rule public BackendRule backend = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    private SharedPreferences preferences() {
        return context.getSharedPreferences("store_values", 0);
    }

    /**
     * Preferences are applied before the activity is built, because the screen reads the password,
     * email and biometric flag while it starts.
     */
    private ActivityPassword start(String email, boolean biometric) {
        preferences().edit().putBoolean("password_enabled", true).putString("password", "4321")
                .putString("password_email", email).putBoolean("password_biometric", biometric).apply();
        return Robolectric.buildActivity(ActivityPassword.class).setup().get();
    }

    /**
     * Fills the PIN field and presses Ok, the same path a user takes; each call counts as one try.
     */
    private void type(ActivityPassword activity, String pin) {
        ((EditText) activity.findViewById(R.id.editPassword)).setText(pin);
        activity.findViewById(R.id.buttonOk).performClick();
    }

    private static String next(ActivityPassword activity) {
        // getNextStartedActivity removes the intent it returns from the queue, so each call checks
        // a new launch.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rightPinOpensMainAndWrongPinSaysSo() {
        ActivityPassword activity = start("", false);
        type(activity, "1111");
        assertEquals(context.getString(R.string.message_toast_07), ShadowToast.getTextOfLatestToast());
        // A wrong PIN only shows a toast; no launch was queued.
        assertNull(shadowOf(activity).getNextStartedActivity());

        type(activity, "4321");
        assertEquals(ActivityMain.class.getName(), next(activity));
    }

    @Test
    public void padlockClearsThePasswordOnlyAfterTheTriesOneTwoThree() {
        ActivityPassword activity = start("", false);
        // The padlock starts out not clickable, so it cannot be used before any failed tries.
        assertFalse(activity.findViewById(R.id.imagePadlock).isClickable());
        type(activity, "1");
        type(activity, "2");
        // Three wrong PINs ("1", "2", "3") make the padlock clickable.
        type(activity, "3");
        assertTrue(activity.findViewById(R.id.imagePadlock).isClickable());
        // Three presses on the padlock turn off the password, set it to an empty string and send
        // the user to the main screen.
        for (int i = 0; i < 3; i++) activity.findViewById(R.id.imagePadlock).performClick();

        assertEquals(context.getString(R.string.message_toast_08), ShadowToast.getTextOfLatestToast());
        assertFalse(preferences().getBoolean("password_enabled", true));
        assertEquals("", preferences().getString("password", null));
        assertEquals(ActivityMain.class.getName(), next(activity));
    }

    @Test
    public void biometricSuccessOpensMain() {
        ShadowBiometricManager biometricManager = Shadow.extract(context.getSystemService(BiometricManager.class));
        // Reporting that biometrics can authenticate makes the activity open a biometric prompt,
        // since the biometric preference is true.
        biometricManager.setCanAuthenticate(true);
        ActivityPassword activity = start("", true);
        // Lets the prompt be shown so the shadow has a current session to answer.
        ShadowLooper.idleMainLooper();

        // Completes the current prompt as a success; the next idle delivers the callback to the
        // activity.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        ShadowLooper.idleMainLooper();

        assertEquals(context.getString(R.string.biometric_succeed),
                ((TextView) activity.findViewById(R.id.textTitle)).getText().toString());
        assertEquals(ActivityMain.class.getName(), next(activity));
    }

    @Test
    public void forgottenPasswordIsMailedThroughTheBackend() throws Exception {
        ActivityPassword activity = start("me@example.com", false);
        activity.findViewById(R.id.textRecover).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirming the recovery dialog starts the request to the backend and shows a loading
        // fragment.
        confirm.findViewById(R.id.buttonOk).performClick();
        ShadowLooper.idleMainLooper();

        Fragment loading = activity.getSupportFragmentManager().findFragmentByTag("");
        TextView message = loading.requireView().findViewById(R.id.textMessage);
        String expected = context.getString(R.string.password_message) + " me@example.com";
        // The message changes only once the backend answers, so the test waits for the text
        // "password_message + space + email".
        BackendRule.await(() -> expected.equals(message.getText().toString()));

        File[] mails = backend.standIn.getMailFolder().listFiles();
        // Exactly one mail folder was written, containing mail.json, which must name both the
        // recipient and the stored PIN.
        assertEquals(1, mails.length);
        String mail = new String(Files.readAllBytes(new File(mails[0], "mail.json").toPath()));
        assertTrue(mail, mail.contains("me@example.com") && mail.contains("4321"));
    }

    @Test
    public void forgottenPasswordWithoutEmailSaysTheEmailIsEmpty() {
        ActivityPassword activity = start("", false);
        activity.findViewById(R.id.textRecover).performClick();
        // With no email stored, confirming recovery opens a message dialog instead of calling the
        // backend.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();

        TextView line2 = ShadowDialog.getLatestDialog().findViewById(R.id.textLine2);
        assertTrue(line2.getText().toString().endsWith(context.getString(R.string.message_email_empty)));
        // listFiles returns null when the folder was never created, so either null or an empty
        // listing means no mail was sent.
        assertTrue(backend.standIn.getMailFolder().listFiles() == null || backend.standIn.getMailFolder().listFiles().length == 0);
    }
}
