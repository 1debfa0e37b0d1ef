/*
 * Tests the location lookup against the loopback back end, both through the app's first start and
 * through a direct RequestLocationV2 whose callback fills a list that await polls.
 */
package mic.app.gastosdiarios_clasico.server;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.utils.Functions;


@RunWith(RobolectricTestRunner.class)
public class RequestLocationV2Test
{
    @Rule public BackendRule backend = new BackendRule();

    @Test
    public void firstStartSavesTheCityAndCountryUpperCased()
    {
        // The back end answers this city and a lowercase country code, so the upper-case checks
        // show that the app converts both.
        backend.standIn.setLocation("Lyon", "fra");
        SharedPreferences preferences = new Functions(RuntimeEnvironment.getApplication()).getSharedPreferences();

        // Starting ActivityMain sends the location request; the test then waits until the country
        // code is saved.
        Robolectric.buildActivity(ActivityMain.class).setup();
        BackendRule.await(() -> !preferences.getString("user_country_code", "").isEmpty());

        assertEquals("FRA", preferences.getString("user_country_code", ""));
        assertEquals("LYON", preferences.getString("user_city", ""));
    }

    @Test
    public void noServerAnswersEmptyLocation()
    {
        // With the back end stopped, the request fails, and the callback gets false and two empty
        // strings.
        backend.standIn.stop();
        List<Object> answer = new ArrayList<>();
        new RequestLocationV2((success, city, country) -> { answer.add(success); answer.add(city); answer.add(country); });
        BackendRule.await(() -> !answer.isEmpty());
        assertEquals(List.of(false, "", ""), answer);
    }
}
