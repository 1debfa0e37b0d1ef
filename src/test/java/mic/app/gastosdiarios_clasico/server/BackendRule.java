package mic.app.gastosdiarios_clasico.server;


import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.function.BooleanSupplier;

import mic.app.gastosdiarios_clasico.AppController;
import mic.app.gastosdiarios_clasico.Screens;
import standin.server.BackendStandIn;

/**
 * Test rule: starts the back-end stand-in on loopback, points the app's online addresses at it
 * (AppController.BACKEND_URL) for the test, and waits for answers that Volley delivers on the main looper.
 */
public class BackendRule extends TemporaryFolder
{
    public BackendStandIn standIn;

    @Override
    protected void before() throws Throwable
    {
        // TemporaryFolder must create its root before newFolder can be called.
        super.before();
        standIn = BackendStandIn.start(newFolder("backend"));
        // Set only after start, since the back end's address is known only then.
        System.setProperty(AppController.BACKEND_URL, standIn.baseUrl());
    }

    @Override
    protected void after()
    {
        // The address is cleared before the server stops; the folder it writes into is deleted
        // last, by super.after.
        System.clearProperty(AppController.BACKEND_URL);
        standIn.stop();
        super.after();
    }

    /** The host reports a Wi-Fi network that reaches the internet (Robolectric's default network has no capabilities). */
    public static void online(Context context)
    {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The capabilities go on the network Robolectric reports as active.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** Idles the main looper until done holds (30 s at most). */
    public static void await(BooleanSupplier done)
    {
        Screens.await(done);
    }
}
