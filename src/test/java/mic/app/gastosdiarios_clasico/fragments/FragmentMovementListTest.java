/*
 * Tests the movement list fragment on seeded movements for two accounts across two months. It
 * checks the year and month filters, hiding income, the category filter, order, text search, the
 * balance line and each entry of a movement's menu. Rows are read from the list through column.
 * Menu entries are checked through the activity intents they start or the message dialogs they
 * show, ending with a transfer deleted together with its other row.
 */
package mic.app.gastosdiarios_clasico.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static mic.app.gastosdiarios_clasico.Screens.await;
import static mic.app.gastosdiarios_clasico.Screens.click;
import static mic.app.gastosdiarios_clasico.Screens.clickItem;
import static mic.app.gastosdiarios_clasico.Screens.clickRow;
import static mic.app.gastosdiarios_clasico.Screens.column;
import static mic.app.gastosdiarios_clasico.Screens.count;
import static mic.app.gastosdiarios_clasico.Screens.day;
import static mic.app.gastosdiarios_clasico.Screens.dialog;
import static mic.app.gastosdiarios_clasico.Screens.message;
import static mic.app.gastosdiarios_clasico.Screens.movement;
import static mic.app.gastosdiarios_clasico.Screens.string;
import static mic.app.gastosdiarios_clasico.Screens.text;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import mic.app.gastosdiarios_clasico.HostActivity;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.Screens;
import mic.app.gastosdiarios_clasico.activities.ActivityEditRecords;
import mic.app.gastosdiarios_clasico.activities.ActivityShowPhotos;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.utils.Currency;

@RunWith(RobolectricTestRunner.class)
public class FragmentMovementListTest {

    @Test
    public void filtersOrderSearchTotalAndMovementMenu() {
        Database database = Screens.fillData();
        String cash = string(R.string.cash);
        String card = string(R.string.account_name_01);
        movement(cash, string(R.string.sales), 500, "+", day(2, 0), "Salary");
        movement(cash, "Food", 120, "-", day(3, 0), "Lunch");
        movement(cash, "Snacks", 80, "-", day(4, 0), "Coffee beans");
        movement(cash, "Food", 999, "-", day(5, -1), "Old");
        // The transfer writes one row on each side; in the cash list it appears as the 50 expense
        // "To the card".
        Screens.transfer(cash, card, 50, day(6, 0), "To the card");
        // Only Coffee beans gets a picture, so the photos entry opens photos for it and answers
        // information_17 for Lunch.
        database.update("table_movements", "picture", "photo_1.jpg", "detail='Coffee beans'");
        Currency currency = new Currency(Screens.context());
        HostActivity host = Screens.host();
        View view = host.show(new FragmentMovementList(), "FRAGMENT_MOVEMENT_LIST").requireView();
        ListView list = view.findViewById(R.id.listMovements);

        // This month of the selected account, oldest first, with income minus expense
        assertEquals(List.of("Salary", "Lunch", "Coffee beans", "To the card"), column(list, "detail"));
        // This month's cash balance is 500 - 120 - 80 - 50 = 250; last month's 999 is outside the
        // filter. The text is polled because the total can settle after the list.
        await(() -> text(view, R.id.textBalance).equals(currency.format(500 - 120 - 80 - 50)));

        // All years and all months, then this year and month again
        click(view, R.id.spinnerYear);
        ListView years = dialog().findViewById(R.id.listView);
        // The last year entry stands for all years and month position 12, after the twelve months,
        // for all months. Together they bring back last month's "Old" as the oldest row.
        clickItem(years, years.getCount() - 1);
        click(view, R.id.spinnerMonth);
        clickItem(R.id.listView, 12);
        assertEquals(List.of("Old", "Salary", "Lunch", "Coffee beans", "To the card"), column(list, "detail"));
        click(view, R.id.spinnerYear);
        clickItem(R.id.listView, 0);
        click(view, R.id.spinnerMonth);
        // Calendar.MONTH counts from zero, matching month positions 0 to 11 in the list.
        clickItem(R.id.listView, Calendar.getInstance().get(Calendar.MONTH));
        assertEquals(4, list.getCount());

        // Expenses only, then one category of them
        click(view, R.id.imageIncome);
        assertEquals(List.of("Lunch", "Coffee beans", "To the card"), column(list, "detail"));
        // With income hidden the total is the expenses alone, 120 + 80 + 50 = 250, which equals
        // the earlier balance.
        await(() -> text(view, R.id.textBalance).equals(currency.format(250)));
        click(view, R.id.spinnerCategories);
        ListView categories = dialog().findViewById(R.id.listView);
        // The Snacks position is looked up in the adapter, since the test does not fix the order
        // of the category list.
        int snacks = 0;
        while (!((ModelCategories) categories.getAdapter().getItem(snacks)).getCategory().equals("Snacks")) snacks++;
        clickItem(categories, snacks);
        assertEquals(List.of("Coffee beans"), column(list, "detail"));
        click(view, R.id.imageIncome);
        // Showing income again lists all four rows, so the Snacks choice no longer filters.
        assertEquals(4, list.getCount());

        // Newest first
        click(view, R.id.imageOrder);
        assertEquals(List.of("To the card", "Coffee beans", "Lunch", "Salary"), column(list, "detail"));

        // Search by detail
        click(view, R.id.imageSearch);
        assertEquals(View.VISIBLE, view.findViewById(R.id.layoutSearch).getVisibility());
        ((EditText) view.findViewById(R.id.editSearch)).setText("coffee");
        // Lowercase "coffee" matches "Coffee beans", so the search ignores case; idling lets the
        // filter apply before the list is read.
        Screens.idle();
        assertEquals(List.of("Coffee beans"), column(list, "detail"));
        click(view, R.id.imageCancel);
        // Cancelling the search hides it and restores all four rows.
        assertEquals(4, list.getCount());

        // The movement menu: edit, duplicate, photos, and a transfer deleted with both its rows
        clickRow(list, "detail", "Lunch");
        clickItem(R.id.listView, 0);
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityEditRecords.class.getName(), edit.getComponent().getClassName());
        // The id extra of the edit intent must be the _id of the Lunch row.
        assertEquals(List.of("_id=" + edit.getLongExtra("id", 0)), Screens.rows("table_movements", "detail='Lunch'", "_id"));
        clickRow(list, "detail", "Salary");
        clickItem(R.id.listView, 2);
        Intent copy = shadowOf(host).getNextStartedActivity();
        // Position 2 duplicates the movement: the intent carries copy_record=true.
        assertTrue(copy.getBooleanExtra("copy_record", false));
        clickRow(list, "detail", "To the card");
        clickItem(R.id.listView, 2);
        // The same entry on a transfer answers message_transfer_03 instead of duplicating it.
        assertEquals(string(R.string.message_transfer_03), message());
        dialog().dismiss();
        clickRow(list, "detail", "Lunch");
        clickItem(R.id.listView, 3);
        // Position 3 shows photos; Lunch has none, so information_17 appears.
        assertEquals(string(R.string.message_information_17), message());
        dialog().dismiss();
        clickRow(list, "detail", "Coffee beans");
        clickItem(R.id.listView, 3);
        Intent photos = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityShowPhotos.class.getName(), photos.getComponent().getClassName());
        // The photos extra carries the stored picture value as it is.
        assertEquals("photo_1.jpg", photos.getStringExtra("photos"));

        clickRow(list, "detail", "To the card");
        clickItem(R.id.listView, 1);
        click(dialog(), R.id.buttonOk);
        Screens.later();
        // Deleting the transfer from the cash list removes both of its rows, so no transfer='1'
        // row is left, and the list keeps its newest-first order.
        assertEquals(0, count("table_movements", "transfer='1'"));
        assertEquals(List.of("Coffee beans", "Lunch", "Salary"), column(list, "detail"));
    }
}
