package mic.app.gastosdiarios_clasico.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.android.gms.ads.AdsTestSwitch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import mic.app.gastosdiarios_clasico.LicenceRule;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {

    @Rule public LicenceRule licence = new LicenceRule();

    private InterstitialManager requested() {
        InterstitialManager manager = new InterstitialManager(Robolectric.buildActivity(Activity.class).setup().get());
        manager.requestNewInterstitial();
        ShadowLooper.idleMainLooper();
        return manager;
    }

    @Test
    public void interstitialShowsOnlyWhenLoadedForAnUnlicensedUser() throws Exception {
        requested().showInterstitial();
        assertEquals(0, AdsTestSwitch.getInterstitialShows());

        AdsTestSwitch.setAdsLoad(true);
        requested().showInterstitial();
        assertEquals(1, AdsTestSwitch.getInterstitialShows());

        licence.buyLicence();
        requested().showInterstitial();
        assertEquals(1, AdsTestSwitch.getInterstitialShows());
    }
}
