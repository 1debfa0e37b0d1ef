/*
 * Tests RequestMail against the loopback back end, collecting each callback's success flag and
 * message through finish into a shared list. An empty address is refused on the device, while a
 * malformed one reaches the server and comes back refused.
 */
package mic.app.gastosdiarios_clasico.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;

@RunWith(RobolectricTestRunner.class)
public class RequestMailTest
{
    @Rule public BackendRule backend = new BackendRule();
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> answer = new ArrayList<>();

    private void finish(Boolean success, String message)
    {
        answer.add(success);
        answer.add(message);
    }

    @Test
    public void emptyAddressIsRefusedBeforeAnyRequest()
    {
        // No await is needed: the empty address is refused before any request, so the callback has
        // already run.
        new RequestMail(context).sendMailWithFile("", new File(context.getCacheDir(), "x"), this::finish);

        assertEquals(List.of(false, context.getString(R.string.message_email_empty)), answer);
        // The back end's mail folder is never created, which shows that nothing reached the
        // server.
        assertTrue(!backend.standIn.getMailFolder().exists());
    }

    @Test
    public void refusedPasswordMailAsksToTryAgain()
    {
        // The server refuses a malformed address, and the app then asks the user to try again.
        new RequestMail(context).sendPassword("not-an-address", "4321", this::finish);
        BackendRule.await(() -> !answer.isEmpty());

        assertEquals(List.of(false, context.getString(R.string.message_error_try_again)), answer);
    }
}
