package mic.app.gastosdiarios_clasico.server;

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
import mic.app.gastosdiarios_clasico.files.Database;

@RunWith(RobolectricTestRunner.class)
public class ServerDailyExpenses4Test
{
    @Rule public BackendRule backend = new BackendRule();
    private final Context context = RuntimeEnvironment.getApplication();

    private List<Object> login(String email, String password, int service)
    {
        List<Object> answer = new ArrayList<>();
        new ServerDailyExpenses4(context).requestSearchUser(email, password, service,
                (responded, found, message, idUser, idLicense) -> answer.addAll(List.of(responded, found, message, idUser, idLicense)));
        BackendRule.await(() -> !answer.isEmpty());
        return answer;
    }

    @Test
    public void loggedInUserSendsTheTables() throws Exception
    {
        Database database = new Database(context);
        String cash = context.getString(R.string.cash);
        database.createCategories(cash);
        database.createAccounts(true);
        database.writeMovement(0, cash, "Food", "12.5", "-", "lunch", "05/03/2024", "10:15 am",
                "20240305101500", "", "", true, false);
        int idUser = Integer.parseInt(backend.standIn.addUser("ana@example.com", "secret"));

        List<Object> user = login("ana@example.com", "secret", 0);
        assertEquals(List.of(true, true, ""), user.subList(0, 3));
        assertEquals(idUser, user.get(3));

        List<Object> sent = new ArrayList<>();
        new ServerDailyExpenses4(context).requestSendDatabase("ana@example.com", (int) user.get(3), (int) user.get(4),
                (ok, message) -> sent.add(ok));
        BackendRule.await(() -> !sent.isEmpty());

        assertEquals(List.of(true), sent);
        File arrived = new File(backend.standIn.getTablesFolder(), "1.json");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(arrived.toPath()), StandardCharsets.UTF_8)).getJSONObject("data");
        assertEquals("lunch", data.getJSONArray("table_movements").getJSONObject(0).getString("detail"));
        assertTrue(data.getJSONArray("table_accounts").length() > 0);
    }

    @Test
    public void wrongPasswordAndUnknownUserGiveNoIds()
    {
        backend.standIn.addUser("ana@example.com", "secret");

        assertEquals(List.of(true, true, "Incorrect password", 0, 0), login("ana@example.com", "other", 0));
        assertEquals(List.of(true, false, "User not found", 0, 0), login("bob@example.com", "secret", 0));
    }
}
