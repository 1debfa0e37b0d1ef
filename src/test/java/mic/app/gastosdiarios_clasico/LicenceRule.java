package mic.app.gastosdiarios_clasico;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.BillingTestStore;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.gms.ads.AdsTestSwitch;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicBoolean;

import mic.app.gastosdiarios_clasico.server.BackendRule;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;

/**
 * Test rule: starts each test unpaid (empty billing stand-in, ads that fail to load) and can buy the
 * licence the way a user has it: bought on Play (the test's own call to the billing stand-in) and
 * found by the check the app runs at start. The licence server is out of reach for that check (a
 * closed port on 127.0.0.1), so, as the code says for a network error, its answer changes nothing.
 */
public class LicenceRule extends ExternalResource {

    @Override
    protected void before() {
        BillingTestStore.clear();
        AdsTestSwitch.reset();
    }

    @Override
    protected void after() {
        // Cleared so that the closed-port URL does not carry into the next test.
        System.clearProperty(AppController.BACKEND_URL);
        BillingTestStore.clear();
        AdsTestSwitch.reset();
    }

    public static Context context() {
        return AppController.getInstance();
    }

    public void buyLicence() throws IOException {
        int closedPort;
        // Port 0 lets the system pick a free port. The socket closes at once, so connections to
        // that port are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // Set before execute(), so the check sends its requests to the closed port.
        System.setProperty(AppController.BACKEND_URL, "http://127.0.0.1:" + closedPort);

        BillingTestStore.recordPurchase(PurchaseManager.ID_LICENSE);
        new Functions(context()).getSharedPreferences().edit().putString("user_email", "ana@example.com").apply();

        // The listener is added before execute(), so the finish of the search request cannot be
        // missed.
        AtomicBoolean searched = new AtomicBoolean();
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        RequestQueue.RequestEventListener listener = (Request<?> request, int event) -> {
            // REQUEST_FINISHED comes after an error too, so the refused connection still sets the
            // flag.
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().endsWith("function=search"))
                searched.set(true);
        };
        queue.addRequestEventListener(listener);
        new PurchaseManager(context()).execute();
        BackendRule.await(searched::get);
        // Removed, so requests from later tests never touch this flag.
        queue.removeRequestEventListener(listener);
        // The search failed, yet the licence must hold: the Play purchase decides it.
        assertTrue(new PurchaseManager(context()).isLicensed());
    }
}
