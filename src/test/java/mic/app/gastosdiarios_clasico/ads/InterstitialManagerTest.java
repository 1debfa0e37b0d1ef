/*
 * Counts interstitial ads shown as the user leaves screens opened from the home screen. Each round
 * clicks a home button, idles the looper, presses back and checks that the home fragment is back.
 * AdsTestSwitch keeps a running total across rounds, so every assertion compares against the
 * cumulative count rather than a per-round one.
 */
package mic.app.gastosdiarios_clasico.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdsTestSwitch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import mic.app.gastosdiarios_clasico.LicenceRule;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.fragments.FragmentHome;
import mic.app.gastosdiarios_clasico.server.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {

    @Rule public BackendRule backend = new BackendRule();
    @Rule public LicenceRule licence = new LicenceRule();

    private static ActivityMain home() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The first round needs the home fragment in place, because its buttons are the click
        // targets.
        BackendRule.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof FragmentHome);
        return main;
    }

    /** Opens a home screen and goes back home with the back key. */
    private static void openAndLeave(ActivityMain main, int homeButton) {
        assertTrue(main.findViewById(homeButton).performClick());
        ShadowLooper.idleMainLooper();
        // Back goes through the OnBackPressedDispatcher, so registered callbacks run as they would
        // for the back key.
        main.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        // This confirms that back returned home; otherwise the next round's button would not be on
        // screen.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof FragmentHome);
    }

    @Test
    public void leavingTheListsOrSettingsShowsTheInterstitialToUnlicensedUsers() throws Exception {
        AdsTestSwitch.setAdsLoad(true);
        ActivityMain main = home();

        openAndLeave(main, R.id.buttonMovementList);
        assertEquals(1, AdsTestSwitch.getInterstitialShows());
        openAndLeave(main, R.id.buttonSettings);
        assertEquals(2, AdsTestSwitch.getInterstitialShows());
        // Leaving the add-expense screen is no exit with an ad.
        openAndLeave(main, R.id.buttonAddExpenses);
        // The count stays at 2, so the add-expense round adds no show.
        assertEquals(2, AdsTestSwitch.getInterstitialShows());

        // With the licence bought, leaving the movement list again must keep the total at 2.
        licence.buyLicence();
        openAndLeave(main, R.id.buttonMovementList);
        assertEquals(2, AdsTestSwitch.getInterstitialShows());
    }
}
