/*
 * Keeps a dialog's text input together with the dialog, so that a button press can hand both to
 * FragmentDevelopment. The fragment then sends either a suggestion or a translation, depending on
 * the action code fixed at construction.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

// Forwards a dialog button click to the FragmentDevelopment handler selected by action.
public final class DevelopmentDialogClickListener implements View.OnClickListener {
    public final int action;
    public final FragmentDevelopment development;
    public final EditText input;
    public final Dialog dialog;

    public DevelopmentDialogClickListener(FragmentDevelopment development, EditText input, Dialog dialog, int action) {
        this.action = action;
        this.development = development;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                development.onSendSuggestion(input, dialog, v);
                break;
            // Every code except 0 sends a translation, so a wrong code still sends the text rather
            // than failing.
            default:
                development.onSendTranslation(input, dialog, v);
                break;
        }
    }
}
