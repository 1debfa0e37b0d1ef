/*
 * Checks the licence and icon-pack check that ActivityMain runs at start, with Play answers taken
 * from BillingTestStore and licence-server calls going to BackendRule's backend. startCheck builds
 * a main screen, lets Play's answers run, and returns a fresh PurchaseManager that reads the
 * stored result. The first test watches the app's Volley queue to see the licence state at the
 * moment of the server search and the order of the server's answers. After each test,
 * mainScreensBuilt waits until every started screen shows FragmentHome.
 */
package mic.app.gastosdiarios_clasico.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.android.billingclient.api.BillingTestStore;
import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.AppController;
import mic.app.gastosdiarios_clasico.LicenceRule;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.fragments.FragmentHome;
import mic.app.gastosdiarios_clasico.server.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    @Rule public BackendRule backend = new BackendRule();
    @Rule public LicenceRule licence = new LicenceRule();

    private SharedPreferences preferences;
    /**
     * Every main screen started in the test, kept so mainScreensBuilt can wait on each one.
     */
    private final List<ActivityMain> started = new ArrayList<>();

    @Before
    public void setUp() {
        preferences = new Functions(RuntimeEnvironment.getApplication()).getSharedPreferences();
    }

    /** Starts the main screen, which runs the check at every start; Play answers on the main thread. */
    private PurchaseManager startCheck() {
        started.add(Robolectric.buildActivity(ActivityMain.class).setup().get());
        ShadowLooper.idleMainLooper();
        // A new PurchaseManager reads the state the check stored, not state held in memory.
        return new PurchaseManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void mainScreensBuilt() {
        for (ActivityMain main : started)
            BackendRule.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof FragmentHome);
    }

    @Test
    public void licenceCheckAtStartFollowsPlayThenTheServerRefusal() {
        preferences.edit().putString("user_email", "ana@example.com").apply();

        // With no purchase recorded, Play reports nothing owned, so there is neither a licence nor
        // an in-app one.
        PurchaseManager unpaid = startCheck();
        assertFalse(unpaid.isLicensed());
        assertFalse(unpaid.isInAppLicense());

        // The licence as it stands when the licence server is asked, and the server's answers.
        List<String> atSearch = new ArrayList<>();
        List<String> finished = new ArrayList<>();
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            // Only calls to the licence server are recorded.
            if (!request.getUrl().contains("request_licenses.php")) return;
            // Takes the text after "function=", which is 9 characters long; a URL ending
            // "request_licenses.php?function=search" yields "search". The function is expected to
            // be the last parameter.
            String function = request.getUrl().substring(request.getUrl().indexOf("function=") + 9);
            // Reads the licence state as it stands at the moment of the event.
            PurchaseManager now = new PurchaseManager(RuntimeEnvironment.getApplication());
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && function.equals("search"))
                atSearch.add(now.isLicensed() + " " + now.getOrderId());
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished.add(function);
        });
        // Records a licence purchase in the billing store, so the next start sees it as owned; its
        // order id is kept for the check below.
        String orderId = BillingTestStore.recordPurchase(PurchaseManager.ID_LICENSE).getOrderId();
        PurchaseManager paid = startCheck();
        // Exactly one search was queued, and at that moment the licence was already set from Play
        // with the purchase's order id.
        assertEquals(List.of("true " + orderId), atSearch);

        // The licence server does not know the e-mail: its answer clears the licence, and the
        // insert it then gets is refused, so the purchase is not saved on the server. The licence
        // lost after buying it is then reported as refunded, which the server refuses too.
        BackendRule.await(() -> finished.size() == 3);
        assertEquals(List.of("search", "insert", "refund"), finished);
        assertFalse(paid.isLicensed());
        assertEquals("", paid.getOrderId());
        assertTrue(paid.isInAppLicense());
        assertFalse(paid.isSavedOnServer());
        assertTrue(paid.boughtLicenseOnce());
    }

    @Test
    public void withoutAnEmailTheLicenceStaysButIconPacksFollowPlay() {
        // Both the licence and an icon pack are owned on Play.
        BillingTestStore.recordPurchase(PurchaseManager.ID_LICENSE);
        BillingTestStore.recordPurchase("pack_streaming");

        PurchaseManager manager = startCheck();

        // With no user e-mail stored, the licence is not granted.
        assertFalse(manager.isLicensed());
        assertTrue(preferences.getBoolean("pack_streaming", false));
        // Owning any pack also sets has_icons.
        assertTrue(preferences.getBoolean("has_icons", false));
    }
}
