/*
 * Follows one icon pack in the store screen from unpaid to owned. The test opens the store and
 * lays out its list by hand so that rows exist. It taps Buy before and after the billing test
 * store records the purchase, and after each tap checks the toast, the preference flag keyed by
 * the pack id, and the row's button text and check mark. It then opens the category editor and
 * checks that the owned pack heads the icon gallery.
 */
package mic.app.gastosdiarios_clasico.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingTestStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.List;

import mic.app.gastosdiarios_clasico.LicenceRule;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.Screens;
import mic.app.gastosdiarios_clasico.models.ModelIconStore;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.IconFactory;

@RunWith(RobolectricTestRunner.class)
public class ActivityStoreTest {

    @Rule public LicenceRule licence = new LicenceRule();

    /**
     * Shared with the licence rule. It reads strings and the preferences that the activity under
     * test writes.
     */
    private final Context context = LicenceRule.context();

    /**
     * A RecyclerView under Robolectric has no size until it is measured. Forcing an exact
     * 1080×1920 measure and layout makes the layout manager bind rows, so findViewByPosition
     * returns a view rather than null. Call it again after any change, because the adapter rebinds
     * rows.
     */
    private static View row(ActivityStore store, int position) {
        RecyclerView list = store.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * The click is asserted to reach a listener. The main looper is then idled so that toasts,
     * dialogs and posted work from the click finish before the caller asserts.
     */
    private static void buy(View row) {
        assertTrue(row.findViewById(R.id.buttonBuy).performClick());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void packsAreSoldUnpaidUntilPlayHasThePurchaseThenOffered() {
        ActivityStore store = Robolectric.buildActivity(ActivityStore.class).setup().get();
        ShadowLooper.idleMainLooper();

        List<ModelIconStore> packs = new IconFactory(context).getListIconPack();
        RecyclerView list = store.findViewById(R.id.recyclerView);
        // The store lists one row per pack that IconFactory returns.
        assertEquals(packs.size(), list.getAdapter().getItemCount());
        View row = row(store, 0);
        assertEquals(context.getString(packs.get(0).getTitle()), ((TextView) row.findViewById(R.id.textTitle)).getText().toString());
        assertEquals(context.getString(R.string.button_buy), ((Button) row.findViewById(R.id.buttonBuy)).getText().toString());
        // An unowned pack shows the buy text and keeps its check mark invisible.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.imageCheck).getVisibility());

        buy(row);
        assertEquals(context.getString(R.string.message_purchase_01), ShadowToast.getTextOfLatestToast());
        // Billing has no purchase recorded yet, so the tap only shows message_purchase_01. The
        // pack's preference stays absent or false, and getBoolean falls back to false.
        assertFalse(new Functions(context).getSharedPreferences().getBoolean(packs.get(0).getId(), false));

        // Play has the pack (the test's own call): buying it again answers "already owned".
        BillingTestStore.recordPurchase(packs.get(0).getId());
        buy(row);
        // The extra 500 ms lets work that the purchase flow posted with a delay run before the
        // toast is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(context.getString(R.string.message_purchase_02), ShadowToast.getTextOfLatestToast());
        assertTrue(new Functions(context).getSharedPreferences().getBoolean(packs.get(0).getId(), false));
        // The row is looked up again so the assertions see the rebound view with the owned state.
        row = row(store, 0);
        assertEquals(context.getString(R.string.icon_store_button), ((Button) row.findViewById(R.id.buttonBuy)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageCheck).getVisibility());

        // Tapping a bought pack only explains it.
        buy(row);
        // This is the most recent dialog; the help layout is recognised by its textCategory1 view.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertTrue(help.findViewById(R.id.textCategory1) != null);

        // The category editor's icon gallery offers the bought pack first, before the free icons.
        Screens.fillData();
        ActivityEditCategories editor = Robolectric.buildActivity(ActivityEditCategories.class).setup().get();
        Screens.clickItem((ListView) editor.findViewById(R.id.listCategories), 0);
        // Position 3 of the list with id listView leads to the icon gallery dialog that is read
        // next.
        Screens.clickItem(R.id.listView, 3);
        RecyclerView gallery = Screens.dialog().findViewById(R.id.recyclerView);
        // The gallery needs the same forced measure and layout before its children exist.
        gallery.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        gallery.layout(0, 0, 1000, 2000);
        // The first child is the section header, and it carries the bought pack's title.
        assertEquals(context.getString(packs.get(0).getTitle()), Screens.text(gallery.getChildAt(0), R.id.textHeader));
    }
}
