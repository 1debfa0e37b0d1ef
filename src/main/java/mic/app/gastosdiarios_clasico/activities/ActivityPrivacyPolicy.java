/*
 * Consent screen shown before the main screen. Agreeing stores "privacy_policy_accepted" as true
 * and opens ActivityMain, and disagreeing only finishes this screen. The two text links open the
 * privacy and terms pages through ACTION_VIEW intents.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Functions;

public class ActivityPrivacyPolicy extends Activity {
    private static final String TAG = "ACTIVITY_PRIVACY_POLICY";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        Button buttonAgree = findViewById(R.id.buttonAgree);
        Button buttonDisagree = findViewById(R.id.buttonDisagree);
        TextView textPrivacyPolicy = findViewById(R.id.textPrivacyPolicy);
        TextView textTermsOfUse = findViewById(R.id.textTermsOfUse);

        buttonAgree.setOnClickListener(v -> onAgreeClick());
        buttonDisagree.setOnClickListener(v -> onCloseClick());
        textPrivacyPolicy.setOnClickListener(v -> onPrivacyClick());
        textTermsOfUse.setOnClickListener(v -> onTermsClick());
    }

    void onAgreeClick() {
        startActivityMain();
    }

    /**
     * Closes without writing the preference, so acceptance stays unrecorded.
     */
    void onCloseClick() {
        finish();
    }

    void onPrivacyClick() {
        openLink("https://company.example/notice-of-privacy/");
    }

    void onTermsClick() {
        openLink("https://company.example/terms-and-conditions/");
    }

    /**
     * When no app can view the URL, startActivity throws ActivityNotFoundException. The screen
     * then stays open and shows a long toast and an error log.
     */
    private void openLink(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.message_attention_35, Toast.LENGTH_LONG).show();
            Log.e(TAG, "error: " + e.getMessage());
        }
    }

    private void startActivityMain() {
        Functions functions = new Functions(this);
        SharedPreferences preferences = functions.getSharedPreferences();
        // Stored with apply, which writes asynchronously, before navigation begins.
        preferences.edit().putBoolean("privacy_policy_accepted", true).apply();

        Intent intent = new Intent(this, ActivityMain.class);
        // CLEAR_TOP and finish remove this screen from the back stack once the policy is accepted.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }
}
