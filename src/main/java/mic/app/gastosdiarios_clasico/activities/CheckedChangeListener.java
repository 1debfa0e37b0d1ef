/*
 * Forwards checkbox changes to one of two activities chosen by mode. AGREE_CONSENT casts the
 * stored activity to ActivityAd and passes the button and its new state. Every other mode casts it
 * to ActivityMain and passes only isChecked, so the activity given must match the mode or the cast
 * fails on the first change.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;
import android.widget.CompoundButton;

/** Cambios de checkbox en ActivityAd y ActivityMain; mode elige el destino. */
public final class CheckedChangeListener
        implements CompoundButton.OnCheckedChangeListener {
    public static final int AGREE_CONSENT = 0;
    public static final int DONT_SHOW_PRO_DIALOG = 1;

    public final int mode;
    public final Activity activity;

    public CheckedChangeListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mode) {
            case AGREE_CONSENT:
                ActivityAd.onAgreeCheckedChanged((ActivityAd) this.activity, buttonView, isChecked);
                break;
            default:
                ((ActivityMain) activity).onDontShowChanged(isChecked);
                break;
        }
    }
}
