/*
 * Drives the app's launch path screen by screen under Robolectric against a local BackendStandIn
 * kept in a temporary folder, printing each activity's class name and, at the end, every visible
 * non-empty text on the last screen. Each next activity is built from the intent the previous one
 * fired, so the walk follows only launches the app itself makes. It stops after six screens or at
 * the first screen that starts nothing. The back end's address is placed in the
 * AppController.BACKEND_URL system property before the first activity is built, so the app can
 * read it from its first screen.
 */
package mic.app.gastosdiarios_clasico;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import mic.app.gastosdiarios_clasico.activities.ActivitySplash;
import standin.server.BackendStandIn;

/**
 * Starts the app under Robolectric from its launcher (the README's start command), with the back-end
 * stand-in on loopback, taps through the first-start pages as a person would, and prints the screens it passes
 * and what the main screen shows. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        // The back end keeps its files in a fresh temporary directory, so each run starts without
        // users or tables from earlier runs.
        File folder = Files.createTempDirectory("backend").toFile();
        BackendStandIn backend = BackendStandIn.start(folder);
        System.setProperty(AppController.BACKEND_URL, backend.baseUrl());
        try
        {
            Activity activity = Robolectric.buildActivity(ActivitySplash.class).setup().get();
            for (int screen = 0; screen < 6 && activity != null; screen++)
            {
                // Two seconds of main-looper time let posted and delayed work run before the
                // screen is read.
                ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
                System.out.println("SCREEN " + activity.getClass().getSimpleName());
                ViewPager2 pager = activity.findViewById(R.id.viewPager);
                if (pager != null)
                {
                    // On a paged screen, the walk jumps to page index 2 without animation and
                    // clicks R.id.imageButton if that page shows it. The idle calls around these
                    // steps let the page change and the click's posted work run before the next
                    // intent is read.
                    pager.setCurrentItem(2, false);
                    ShadowLooper.idleMainLooper();
                    View start = activity.findViewById(R.id.imageButton);
                    if (start != null) start.performClick();
                    ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                }
                // A null intent means this screen started nothing, so it is taken as the last
                // screen, its texts are printed and the loop ends.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null)
                {
                    printTexts(activity.getWindow().getDecorView(), "  ");
                    break;
                }
                // The next screen is built from the class named in the started intent and is given
                // that intent, so its extras reach it as in a real launch.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                activity = controller.setup().get();
            }
        }
        finally
        {
            // Stopping in finally releases the back end even when a screen throws.
            backend.stop();
        }
    }

    /**
     * Walks the view tree depth first and prints each visible TextView that has text, prefixed by
     * its resource entry name when it has an id. A view that is not VISIBLE is skipped together
     * with its whole subtree. The indent is passed down unchanged, so every printed line has the
     * same indent.
     */
    private static void printTexts(View view, String indent)
    {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            System.out.println(indent + id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
        }
    }
}
