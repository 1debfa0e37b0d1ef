package mic.app.gastosdiarios_clasico.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.utils.PurchaseManager;

@RunWith(RobolectricTestRunner.class)
public class RequestLicenseTest
{
    @Rule public BackendRule backend = new BackendRule();
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> answer = new ArrayList<>();

    private void finish(boolean success, String message)
    {
        answer.add(success);
        answer.add(message);
    }

    @Test
    public void licenceSearchIsNotFoundAndLeavesTheAppUnlicensed()
    {
        new RequestLicense(context).search("ana@example.com", this::finish);
        BackendRule.await(() -> !answer.isEmpty());

        assertEquals(List.of(false, ""), answer);
        assertFalse(new PurchaseManager(context).isLicensed());
        assertFalse(new PurchaseManager(context).isApkLicense());
    }

    @Test
    public void licenceInsertIsRefused()
    {
        new RequestLicense(context).insert("ana@example.com", "GPA.1234", "token", this::finish);
        BackendRule.await(() -> !answer.isEmpty());

        assertEquals(false, answer.get(0));
    }
}
