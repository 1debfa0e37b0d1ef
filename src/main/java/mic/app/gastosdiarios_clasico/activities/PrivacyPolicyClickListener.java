/*
 * Routes the buttons of ActivityPrivacyPolicy to its four methods by mode, without passing the
 * clicked view. AGREE, CLOSE and TERMS have their own cases. PRIVACY (3) is handled by the
 * default, so any value outside 0 to 2 also reaches onPrivacyClick.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.view.View;

/**
 * Referencia: ActivityPrivacyPolicy.
 */
public final class PrivacyPolicyClickListener implements View.OnClickListener {
    public static final int AGREE = 0;
    public static final int CLOSE = 1;
    public static final int TERMS = 2;
    public static final int PRIVACY = 3;

    public final int mode;
    public final ActivityPrivacyPolicy policy;

    public PrivacyPolicyClickListener(ActivityPrivacyPolicy policy, int mode) {
        this.mode = mode;
        this.policy = policy;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case AGREE:
                policy.onAgreeClick();
                break;
            case CLOSE:
                policy.onCloseClick();
                break;
            case TERMS:
                policy.onTermsClick();
                break;
            default:
                policy.onPrivacyClick();
                break;
        }
    }
}
