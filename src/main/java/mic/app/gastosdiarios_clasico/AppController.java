package mic.app.gastosdiarios_clasico;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.yariksoffice.lingver.Lingver;

/**
 * The application: holds the Volley request queue that the server classes hand their requests to,
 * and starts the locale library that ActivityMain and FragmentSettings use.
 */
public class AppController extends Application
{
    private static final String TAG = "AppController";
    private static AppController instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        Lingver.init(this);
    }

    public static synchronized AppController getInstance()
    {
        return instance;
    }

    public RequestQueue getRequestQueue()
    {
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag)
    {
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    public <T> void addToRequestQueue(Request<T> request)
    {
        addToRequestQueue(request, TAG);
    }
}
