/*
 * Forwards a view click, along with the dialog it was built for, to one of two FragmentDevelopment
 * handlers, chosen by a kind value fixed at construction.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.view.View;

public final class DevelopmentFaqClickListener implements View.OnClickListener {//kind 0: faq on suggestions click
    //kind 1: faq open option

    public final int kind;
    public final FragmentDevelopment development;
    public final Dialog dialog;

    public DevelopmentFaqClickListener(FragmentDevelopment development, Dialog dialog, int kind) {
        this.kind = kind;
        this.development = development;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Only kind 0 goes to the suggestions handler; every other value, not just 1, falls to the
        // default branch and opens the FAQ.
        switch (this.kind) {
            case 0:
                this.development.showSuggestionsFromFaq(this.dialog, v);
                break;
            default:
                this.development.openFaqFromDialog(this.dialog, v);
                break;
        }
    }
}
