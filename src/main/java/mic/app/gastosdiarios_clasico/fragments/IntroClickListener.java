/*
 * Forwards the two intro-screen buttons to FragmentIntro01: index 0 calls showDialogCurrencies,
 * and any other index, negatives included, calls signInGoogle.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;

public final class IntroClickListener implements View.OnClickListener {
    public final FragmentIntro01 fragment;
    public final int caseIndex;

    public IntroClickListener(FragmentIntro01 fragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                fragment.showDialogCurrencies();
                break;
            default:
                fragment.signInGoogle();
                break;
        }
    }
}
