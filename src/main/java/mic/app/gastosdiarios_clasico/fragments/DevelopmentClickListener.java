/*
 * Maps a stored action code to one of three FragmentDevelopment handlers, and each handler gets
 * the clicked view.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;

// Forwards a click to the FragmentDevelopment handler selected by action.
public final class DevelopmentClickListener implements View.OnClickListener {
    public final int action;
    public final FragmentDevelopment development;

    public DevelopmentClickListener(FragmentDevelopment development, int action) {
        this.action = action;
        this.development = development;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                development.showTranslationsDialog(v);
                break;
            case 1:
                development.openFaq(v);
                break;
            // Codes other than 0 and 1 all open the FAQ dialog, so a new handler needs its own
            // case above this one.
            default:
                development.showFaqDialog(v);
                break;
        }
    }
}
