/*
 * Sends RequestExchangeRate to the loopback back end of BackendRule and collects the callback's
 * three arguments into a list. The main looper is idled until the answer arrives. An unsupported
 * currency code must report failure with the server's message and a rate of 1.0.
 */
package mic.app.gastosdiarios_clasico.server;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestExchangeRateTest
{
    @Rule public BackendRule backend = new BackendRule();

    private List<Object> rate(String from, String to)
    {
        List<Object> answer = new ArrayList<>();
        new RequestExchangeRate(from, to, (success, message, rate) -> { answer.add(success); answer.add(message); answer.add(rate); });
        BackendRule.await(() -> !answer.isEmpty());
        return answer;
    }

    @Test
    public void unknownCurrencyGivesTheServerErrorAndRateOne()
    {
        assertEquals(List.of(false, "unsupported-code", 1.0), rate("xyz", "usd"));
    }
}
