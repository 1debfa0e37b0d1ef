/*
 * Runs ActivityCurrencyFormat directly under Robolectric. Before each test, the setup writes the
 * currency table and accounts, makes USD the app currency, builds the activity and lets the main
 * looper's timed work run. The first test checks that the format, symbol, ISO code, side and
 * decimals choices change the sample text and the "store_values" preferences. The second adds a
 * currency past its validation messages, then edits, selects and deletes currencies through the
 * row menu. Helpers read whatever dialog ShadowDialog reports as shown last.
 */
package mic.app.gastosdiarios_clasico.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityCurrencyFormat;
import mic.app.gastosdiarios_clasico.files.Database;

@RunWith(RobolectricTestRunner.class)
public class FragmentCurrencyFormatTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityCurrencyFormat activity;
    private Database database;

    @Before
    public void openScreen() {
        database = new Database(context);
        database.createCurrencies();
        database.createAccounts(false);
        database.setISOCode("USD");
        activity = Robolectric.buildActivity(ActivityCurrencyFormat.class).setup().get();
        // Advances the main looper clock by 300 ms so tasks posted up to then run before the tests
        // read the sample and the list.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private String sample() {
        return ((TextView) activity.findViewById(R.id.textSample)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static String attention() {
        // Message dialogs show their text in textLine1; this reads it from the dialog shown last.
        return ((TextView) latest().findViewById(R.id.textLine1)).getText().toString();
    }

    private ListView list() {
        return activity.findViewById(R.id.listCurrencies);
    }

    /** Taps the currency row with that ISO code and then the action at that position (edit, delete, select). */
    private void rowAction(String isoCode, int action) {
        // Idles first so the list has been filled from its cursor before the rows are searched.
        ShadowLooper.idleMainLooper();
        ListView listView = list();
        int position = -1;
        for (int i = 0; i < listView.getCount(); i++) {
            Cursor row = (Cursor) listView.getItemAtPosition(i);
            // Each list item is a Cursor row. The last row whose iso_code matches wins, and the
            // position stays -1 when there is no match.
            if (database.getString(row, "iso_code").equals(isoCode)) position = i;
        }
        // setSelection scrolls the row into view, and the idle lets the layout run. Only visible
        // rows have child views, so the child index is the position minus the first visible
        // position.
        listView.setSelection(position);
        ShadowLooper.idleMainLooper();
        listView.performItemClick(listView.getChildAt(position - listView.getFirstVisiblePosition()), position, listView.getItemIdAtPosition(position));
        // The action is a position in the row's menu dialog: 0 edit, 1 delete, 2 select.
        shadowOf((ListView) latest().findViewById(R.id.listView)).performItemClick(action);
    }

    private void saveCurrency(String isoCode, String symbol) {
        Dialog dialog = latest();
        ((EditText) dialog.findViewById(R.id.editISOCode)).setText(isoCode);
        ((EditText) dialog.findViewById(R.id.editSymbol)).setText(symbol);
        dialog.findViewById(R.id.buttonSave).performClick();
    }

    @Test
    public void formatSideDecimalsAndVisibilityChangeTheSample() {
        // The starting sample uses comma thousands, a dot decimal, two decimals and no symbol.
        assertEquals("6,785.00", sample());

        click(R.id.textFormat2);
        assertEquals("6.785,00", sample());
        // The second format button is stored as currency_format 1. The read defaults to 0, so it
        // only passes if the value was written.
        assertEquals(1, context.getSharedPreferences("store_values", 0).getInt("currency_format", 0));

        // Format 1 is restored first, so the later samples keep comma thousands.
        click(R.id.textFormat1);
        click(R.id.imageSwitchSymbol);
        assertEquals("$ 6,785.00", sample());

        click(R.id.textRight);
        click(R.id.imageSwitchIsoCode);
        // With the side set to right and both switches on, the symbol and then the ISO code follow
        // the amount.
        assertEquals("6,785.00 $ USD", sample());

        click(R.id.spinnerDecimals);
        // Position 3 of the decimals list gives four decimals, which is stored as decimals_number
        // 4.
        shadowOf((ListView) latest().findViewById(R.id.listView)).performItemClick(3);
        assertEquals("6,785.0000 $ USD", sample());

        assertEquals(4, context.getSharedPreferences("store_values", 0).getInt("decimals_number", 0));
        assertTrue(context.getSharedPreferences("store_values", 0).getBoolean("iso_code_visible", false));
    }

    @Test
    public void addEditSelectAndDeleteACurrency() {
        int rows = list().getCount();

        click(R.id.buttonAddCurrency);
        // Each invalid save ends on a message dialog, so the add button is tapped again before the
        // next try. The three tries are an empty ISO code, a two-letter code and the existing USD.
        saveCurrency("", "¤");
        assertEquals(context.getString(R.string.message_attention_43), attention());
        click(R.id.buttonAddCurrency);
        saveCurrency("AA", "¤");
        assertEquals(context.getString(R.string.message_attention_49), attention());
        click(R.id.buttonAddCurrency);
        saveCurrency("USD", "$");
        assertEquals(context.getString(R.string.message_exist_iso_code), attention());
        click(R.id.buttonAddCurrency);
        saveCurrency("AAA", "¤");
        // Only AAA passed validation, so the list grew by exactly one.
        assertEquals(rows + 1, list().getCount());

        // the edit dialog shows the tapped row, not the row the list drew last
        rowAction("AED", 0);
        assertEquals("AED", ((EditText) latest().findViewById(R.id.editISOCode)).getText().toString());
        // Saving under a new code replaces AED instead of adding a row.
        saveCurrency("AEE", "د.إ");
        assertTrue(database.existISOCode("AEE"));
        assertFalse(database.existISOCode("AED"));

        // select: the app currency changes at once, the accounts after the question
        rowAction("AAA", 2);
        // Selecting sets the app's ISO code straight away. OK on the question that follows then
        // applies it to the first selected account and shows the toast.
        assertEquals("AAA", database.getISOCode());
        latest().findViewById(R.id.buttonOk).performClick();
        assertEquals(context.getString(R.string.message_toast_01), ShadowToast.getTextOfLatestToast());
        assertEquals("AAA", database.getISOCodeFromAccount(database.getFirstSelectedAccount()));

        // the selected currency cannot be deleted; another one can
        rowAction("AAA", 1);
        assertEquals(context.getString(R.string.message_attention_45), attention());
        rowAction("AEE", 1);
        latest().findViewById(R.id.buttonOk).performClick();
        // Two seconds of looper time let the deletion and the list refresh finish.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(database.existISOCode("AEE"));
        // The count is back to the start: AAA was added, AED was renamed, and AEE was deleted.
        assertEquals(rows, list().getCount());
    }
}
