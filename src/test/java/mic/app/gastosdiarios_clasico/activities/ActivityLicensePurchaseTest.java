/*
 * Tests the licence purchase screen against BackendRule's server and BillingTestStore for Play
 * billing, with LicenceRule supplying the context. One test follows an unpaid purchase and then a
 * restore with an address the server does not know. The other follows an approved purchase that
 * the server does not save. State is read back through fresh PurchaseManager instances and shared
 * preferences, so the asserts see what was stored rather than what the screen holds.
 */
package mic.app.gastosdiarios_clasico.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingTestStore;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import mic.app.gastosdiarios_clasico.LicenceRule;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.server.BackendRule;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityLicensePurchaseTest {

    @Rule public BackendRule backend = new BackendRule();
    @Rule public LicenceRule licence = new LicenceRule();

    private final Context context = LicenceRule.context();

    private ActivityLicensePurchase open() {
        ActivityLicensePurchase activity = Robolectric.buildActivity(ActivityLicensePurchase.class).setup().get();
        // Play lists the licence product.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * performClick returns true only when a click listener ran, so the assert catches a button
     * with no handler; the idle then runs the click's posted work.
     */
    private static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    /**
     * The wait requires a showing dialog that contains the given view, so an earlier dialog that
     * is still the latest does not match.
     */
    private static Dialog dialogWith(int id) {
        BackendRule.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidBuyIsCancelledAndAnEmailTheServerDoesNotKnowIsNotFound() {
        // With the e-mail known, the buy button goes straight to Play, which answers unpaid.
        new PurchaseManager(context).setUserEmail("ana@example.com");
        // The e-mail is stored before the screen opens, which is what sends the buy button
        // straight to Play.
        ActivityLicensePurchase activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonPurchase).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textMessagePurchased).getVisibility());
        // With no approved purchase queued, Play answers unpaid, so the screen shows
        // message_purchase_01 as a toast and no licence is stored.
        click(activity, R.id.buttonPurchase);
        assertEquals(context.getString(R.string.message_purchase_01), ShadowToast.getTextOfLatestToast());
        assertFalse(new PurchaseManager(context).isLicensed());

        // Restore: the user signs in with Google as another address, which the server searches.
        click(activity, R.id.buttonGoogle);
        BackendRule.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("bea@example.com", "com.google"));
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));

        // The not-found dialog is recognised by its R.id.textOpenArticle view.
        Dialog notFound = dialogWith(R.id.textOpenArticle);
        assertEquals(context.getString(R.string.message_not_found_email) + "\nbea@example.com",
                text(notFound, R.id.textLine1));
        // Line two names the version: message_for_version followed by " 2".
        assertEquals(context.getString(R.string.message_for_version) + " 2", text(notFound, R.id.textLine2));
        // The signed-in address replaces the stored e-mail even though the server did not find it.
        assertEquals("bea@example.com", new PurchaseManager(context).getUserEmail());
        assertFalse(new PurchaseManager(context).isLicensed());
    }

    @Test
    public void approvedPurchaseKeepsTheLicenceWhenTheServerRefusesToSaveIt() {
        new PurchaseManager(context).setUserEmail("ana@example.com");
        ActivityLicensePurchase activity = open();

        // The next Play purchase is set to succeed.
        BillingTestStore.approveNextPurchase();
        click(activity, R.id.buttonPurchase);

        Dialog thanks = dialogWith(R.id.textEmail);
        assertEquals("ana@example.com", text(thanks, R.id.textEmail));
        PurchaseManager purchaseManager = new PurchaseManager(context);
        assertTrue(purchaseManager.isLicensed());
        // The licence holds locally while isSavedOnServer stays false; the address is also copied
        // to backup_email.
        assertFalse(purchaseManager.isSavedOnServer());
        assertEquals("ana@example.com", new Functions(context).getSharedPreferences().getString("backup_email", ""));
        assertEquals(View.GONE, activity.findViewById(R.id.buttonPurchase).getVisibility());
        // The buy button is hidden, and the screen shows the order id PurchaseManager stored.
        assertEquals(purchaseManager.getOrderId(), ((TextView) activity.findViewById(R.id.textOrderId)).getText().toString());

        click(thanks, R.id.buttonClose);
        // Closing the thank-you dialog finishes the screen.
        assertTrue(activity.isFinishing());
    }

    /**
     * This is the dialog version of click: it asserts a handled click, then idles the main looper.
     */
    private static void click(Dialog dialog, int id) {
        assertTrue(dialog.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }
}
