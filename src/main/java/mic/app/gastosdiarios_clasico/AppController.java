package mic.app.gastosdiarios_clasico;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.yariksoffice.lingver.Lingver;

/**
 * The application: holds the Volley request queue that the server classes hand their requests to,
 * and starts the locale library that ActivityMain and FragmentSettings use.
 * Every online address passes through backendUrl: the system property "backend.url" (e.g. http://127.0.0.1:PORT,
 * the loopback stand-in that tests and the README's start use) replaces its scheme and host; unset, it stays as is.
 */
public class AppController extends Application
{
    private static final String TAG = "AppController";
    public static final String BACKEND_URL = "backend.url";
    private static AppController instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        Lingver.init(this);
    }

    /**
     * Null until onCreate has run; the instance is set there.
     */
    public static synchronized AppController getInstance()
    {
        return instance;
    }

    public RequestQueue getRequestQueue()
    {
        // The queue is made once, on the first request, and then reused.
        if (requestQueue == null)
        {
            // HurlStack's URL rewriter sends the address of every request in this queue through
            // backendUrl before it is opened, so the server classes can keep their full addresses.
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(AppController::backendUrl));
        }
        return requestQueue;
    }

    public static String backendUrl(String url)
    {
        String base = System.getProperty(BACKEND_URL, "");
        // Returns the address unchanged when the property is empty or unset, and returns null for
        // a null address.
        if (base.isEmpty() || url == null) return url;
        // Strips trailing slashes from the base, so a base ending in "//" loses both. Removes only
        // the scheme and authority from the address and keeps its path, query and fragment. An
        // address with no scheme is appended whole.
        return base.replaceAll("/+$", "") + url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", "");
    }

    public <T> void addToRequestQueue(Request<T> request, String tag)
    {
        // A null or empty tag falls back to TAG, so every request carries a tag.
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    public <T> void addToRequestQueue(Request<T> request)
    {
        addToRequestQueue(request, TAG);
    }
}
