package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Reports the state of the device connection: any network with internet, Wi-Fi or cellular data.
 */
public class NetworkState {

    private final ConnectivityManager connectivityManager;

    public NetworkState(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Capabilities of the active network, or null when there is no active network.
     */
    private NetworkCapabilities getCapabilities() {
        // With no connectivity service, every check below reports false.
        if (connectivityManager == null) {
            return null;
        }
        Network network = connectivityManager.getActiveNetwork();
        // getNetworkCapabilities can also give null, for a network that has just gone away.
        return network == null ? null : connectivityManager.getNetworkCapabilities(network);
    }

    /**
     * True when the active network, whatever its transport, reaches the internet.
     */
    public boolean isOnline() {
        NetworkCapabilities capabilities = getCapabilities();
        // The capability says the network claims internet access; it is not a check that a server
        // answers.
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * True when the active network is a Wi-Fi network.
     */
    public boolean isWiFiAvailable() {
        NetworkCapabilities capabilities = getCapabilities();
        // Only the active network is looked at. With Wi-Fi and cellular both up, at most one of
        // the transport checks is true.
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /**
     * True when the active network is a cellular (mobile data) network.
     */
    public boolean isNetworkAvailable() {
        NetworkCapabilities capabilities = getCapabilities();
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }
}
