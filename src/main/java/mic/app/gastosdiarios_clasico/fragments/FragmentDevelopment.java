/*
 * Shows a contribution screen: a themed list of credit strings and three buttons that lead to the
 * FAQ, a suggestion e-mail or a translation-correction e-mail. The suggestion button first shows a
 * confirm prompt. OK dismisses it and opens the mail form; Cancel dismisses it and opens the FAQ
 * instead. In the translation dialog the user picks one of the app's strings from a second list
 * dialog. The pick is stored in originalString and copied into the edit field, and sending
 * compares the edited text against that stored value. Both mail paths build an ACTION_SEND intent
 * to the support address and pass it to a chooser.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterContribution;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelContribution;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentDevelopment extends Fragment {

    /**
     * Set in onAttach; onCreateView and every helper below read it, so they depend on the fragment
     * being attached first.
     */
    private Context context;
    private Functions functions;
    private CustomDialog customDialog;
    /**
     * Last text picked in the strings list dialog, kept across dialogs for this fragment instance;
     * null until the first pick.
     */
    private String originalString;

    @Override public void onAttach (@NonNull Context context) {
        super.onAttach (context);

        this.context = context;
    }

    @Override public View onCreateView (@NonNull LayoutInflater inflater, ViewGroup container,
                                        Bundle savedInstanceState) {

        View rootView = inflater.inflate (R.layout.fragment_development, container, false);

        // Each dialog helper below calls customDialog.buildDialog before its
        // setTextDialog/setButtonDialog lookups, and all of them use these two instances.
        functions = new Functions (context);
        customDialog = new CustomDialog (context);

        Theme theme = new Theme (context, rootView);

        theme.setLayoutMain (R.id.layoutMain);

        theme.setTextView (R.id.text1);
        theme.setTextView (R.id.text2);
        theme.setTextView (R.id.text3);

        Button buttonFAQ = theme.setButton (R.id.buttonFAQ);
        Button buttonSugg = theme.setButton (R.id.buttonSuggestions);
        Button buttonTrans = theme.setButton (R.id.buttonTranslations);

        theme.setHeaderText (R.id.textContributions);

        ListView listView = theme.setListView (R.id.listContributions);
        // The adapter gets a fresh list from getListContributions each time the view is created.
        listView.setAdapter (new AdapterContribution (context, getListContributions ()));

        buttonFAQ.setOnClickListener (v -> openFaq (rootView));

        // The suggestions button does not open the mail form directly; it goes through the FAQ
        // prompt built in showDialogReadFAQ.
        buttonSugg.setOnClickListener (v -> showFaqDialog (rootView));

        buttonTrans.setOnClickListener (v -> showTranslationsDialog (rootView));

        return rootView;
    }

    @Override public void onResume () {
        super.onResume ();

        // A new SetAnalytics is constructed on every resume, and the instance is not kept.
        new SetAnalytics (context);
    }

    /**
     * Eleven entries: the collaborators heading first, then the translation credits in descending
     * order from 10 down to 01.
     */
    private List<ModelContribution> getListContributions () {

        List<ModelContribution> list = new ArrayList<> ();

        list.add (new ModelContribution (context.getString (R.string.contact_collaborators)));
        list.add (new ModelContribution (context.getString (R.string.contact_translation_10)));
        list.add (new ModelContribution (context.getString (R.string.contact_translation_09)));
        list.add (new ModelContribution (context.getString (R.string.contact_translation_08)));
        list.add (new ModelContribution (context.getString (R.string.contact_translation_07)));
        list.add (new ModelContribution (context.getString (R.string.contact_translation_06)));
        list.add (new ModelContribution (context.getString (R.string.contact_translation_05)));
        list.add (new ModelContribution (context.getString (R.string.contact_translation_04)));
        list.add (new ModelContribution (context.getString (R.string.contact_translation_03)));
        list.add (new ModelContribution (context.getString (R.string.contact_translation_02)));
        list.add (new ModelContribution (context.getString (R.string.contact_translation_01)));

        return list;
    }

    /**
     * The View parameters in these handlers are not read; they only match the click-listener
     * lambdas.
     */
    void openFaq (View v) {

        functions.openFAQ ();
    }

    void showFaqDialog (View v) {

        showDialogReadFAQ ();
    }

    void showTranslationsDialog (View v) {

        showDialogTranslations ();
    }

    void showSuggestionsFromFaq (Dialog dialog, View v) {

        // The prompt is dismissed before the mail dialog is built, so the two dialogs are not
        // shown at the same time.
        dialog.dismiss ();

        showDialogSuggestions ();
    }

    void openFaqFromDialog (Dialog dialog, View v) {

        dialog.dismiss ();

        functions.openFAQ ();
    }

    /**
     * The position indexes listStr, the same list that backs the adapter, so the picked item
     * matches the text shown.
     */
    public void selectString (List<String> listStr, EditText editString, Dialog dialog,
                               AdapterView<?> parent, View view, int position, long id) {

        // Stored so that sendSuggestionTranslation can reject unchanged text and quote the
        // original in the mail.
        originalString = listStr.get (position);

        editString.setText (originalString);

        dialog.dismiss ();
    }

    void onSendSuggestion (EditText editBody, Dialog dialog, View v) {

        sendSuggestion (editBody, dialog);
    }

    /**
     * Static because it touches only the dialog it is given.
     */
    private static void hideSuggestionsDialog (Dialog dialog, View v) {

        dialog.dismiss ();
    }

    private void showStringsDialog (EditText editString, View v) {

        showDialogStrings (editString);
    }

    void onSendTranslation (EditText editText, Dialog dialog, View v) {

        sendSuggestionTranslation (editText, dialog);
    }

    private static void hideTranslationsDialog (Dialog dialog, View v) {

        dialog.dismiss ();
    }

    private void sendSuggestion (EditText editBody, Dialog dialog) {

        String body = editBody.getText ().toString ();
        // Device info follows a blank line, e.g. a body of "Hi" becomes "Hi\n \n" plus the info
        // from getDeviceInfo.
        body = body + "\n" + " \n" + functions.getDeviceInfo ();

        Intent intent = new Intent (Intent.ACTION_SEND);
        intent.putExtra (Intent.EXTRA_EMAIL, new String[]{context.getString (R.string.support_email)});
        intent.putExtra (Intent.EXTRA_SUBJECT, functions.getAppNameAndVersion ());
        intent.putExtra (Intent.EXTRA_TEXT, body);
        // The message/rfc822 type narrows the chooser to apps that handle e-mail.
        intent.setType ("message/rfc822");

        startActivity (Intent.createChooser (intent, context.getString (R.string.app_name)));

        // Dismissed once the chooser is launched, whether or not the user actually sends the mail.
        dialog.dismiss ();
    }

    private void sendSuggestionTranslation (EditText editString, Dialog dialog) {

        // On empty text an attention message is shown and the dialog stays open for editing.
        if (editString.getText ().toString ().isEmpty ()) {

            customDialog.showDialog (R.string.message_attention_36, "", R.layout.dialog_attention);
            return;
        }

        // Text that equals the picked string is rejected the same way. If nothing was picked,
        // originalString is null, equals returns false, and any non-empty text gets past this
        // check.
        if (editString.getText ().toString ().equals (originalString)) {

            customDialog.showDialog (R.string.message_attention_15, "", R.layout.dialog_attention);
            return;
        }

        // With, for example, language "English", picked "Save" and edited "Store", the body reads
        // "English\n'Save' \n->\n'Store'".
        String mailBody = context.getString (R.string.language) + "\n'" + originalString +
                "' \n->\n'" + editString.getText ().toString () + "'";

        Intent intent = new Intent (Intent.ACTION_SEND);
        intent.putExtra (Intent.EXTRA_EMAIL, new String[]{context.getString (R.string.support_email)});
        // The suffix separates these mails from plain suggestions, whose subject is only the app
        // name and version.
        intent.putExtra (Intent.EXTRA_SUBJECT, functions.getAppNameAndVersion () + " translation suggestion");
        intent.putExtra (Intent.EXTRA_TEXT, mailBody);
        intent.setType ("message/rfc822");

        startActivity (Intent.createChooser (intent, context.getString (R.string.app_name)));

        dialog.dismiss ();
    }

    private void showDialogReadFAQ () {

        Dialog dialog = customDialog.buildDialog (R.layout.dialog_confirm, true);

        TextView textBody = customDialog.setTextDialog (R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog (R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog (R.id.buttonCancel);

        textBody.setText (R.string.message_question_14);

        buttonOk.setOnClickListener (v -> showSuggestionsFromFaq (dialog, v));

        // Cancel does more than close the prompt: it also opens the FAQ.
        buttonCancel.setOnClickListener (v -> openFaqFromDialog (dialog, v));
    }

    private void showDialogStrings (EditText editString) {

        Dialog dialog = customDialog.buildDialog (R.layout.dialog_listview, true);

        // The same listStr backs the adapter and is passed to selectString, so a clicked position
        // maps to the text shown.
        List<String> listStr = functions.getListStrings ();

        ListView listView = dialog.findViewById (R.id.listView);

        ArrayAdapter<String> adapter = new ArrayAdapter<> (dialog.getContext (),
                android.R.layout.simple_list_item_1, listStr);
        listView.setAdapter (adapter);

        listView.setOnItemClickListener ((parent, view, position, id) -> selectString (listStr, editString, dialog, parent, view, position, id));
    }

    private void showDialogSuggestions () {

        Dialog dialog = customDialog.buildDialog (R.layout.dialog_send_mail, true);

        TextView textSendTo = customDialog.setTextDialog (R.id.textSendTo);
        View layoutSubject = dialog.findViewById (R.id.layoutSubject);

        // The subject row is hidden because sendSuggestion sets the subject itself from
        // getAppNameAndVersion.
        layoutSubject.setVisibility (View.GONE);

        EditText editSendTo = dialog.findViewById (R.id.editSendTo);
        editSendTo.setText (R.string.support_email);
        // The recipient is only displayed; sendSuggestion takes the address from the string
        // resource, not from this field.
        editSendTo.setEnabled (false);

        EditText editBody = dialog.findViewById (R.id.editBody);

        Button buttonSend = customDialog.setButtonDialog (R.id.buttonSend);
        Button buttonCancel = customDialog.setButtonDialog (R.id.buttonCancel);

        // Send starts disabled. The watcher from getWatcher receives both the body field and this
        // button.
        buttonSend.setEnabled (false);

        editBody.addTextChangedListener (functions.getWatcher (editBody, buttonSend));

        buttonSend.setOnClickListener (v -> onSendSuggestion (editBody, dialog, v));

        buttonCancel.setOnClickListener (v -> hideSuggestionsDialog (dialog, v));
    }

    private void showDialogTranslations () {

        Dialog dialog = customDialog.buildDialog (R.layout.dialog_translate, true);

        TextView text1 = customDialog.setTextDialog (R.id.text1);
        TextView text2 = customDialog.setTextDialog (R.id.text2);

        View buttonString = customDialog.setSpinnerDialog (R.id.buttonString);
        EditText editString = dialog.findViewById (R.id.editString);

        Button buttonSend = customDialog.setButtonDialog (R.id.buttonSend);
        Button buttonCancel = customDialog.setButtonDialog (R.id.buttonCancel);

        // The picker gets this dialog's editString, so a selection writes straight into the field
        // being edited.
        buttonString.setOnClickListener (v -> showStringsDialog (editString, v));

        // On a validation failure sendSuggestionTranslation returns early, leaving this dialog
        // open.
        buttonSend.setOnClickListener (v -> onSendTranslation (editString, dialog, v));

        buttonCancel.setOnClickListener (v -> hideTranslationsDialog (dialog, v));
    }
}
