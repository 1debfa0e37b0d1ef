/*
 * Checks that the move button on ActivityDailyExpenses4 starts ActivityDailyExpenses4Login, by
 * reading the target class name from the next started intent.
 */
package mic.app.gastosdiarios_clasico.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mic.app.gastosdiarios_clasico.R;

/** Settings row 13 opening this screen is in FragmentSettingsTest; here the screen leads on to the login. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDailyExpenses4Test
{
    @Test
    public void moveButtonOpensTheLogin()
    {
        ActivityDailyExpenses4 activity = Robolectric.buildActivity(ActivityDailyExpenses4.class).setup().get();
        // Robolectric only records the started intent; the login screen is not built here.
        activity.findViewById(R.id.buttonMove).performClick();
        assertEquals(ActivityDailyExpenses4Login.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
