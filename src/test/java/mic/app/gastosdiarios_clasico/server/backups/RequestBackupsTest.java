/*
 * Tests RequestBackups against the loopback back end, with callbacks collected into lists and the
 * main looper idled until each list is filled. The first test makes a licensed automatic backup
 * through BackupManager and polls the server's list until a backup appears. It then restores that
 * backup and looks for the lunch movement in its movements table. The second test checks the user
 * search for an unknown address and for the default "Email" value.
 */
package mic.app.gastosdiarios_clasico.server.backups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.AppController;
import mic.app.gastosdiarios_clasico.LicenceRule;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.Screens;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.server.BackendRule;
import mic.app.gastosdiarios_clasico.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class RequestBackupsTest
{
    @Rule public BackendRule backend = new BackendRule();
    @Rule public LicenceRule licence = new LicenceRule();
    private final Context context = RuntimeEnvironment.getApplication();

    private void setEmail(String email)
    {
        // commit() writes before returning, so the next request already reads the new address.
        new Functions(context).getSharedPreferences().edit().putString("backup_email", email).commit();
    }

    private static List<Object> await(List<Object> answer)
    {
        BackendRule.await(() -> !answer.isEmpty());
        return answer;
    }

    /** The automatic backup to the server, as ActivityMain starts it (licensed, server chosen, a network). */
    @Test
    public void automaticBackupSendsTheTablesOfAKnownUser() throws Exception
    {
        licence.buyLicence();
        System.setProperty(AppController.BACKEND_URL, backend.standIn.baseUrl());
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // Reports a Wi-Fi network that reaches the internet, one of the conditions the automatic
        // backup needs.
        BackendRule.online(activity);
        Screens.lunch();
        setEmail("ana@example.com");
        // Sends backups to the server and sets the connection preference to 1.
        new Functions(context).getSharedPreferences().edit()
                .putInt("backup_send_to", BackupManager.BACKUP_SERVER).putInt("backup_connection", 1).commit();
        // Registers the address on the back end, so it is a known user.
        backend.standIn.addUser("ana@example.com", "secret");

        new BackupManager(activity).createAutomaticBackup();

        // the server lists a backup once its tables arrived
        List<ModelFileBackup> backups = new ArrayList<>();
        // The backup is listed only once its tables have arrived, so the list is requested again
        // up to 100 times.
        for (int tries = 0; backups.isEmpty() && tries < 100; tries++)
        {
            List<Object> answer = new ArrayList<>();
            new RequestBackups(context).getList((success, message, list) -> { backups.addAll(list); answer.add(success); });
            await(answer);
        }
        List<Object> restore = new ArrayList<>();
        // Restores the first listed backup and keeps the success flag and the JSON response.
        new RequestBackups(context).restore(backups.get(0).getIdBackup(), (success, message, response) -> restore.addAll(List.of(success, response)));
        assertEquals(true, await(restore).get(0));
        JSONArray content = ((JSONObject) restore.get(1)).getJSONArray("content");
        boolean lunch = false;
        // Looks for the backup_movements table and checks that its first record has the detail
        // "lunch".
        for (int i = 0; i < content.length(); i++)
            if (content.getJSONObject(i).getString("table").equals("backup_movements"))
                lunch = content.getJSONObject(i).getJSONArray("records").getJSONObject(0).getString("detail").equals("lunch");
        assertTrue(lunch);
    }

    @Test
    public void unknownUserEndsTheChainAndTheDefaultAddressIsRefused()
    {
        setEmail("bob@example.com");
        List<Object> search = new ArrayList<>();
        new RequestBackups(context).searchUser((success, message, found) -> search.addAll(List.of(success, message, found)));
        // An unknown address gives false, an empty message and true as the third value.
        assertEquals(List.of(false, "", true), await(search));

        setEmail("Email");
        List<Object> refused = new ArrayList<>();
        new RequestBackups(context).searchUser((success, message, found) -> refused.addAll(List.of(success, message, found)));
        // "Email" is refused without awaiting a request: the message quotes the value inside <<
        // >>, and the third value is false.
        assertEquals(List.of(false, context.getString(R.string.message_empty_email) + "\n\n <<Email>>", false), refused);
    }
}
