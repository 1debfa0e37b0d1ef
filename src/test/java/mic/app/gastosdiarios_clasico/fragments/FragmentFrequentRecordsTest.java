/*
 * Drives the frequent records screen under Robolectric through one long test. A daily operation
 * with three repeats is built through the edit dialog, the list dialogs behind its spinners and
 * the calendar fragment. Saving posts its movements, which are checked in table_movements. The
 * same operation is then emptied and switched off, reactivated, edited and deleted through the
 * item menu of the operations list. Each step opens, answers or dismisses the newest dialog before
 * the next step reads one, and saved() waits for the background posting.
 */
package mic.app.gastosdiarios_clasico.fragments;

import static org.junit.Assert.assertEquals;
import static mic.app.gastosdiarios_clasico.Screens.await;
import static mic.app.gastosdiarios_clasico.Screens.click;
import static mic.app.gastosdiarios_clasico.Screens.clickItem;
import static mic.app.gastosdiarios_clasico.Screens.column;
import static mic.app.gastosdiarios_clasico.Screens.count;
import static mic.app.gastosdiarios_clasico.Screens.day;
import static mic.app.gastosdiarios_clasico.Screens.dialog;
import static mic.app.gastosdiarios_clasico.Screens.message;
import static mic.app.gastosdiarios_clasico.Screens.rows;
import static mic.app.gastosdiarios_clasico.Screens.string;
import static mic.app.gastosdiarios_clasico.Screens.text;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import mic.app.gastosdiarios_clasico.HostActivity;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.Screens;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.utils.Currency;

@RunWith(RobolectricTestRunner.class)
public class FragmentFrequentRecordsTest {

    /** Waits for the background posting and returns the dialog that tells what it created. */
    private static Dialog saved() {
        // Only a showing dialog that has buttonViewRecords counts, so an edit dialog or an alert
        // still on top does not end the wait early.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.buttonViewRecords) != null);
        return dialog();
    }

    @Test
    public void newOperationPostsCreatedRecordsReactivateEditDelete() {
        Screens.fillData();
        Currency currency = new Currency(Screens.context());
        HostActivity host = Screens.host();
        View view = host.show(new FragmentFrequentRecords(), "FRAGMENT_FREQUENT_RECORDS").requireView();
        ListView operations = view.findViewById(R.id.listOperations);

        click(view, R.id.buttonNewOperation);
        Dialog edit = dialog();
        click(edit, R.id.imageSwitch);
        // Daily, three times, from the first day of last month
        click(edit, R.id.spinnerFrequent);
        clickItem(R.id.listView, 0);
        click(edit, R.id.spinnerRepeat);
        clickItem(R.id.listView, 3);
        click(edit, R.id.spinnerStartDate);
        // The start date picker is a separate dialog fragment, found by its tag in the host's
        // fragment manager.
        View calendar = host.getSupportFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_CALENDAR").requireView();
        click(calendar, R.id.imagePrevious);
        GridView days = calendar.findViewById(R.id.gridDays);
        // The grid can hold cells before the first day of the month, so the position of "1" is
        // searched for instead of assumed.
        int position = 0;
        while (!"1".equals(days.getAdapter().getItem(position))) position++;
        days.performItemClick(null, position, position);
        click(calendar, R.id.buttonOk);

        // No amount, then no category
        click(edit, R.id.buttonSave);
        // Amount is checked before category. With both empty the first refusal is attention_01,
        // and attention_02 appears only once amount and detail are filled.
        assertEquals(string(R.string.message_attention_01), message());
        dialog().dismiss();
        ((EditText) edit.findViewById(R.id.editAmount)).setText("25");
        ((EditText) edit.findViewById(R.id.editDetail)).setText("Gym");
        click(edit, R.id.buttonSave);
        assertEquals(string(R.string.message_attention_02), message());
        dialog().dismiss();
        click(edit, R.id.spinnerCategory);
        ListView categories = dialog().findViewById(R.id.listView);
        // The first category's name is read back so the expected rows do not depend on which
        // categories fillData creates.
        String category = ((ModelCategories) categories.getAdapter().getItem(0)).getCategory();
        clickItem(categories, 0);
        click(edit, R.id.buttonSave);

        // Three records posted, the last one reached
        Dialog saved = saved();
        // The first two characters of operations_saved are replaced by the count, so the line must
        // be "3" followed by the rest of that text.
        assertEquals("3" + string(R.string.operations_saved).substring(2), text(saved, R.id.textLine1));
        assertEquals(string(R.string.operations_maximum), text(saved, R.id.textLine2));
        // Each posted row has the detail with its repeat number out of three, on consecutive days
        // from day 1 of the month before, as day(n, -1) gives.
        assertEquals(List.of("category=" + category + ", amount=25, detail=Gym [1/3], date=" + day(1, -1),
                        "category=" + category + ", amount=25, detail=Gym [2/3], date=" + day(2, -1),
                        "category=" + category + ", amount=25, detail=Gym [3/3], date=" + day(3, -1)),
                rows("table_movements", "", "category", "amount", "detail", "date"));
        assertEquals(1, operations.getCount());

        // The created records, then all of them deleted and the operation off
        click(saved, R.id.buttonViewRecords);
        Dialog created = dialog();
        assertEquals(3, ((ListView) created.findViewById(R.id.listSchedule)).getCount());
        // Three rows of 25 make a total of 75, formatted with the same Currency as the screen.
        assertEquals(currency.format(75), text(created, R.id.textTotal));
        click(created, R.id.buttonDeleteAll);
        assertEquals(string(R.string.message_question_16), text(dialog(), R.id.textBody));
        click(dialog(), R.id.buttonOk);
        // Deleting all created records also disables the operation, so table_automatics keeps its
        // row with enabled=0 instead of losing it.
        assertEquals(0, count("table_movements", ""));
        assertEquals(List.of("enabled=0"), rows("table_automatics", "", "enabled"));
        assertEquals(string(R.string.operations_inactive), text(created, R.id.textInfo));
        click(created, R.id.buttonClose);

        // Reactivate: posted again from the first day
        clickItem(operations, 0);
        // Position 3 of the operation menu reactivates it. The confirming OK starts the posting
        // again, which saved() waits for.
        clickItem(R.id.listView, 3);
        click(dialog(), R.id.buttonOk);
        saved();
        // Posting restarts from the first repeat, so the same three details come back and the
        // counter reaches 3 again.
        assertEquals(List.of("Gym [1/3]", "Gym [2/3]", "Gym [3/3]"), column_of_movements());
        assertEquals(List.of("enabled=1, counter=3"), rows("table_automatics", "", "enabled", "counter"));
        dialog().dismiss();

        // Edit the amount
        clickItem(operations, 0);
        // Position 0 of the operation menu reopens the edit dialog filled with the stored values,
        // here amount 25.
        clickItem(R.id.listView, 0);
        Dialog again = dialog();
        assertEquals("25", ((EditText) again.findViewById(R.id.editAmount)).getText().toString());
        ((EditText) again.findViewById(R.id.editAmount)).setText("30");
        click(again, R.id.buttonSave);
        // Saving an edit posts again, so the saved dialog appears and is dismissed before the
        // stored amount is read.
        saved().dismiss();
        assertEquals(List.of("amount=30"), rows("table_automatics", "", "amount"));

        // Delete after the question
        clickItem(operations, 0);
        clickItem(R.id.listView, 1);
        // Position 1 of the menu asks question_05 before deleting. later() lets the deletion
        // finish before the table and the list are counted.
        assertEquals(string(R.string.message_question_05), text(dialog(), R.id.textBody));
        click(dialog(), R.id.buttonOk);
        Screens.later();
        assertEquals(0, count("table_automatics", ""));
        assertEquals(0, operations.getCount());
    }

    /**
     * rows returns strings such as "detail=Gym [1/3]", so the "detail=" prefix is cut off to leave
     * the bare details in the order rows gives them.
     */
    private static List<String> column_of_movements() {
        List<String> details = new java.util.ArrayList<>();
        for (String row : rows("table_movements", "", "detail")) details.add(row.substring("detail=".length()));
        return details;
    }
}
