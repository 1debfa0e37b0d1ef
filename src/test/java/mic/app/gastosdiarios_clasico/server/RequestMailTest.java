package mic.app.gastosdiarios_clasico.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

    private JSONObject mail(int number) throws Exception
    {
        File file = new File(new File(backend.standIn.getMailFolder(), String.valueOf(number)), "mail.json");
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void databaseFileIsMailedAsAttachment() throws Exception
    {
        File database = new File(context.getCacheDir(), "database_copy.sqlite");
        byte[] bytes = "SQLite format 3\u0000 rows".getBytes(StandardCharsets.UTF_8);
        Files.write(database.toPath(), bytes);

        new RequestMail(context).sendMailWithFile("ana@example.com", database, this::finish);
        BackendRule.await(() -> !answer.isEmpty());

        assertEquals(List.of(true, ""), answer);
        JSONObject mail = mail(1);
        assertEquals("ana@example.com", mail.getString("email"));
        assertEquals("database_copy.sqlite", mail.getString("subject"));
        assertEquals(context.getString(R.string.message_email_body), mail.getString("message"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(new File(backend.standIn.getMailFolder(), "1"), "database_copy.sqlite").toPath()));
    }

    @Test
    public void emptyAddressIsRefusedBeforeAnyRequest()
    {
        new RequestMail(context).sendMailWithFile("", new File(context.getCacheDir(), "x"), this::finish);

        assertEquals(List.of(false, context.getString(R.string.message_email_empty)), answer);
        assertTrue(!backend.standIn.getMailFolder().exists());
    }

    @Test
    public void lockPasswordIsMailed() throws Exception
    {
        new RequestMail(context).sendPassword("ana@example.com", "4321", this::finish);
        BackendRule.await(() -> !answer.isEmpty());

        assertEquals(true, answer.get(0));
        JSONObject mail = mail(1);
        assertEquals("ana@example.com", mail.getString("email"));
        assertEquals(context.getString(R.string.password_text_2) + " 4321", mail.getString("message"));
    }

    @Test
    public void refusedPasswordMailAsksToTryAgain()
    {
        new RequestMail(context).sendPassword("not-an-address", "4321", this::finish);
        BackendRule.await(() -> !answer.isEmpty());

        assertEquals(List.of(false, context.getString(R.string.message_error_try_again)), answer);
    }
}
