package mic.app.gastosdiarios_clasico.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdsTestSwitch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import mic.app.gastosdiarios_clasico.LicenceRule;
import mic.app.gastosdiarios_clasico.R;

@RunWith(RobolectricTestRunner.class)
public class BannerManagerTest {

    @Rule public LicenceRule licence = new LicenceRule();

    private Activity activity;
    private FrameLayout layoutBanner;

    @Before
    public void setUp() {
        // The main screen's layout, which holds the banner container.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_main);
        layoutBanner = activity.findViewById(R.id.layoutBanner);
    }

    private BannerManager showBanner() {
        // As ActivityMain does: initialise AdMob, then put the main banner in.
        BannerManager bannerManager = new BannerManager(activity);
        bannerManager.initializeAdMob();
        bannerManager.setBanner(R.string.id_admob_banner_main);
        ShadowLooper.idleMainLooper();
        return bannerManager;
    }

    @Test
    public void bannerShowsWhenItsAdLoadsAndHidesWhenItFails() {
        AdsTestSwitch.setAdsLoad(true);
        showBanner();
        assertEquals(View.VISIBLE, layoutBanner.getVisibility());
        assertEquals(1, layoutBanner.getChildCount());

        AdsTestSwitch.setAdsLoad(false);
        showBanner();
        assertEquals(View.GONE, layoutBanner.getVisibility());
        assertEquals(1, layoutBanner.getChildCount());
    }

    @Test
    public void licensedUserGetsNoBanner() throws Exception {
        AdsTestSwitch.setAdsLoad(true);
        BannerManager bannerManager = showBanner();

        // Bought while the screen was paused: back on screen the banner goes away.
        licence.buyLicence();
        bannerManager.setResume();
        assertEquals(View.GONE, layoutBanner.getVisibility());

        showBanner();
        assertEquals(View.GONE, layoutBanner.getVisibility());
        assertEquals(0, layoutBanner.getChildCount());
    }
}
