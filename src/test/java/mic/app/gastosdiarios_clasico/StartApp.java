package mic.app.gastosdiarios_clasico;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.activities.ActivitySplash;
import mic.app.gastosdiarios_clasico.activities.ActivityWelcome;
import mic.app.gastosdiarios_clasico.fragments.FragmentHome;
import mic.app.gastosdiarios_clasico.server.BackendRule;
import standin.server.BackendStandIn;

/**
 * Starts the app under Robolectric from its launcher activity, the way a first start goes, with the
 * back-end stand-in on loopback, and prints the screens it passes and what the main screen shows.
 * Run: mvn -o -q -B test -Dtest=StartApp (not part of the test suite: its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private static void print(String line) {
        System.out.println("[StartApp] " + line);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        print(from.getClass().getSimpleName() + " -> " + intent.getComponent().getClassName().replaceAll(".*\\.", ""));
        return intent;
    }

    @Test
    public void start() throws Exception {
        BackendStandIn backend = BackendStandIn.start(folder.newFolder("backend"));
        System.setProperty(AppController.BACKEND_URL, backend.baseUrl());
        print("back-end stand-in at " + backend.baseUrl());
        try {
            ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
            print("ActivitySplash: splash screen, 1 s");
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

            ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class, next(splash)).setup().get();
            ViewPager2 pages = welcome.findViewById(R.id.viewPager);
            ShadowLooper.idleMainLooper();
            print("ActivityWelcome page 1: currency " + text(welcome.getWindow().getDecorView(), R.id.spinnerCurrency));
            welcome.findViewById(R.id.imageContinue).performClick();
            ShadowLooper.idleMainLooper();
            print("ActivityWelcome page " + (pages.getCurrentItem() + 1) + ": " + welcome.getString(R.string.intro_02_title));
            welcome.findViewById(R.id.imageContinue).performClick();
            ShadowLooper.idleMainLooper();
            print("ActivityWelcome page " + (pages.getCurrentItem() + 1) + ": start button");
            welcome.findViewById(R.id.imageButton).performClick();
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

            ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next(welcome)).setup().get();
            BackendRule.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof FragmentHome);
            ShadowLooper.idleMainLooper();
            View home = main.getSupportFragmentManager().findFragmentById(R.id.frameContainer).requireView();
            View balance = home.findViewById(R.id.layoutBalance);
            print("ActivityMain: " + text(main.getWindow().getDecorView(), R.id.textTitle)
                    + ", account " + text(home, R.id.spinnerSelectedAccount));
            print("balance " + text(balance, R.id.textTitle) + ": income " + text(balance, R.id.textIncome)
                    + ", expense " + text(balance, R.id.textExpense) + ", balance " + text(balance, R.id.textBalance));
        } finally {
            System.clearProperty(AppController.BACKEND_URL);
            backend.stop();
        }
    }
}
