/*
 * Checks the main screen's banner container in three cases: an ad that loads, an ad that fails and
 * a bought licence. AdsTestSwitch decides whether ads load. start builds ActivityMain and waits
 * until FragmentHome fills the frame container before the banner is read. Each start builds a
 * fresh activity, so one test can compare screens built under different switch or licence states.
 */
package mic.app.gastosdiarios_clasico.ads;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdsTestSwitch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import mic.app.gastosdiarios_clasico.LicenceRule;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.fragments.FragmentHome;
import mic.app.gastosdiarios_clasico.server.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class BannerManagerTest {

    @Rule public BackendRule backend = new BackendRule();
    @Rule public LicenceRule licence = new LicenceRule();

    private static ActivityController<ActivityMain> start() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = controller.get();
        // The banner is read only once the home fragment has been placed in frameContainer.
        BackendRule.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof FragmentHome);
        return controller;
    }

    private static FrameLayout banner(ActivityController<ActivityMain> controller) {
        return controller.get().findViewById(R.id.layoutBanner);
    }

    @Test
    public void mainScreenBannerShowsWhenItsAdLoadsAndHidesWhenItFails() {
        AdsTestSwitch.setAdsLoad(true);
        FrameLayout shown = banner(start());
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(1, shown.getChildCount());
        // The exact class is compared, so a subclass or wrapper view in the container would fail.
        assertEquals(AdView.class, shown.getChildAt(0).getClass());

        AdsTestSwitch.setAdsLoad(false);
        FrameLayout failed = banner(start());
        assertEquals(View.GONE, failed.getVisibility());
    }

    @Test
    public void licensedUserGetsNoBanner() throws Exception {
        AdsTestSwitch.setAdsLoad(true);
        ActivityController<ActivityMain> controller = start();

        // Bought while the screen was in the background: back on screen the banner goes away.
        controller.pause();
        // The licence is bought while the activity is paused, so the banner can only vanish if
        // resuming re-checks the licence.
        licence.buyLicence();
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, banner(controller).getVisibility());

        // A screen started with the licence already held never adds an AdView, so the container
        // also has zero children.
        FrameLayout next = banner(start());
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(0, next.getChildCount());
    }
}
