/*
 * Checks under Robolectric that the running application is the AppController singleton, and that a
 * request added under a tag is cancelled through that tag on the application's queue.
 */
package mic.app.gastosdiarios_clasico;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest
{
    @Test
    public void requestsGoThroughTheApplicationQueueUnderTheirTag()
    {
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        assertSame(app, AppController.getInstance());

        Request<String> request = new StringRequest("http://127.0.0.1:9/none", response -> { }, error -> { });
        app.addToRequestQueue(request, "exchange");
        // cancelAll marks matching requests canceled at once, so the assert needs no looper
        // idling.
        app.getRequestQueue().cancelAll("exchange");

        assertTrue(request.isCanceled());
    }
}
