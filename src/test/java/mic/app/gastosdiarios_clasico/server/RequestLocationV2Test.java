package mic.app.gastosdiarios_clasico.server;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class RequestLocationV2Test
{
    @Rule public BackendRule backend = new BackendRule();

    private List<Object> request()
    {
        List<Object> answer = new ArrayList<>();
        new RequestLocationV2((success, city, country) -> { answer.add(success); answer.add(city); answer.add(country); });
        BackendRule.await(() -> !answer.isEmpty());
        return answer;
    }

    @Test
    public void locationAnswersCityAndCountryUpperCased()
    {
        backend.standIn.setLocation("Lyon", "fra");
        assertEquals(List.of(true, "LYON", "FRA"), request());
    }

    @Test
    public void noServerAnswersEmptyLocation()
    {
        backend.standIn.stop();
        assertEquals(List.of(false, "", ""), request());
    }
}
