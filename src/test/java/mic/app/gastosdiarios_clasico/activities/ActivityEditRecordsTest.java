/*
 * Walks ActivityEditRecords through editing a row, duplicating it, changing a transfer and opening
 * an id that does not exist, using the Screens helpers for data, clicks and dialogs. Rows are
 * checked straight from table_movements through rows, which returns each row as comma-separated
 * name=value text. All steps share one database filled by Screens.fillData, so each step sees the
 * changes made before it.
 */
package mic.app.gastosdiarios_clasico.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static mic.app.gastosdiarios_clasico.Screens.click;
import static mic.app.gastosdiarios_clasico.Screens.clickItem;
import static mic.app.gastosdiarios_clasico.Screens.dialog;
import static mic.app.gastosdiarios_clasico.Screens.message;
import static mic.app.gastosdiarios_clasico.Screens.movement;
import static mic.app.gastosdiarios_clasico.Screens.rows;
import static mic.app.gastosdiarios_clasico.Screens.string;
import static mic.app.gastosdiarios_clasico.Screens.text;
import static mic.app.gastosdiarios_clasico.Screens.today;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.Screens;
import mic.app.gastosdiarios_clasico.models.ModelCategories;

@RunWith(RobolectricTestRunner.class)
public class ActivityEditRecordsTest {

    /** Opened as MenuRecords opens it. */
    private static ActivityEditRecords open(long id, boolean copy) {
        // The intent carries the id and copy_record extras, as MenuRecords sets them; copy_record
        // true is expected to show the copy title.
        Intent intent = new Intent(Screens.context(), ActivityEditRecords.class);
        intent.putExtra("id", id);
        intent.putExtra("copy_record", copy);
        return Robolectric.buildActivity(ActivityEditRecords.class, intent).setup().get();
    }

    private static long id(String detail) {
        // rows returns text such as "_id=7"; substring(4) drops the "_id=" prefix and leaves 7.
        // Only the first match is used, so once there are two Lunch rows it takes the first.
        return Long.parseLong(rows("table_movements", "detail='" + detail + "'", "_id").get(0).substring(4));
    }

    @Test
    public void editCopyTransferAndMissingRow() {
        Screens.fillData();
        String cash = string(R.string.cash);
        movement(cash, "Food", 120, "-", today(), "Lunch");
        Screens.transfer(cash, string(R.string.account_name_01), 50, today(), "To the card");

        // Edit: the row's values, the amount check, then another amount and category
        ActivityEditRecords edit = open(id("Lunch"), false);
        View view = edit.findViewById(android.R.id.content);
        EditText amount = edit.findViewById(R.id.editAmount);
        assertEquals("Food", text(view, R.id.spinnerCategory));
        assertEquals("Lunch", ((EditText) edit.findViewById(R.id.editDetail)).getText().toString());
        // An amount of 0 is refused with message_attention_01, and the screen stays open.
        amount.setText("0");
        click(view, R.id.buttonSave);
        assertEquals(string(R.string.message_attention_01), message());
        dialog().dismiss();
        amount.setText("130");
        click(view, R.id.spinnerCategory);
        ListView categories = dialog().findViewById(R.id.listView);
        // The category list is scanned by index until Snacks is found; if Snacks were missing, the
        // index would run past the end and getItem would fail.
        int snacks = 0;
        while (!((ModelCategories) categories.getAdapter().getItem(snacks)).getCategory().equals("Snacks")) snacks++;
        clickItem(categories, snacks);
        click(view, R.id.buttonSave);
        assertTrue(edit.isFinishing());
        // At this point only one non-transfer row exists, so the list holds exactly the edited
        // row.
        assertEquals(List.of("category=Snacks, amount=130, detail=Lunch"), rows("table_movements", "transfer='0'", "category", "amount", "detail"));

        // Duplicate: saved as a new row
        ActivityEditRecords copy = open(id("Lunch"), true);
        assertEquals(string(R.string.dialog_copy_expense), text(copy.findViewById(android.R.id.content), R.id.textTitle));
        // Saving the copy unchanged adds a new row, giving two Lunch rows.
        click(copy.findViewById(android.R.id.content), R.id.buttonSave);
        assertEquals(2, rows("table_movements", "detail='Lunch'", "_id").size());

        // A transfer: account, category and date stay; the amount changes on both rows
        ActivityEditRecords transfer = open(id("To the card"), false);
        View transferView = transfer.findViewById(android.R.id.content);
        // A transfer's category cannot be changed: tapping it shows message_transfer_01.
        click(transferView, R.id.spinnerCategory);
        assertEquals(string(R.string.message_transfer_01), message());
        dialog().dismiss();
        ((EditText) transfer.findViewById(R.id.editAmount)).setText("60");
        click(transferView, R.id.buttonSave);
        // A transfer is stored as two rows, one with sign - and one with +; saving gives both the
        // new amount, 60.
        assertEquals(List.of("amount=60, sign=-", "amount=60, sign=+"), rows("table_movements", "transfer='1'", "amount", "sign"));

        // A row that is not there
        ActivityEditRecords missing = open(999, false);
        assertEquals(string(R.string.message_error_try_again), message());
        assertEquals("id = 999", text(dialog(), R.id.textLine2));
        click(dialog(), R.id.buttonOk);
        assertTrue(missing.isFinishing());
    }
}
