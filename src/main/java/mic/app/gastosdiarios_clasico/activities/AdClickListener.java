/*
 * Routes a consent-screen click to ActivityAd. Mode AGREE_CONSENT calls onAgreeClick, and every
 * other mode, REJECT_CONSENT included, calls onRejectClick; both receive the clicked view.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.view.View;

/**
 * Referencia: ActivityAd.
 */
public final class AdClickListener implements View.OnClickListener {
    public static final int AGREE_CONSENT = 0;
    public static final int REJECT_CONSENT = 1;

    public final int mode;
    public final ActivityAd ad;

    public AdClickListener(ActivityAd ad, int mode) {
        this.mode = mode;
        this.ad = ad;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case AGREE_CONSENT:
                ActivityAd.onAgreeClick(ad, view);
                break;
            default:
                ActivityAd.onRejectClick(ad, view);
                break;
        }
    }
}
