/*
 * Exercises the support screen's mail features: the FAQ link, the suggestion dialog and the
 * translation dialog. Each send is checked through the chooser the screen starts; the mail helper
 * unwraps the ACTION_SEND intent from the chooser's EXTRA_INTENT. The latest and attention helpers
 * read the newest dialog and its first text line, which carries the validation messages.
 */
package mic.app.gastosdiarios_clasico.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import mic.app.gastosdiarios_clasico.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityDevelopmentTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Idling after setup lets work posted during creation finish before any click.
     */
    private ActivityDevelopment start() {
        ActivityDevelopment activity = Robolectric.buildActivity(ActivityDevelopment.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static String attention() {
        return ((TextView) latest().findViewById(R.id.textLine1)).getText().toString();
    }

    /** The e-mail inside the chooser the screen started. */
    private static Intent mail(ActivityDevelopment activity) {
        // getNextStartedActivity removes the intent it returns, so a later send reads the new
        // chooser rather than the old one.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void faqAndSuggestionMailToSupport() {
        ActivityDevelopment activity = start();
        activity.findViewById(R.id.buttonFAQ).performClick();
        // The FAQ button opens a URL whose query names the faq section.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("section=faq"));

        activity.findViewById(R.id.buttonSuggestions).performClick();
        // The suggestion button first shows a dialog that is confirmed with OK, and only then the
        // writing dialog.
        latest().findViewById(R.id.buttonOk).performClick();
        Dialog dialog = latest();
        // Send stays disabled while the body is empty and becomes enabled as soon as the body has
        // text.
        assertFalse(dialog.findViewById(R.id.buttonSend).isEnabled());
        ((EditText) dialog.findViewById(R.id.editBody)).setText("More colours please");
        assertTrue(dialog.findViewById(R.id.buttonSend).isEnabled());
        dialog.findViewById(R.id.buttonSend).performClick();

        Intent mail = mail(activity);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(context.getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Only the start of the mail text is checked; anything after the typed body is not.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("More colours please"));
    }

    @Test
    public void translationMailNeedsAChangedText() {
        ActivityDevelopment activity = start();
        activity.findViewById(R.id.buttonTranslations).performClick();
        Dialog dialog = latest();
        EditText editString = dialog.findViewById(R.id.editString);

        // Sending with the field untouched shows message_attention_36; after new text is typed,
        // the same button sends a mail.
        dialog.findViewById(R.id.buttonSend).performClick();
        assertEquals(context.getString(R.string.message_attention_36), attention());
        editString.setText("Better words");
        dialog.findViewById(R.id.buttonSend).performClick();
        assertEquals(Intent.ACTION_SEND, mail(activity).getAction());

        // The string picker lists texts. Clicking item 0 copies that text into editString, and
        // sending it unchanged shows message_attention_15.
        dialog.findViewById(R.id.buttonString).performClick();
        ListView strings = latest().findViewById(R.id.listView);
        String original = (String) strings.getAdapter().getItem(0);
        shadowOf(strings).performItemClick(0);
        assertEquals(original, editString.getText().toString());
        dialog.findViewById(R.id.buttonSend).performClick();
        assertEquals(context.getString(R.string.message_attention_15), attention());

        editString.setText("Better words");
        dialog.findViewById(R.id.buttonSend).performClick();
        String text = mail(activity).getStringExtra(Intent.EXTRA_TEXT);
        // The mail ends with the picked text and the new text, each in single quotes, joined by an
        // arrow on its own line, for example 'Old' \n->\n'Better words'.
        assertTrue(text, text.endsWith("'" + original + "' \n->\n'Better words'"));
    }
}
