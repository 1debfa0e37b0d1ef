/*
 * Exercises the category editor on data from Screens.fillData, opened the way the expense form
 * opens it on the card account, and checks each edit against table counts and shared preferences.
 * The single test runs its steps in a fixed order: add, refused names, rename, icon change and
 * removal, delete, add for all accounts, then a refused rename for all accounts. Each step relies
 * on rows the earlier ones left behind. Pets exists only because it was added earlier, and Meals
 * exists only because Food was renamed to it.
 */
package mic.app.gastosdiarios_clasico.activities;

import static org.junit.Assert.assertEquals;
import static mic.app.gastosdiarios_clasico.Screens.click;
import static mic.app.gastosdiarios_clasico.Screens.clickItem;
import static mic.app.gastosdiarios_clasico.Screens.clickRow;
import static mic.app.gastosdiarios_clasico.Screens.count;
import static mic.app.gastosdiarios_clasico.Screens.dialog;
import static mic.app.gastosdiarios_clasico.Screens.message;
import static mic.app.gastosdiarios_clasico.Screens.movement;
import static mic.app.gastosdiarios_clasico.Screens.rows;
import static mic.app.gastosdiarios_clasico.Screens.string;
import static mic.app.gastosdiarios_clasico.Screens.today;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.Screens;
import mic.app.gastosdiarios_clasico.adapters.AdapterGallerySectioned;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class ActivityEditCategoriesTest {

    /**
     * Add and rename dialogs share this path: fill the name field, then press save.
     */
    private static void save(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.editCategory)).setText(name);
        click(dialog, R.id.buttonSave);
    }

    @Test
    public void addRenameIconDeleteAndNameChecks() {
        Database database = Screens.fillData();
        String card = string(R.string.account_name_01);
        database.delete("table_categories", "account='" + card + "' AND category='Snacks'");
        // A movement, a budget and a frequent operation all point at Food, so the rename further
        // down can be checked in each of the three tables.
        movement(card, "Food", 120, "-", today(), "Lunch");
        database.writeBudget(0, card, "Food", 3, 0, 300, "", "", false);
        database.writeAutomatic(0, "Rent", 3, 0, 1, false, card, "Food", 50, "-", "", "code1", today(), today());
        // Opened from the expense form on the card account (not the selected one), as FragmentAddRecord opens it
        SharedPreferences preferences = new Functions(Screens.context()).getSharedPreferences();
        // With these preferences the editor is expected to show the card account's expense
        // categories only, so the list size must equal the count of that account's rows with sign
        // '-'.
        preferences.edit().putString("account_name", card).putBoolean("hide_tab_layout", true)
                .putInt("fragment_categories_list", 1).apply();
        ActivityEditCategories activity = Robolectric.buildActivity(ActivityEditCategories.class).setup().get();
        View view = activity.findViewById(android.R.id.content);
        ListView list = activity.findViewById(R.id.listCategories);
        assertEquals(card, Screens.text(view, R.id.spinnerAccount));
        int expenses = count("table_categories", "account='" + card + "' AND sign='-'");
        assertEquals(expenses, list.getCount());

        // Add, handed back to the form that opened the editor
        click(view, R.id.buttonAdd);
        save(dialog(), "Pets");
        assertEquals(1, count("table_categories", "account='" + card + "' AND sign='-' AND category='Pets'"));
        // Adding also stores the new name under new_category, which is how the opening form
        // receives it.
        assertEquals("Pets", preferences.getString("new_category", ""));
        assertEquals(expenses + 1, list.getCount());

        // A name that exists, and one with a quote
        click(view, R.id.buttonAdd);
        Dialog add = dialog();
        // A refused name leaves the add dialog open, so the same dialog is reused for the second
        // try once the error dialog is dismissed.
        save(add, "Food");
        assertEquals(string(R.string.message_exist_category), message());
        dialog().dismiss();
        save(add, "Kid's");
        assertEquals(string(R.string.message_attention_19), message());
        dialog().dismiss();
        add.dismiss();

        // Rename: the movements, budgets and frequent operations follow
        clickRow(list, "category", "Food");
        // The positions used on each row's menu in this test are 0 rename, 1 delete, 2 clear icon
        // and 3 icon gallery. The rename dialog opens holding the current name.
        clickItem(R.id.listView, 0);
        assertEquals("Food", ((EditText) dialog().findViewById(R.id.editCategory)).getText().toString());
        save(dialog(), "Meals");
        // An empty condition returns every row, so each table must now hold exactly one row, and
        // it must read Meals.
        assertEquals(List.of("category=Meals"), rows("table_movements", "", "category"));
        assertEquals(List.of("category=Meals"), rows("table_budgets", "", "category"));
        assertEquals(List.of("category=Meals"), rows("table_automatics", "", "category"));

        // A new icon from the gallery, then none
        clickRow(list, "category", "Meals");
        clickItem(R.id.listView, 3);
        RecyclerView gallery = dialog().findViewById(R.id.recyclerView);
        // A RecyclerView creates its children only during a layout pass, so it is measured and
        // laid out at a fixed size before child 1 is clicked. The adapter item at the same
        // position supplies the expected icon name.
        gallery.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        gallery.layout(0, 0, 1000, 2000);
        String icon = ((AdapterGallerySectioned) gallery.getAdapter()).getItem(1).getName();
        gallery.getChildAt(1).performClick();
        // Runs the pending work the click queued before the icon column is read.
        Screens.idle();
        assertEquals(List.of("icon=" + icon), rows("table_categories", "category='Meals'", "icon"));
        clickRow(list, "category", "Meals");
        clickItem(R.id.listView, 2);
        assertEquals(string(R.string.message_question_06), Screens.text(dialog(), R.id.textBody));
        click(dialog(), R.id.buttonOk);
        // After confirming, the icon column holds empty_image rather than a gallery name.
        assertEquals(List.of("icon=empty_image"), rows("table_categories", "category='Meals'", "icon"));

        // Delete after the question
        clickRow(list, "category", "Pets");
        clickItem(R.id.listView, 1);
        click(dialog(), R.id.buttonOk);
        // The delete runs as deferred work, so that work is flushed before the table is counted.
        Screens.later();
        assertEquals(0, count("table_categories", "category='Pets'"));
        // A delete leaves the marker delete_category in new_category in place of a name.
        assertEquals("delete_category", preferences.getString("new_category", ""));
        assertEquals(expenses, list.getCount());

        // For all accounts: an account that has the name already keeps one
        click(view, R.id.buttonAdd);
        Dialog all = dialog();
        click(all, R.id.spinnerAccount);
        ListView accounts = dialog().findViewById(R.id.listView);
        // The last entry of the account picker is taken here as the all-accounts choice.
        clickItem(accounts, accounts.getCount() - 1);
        save(all, "Meals");
        assertEquals(1, count("table_categories", "account='" + card + "' AND category='Meals'"));
        // The card account already has Meals and keeps only that one, while every other account
        // gains one. The total is therefore one per account.
        assertEquals(count("table_accounts", ""), count("table_categories", "category='Meals'"));

        // Renamed for all accounts to a name that other accounts have: refused
        clickRow(list, "category", "Meals");
        clickItem(R.id.listView, 0);
        Dialog rename = dialog();
        click(rename, R.id.spinnerAccount);
        accounts = dialog().findViewById(R.id.listView);
        clickItem(accounts, accounts.getCount() - 1);
        // Other accounts already have Food, so the rename is refused and Meals still appears once
        // per account.
        save(rename, "Food");
        assertEquals(string(R.string.message_exist_category), message());
        assertEquals(count("table_accounts", ""), count("table_categories", "category='Meals'"));
    }
}
