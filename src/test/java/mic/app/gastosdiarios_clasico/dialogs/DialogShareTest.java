/*
 * Follows the movement list's share flow through to the exported spreadsheet. Three movements are
 * written and the Taxi one is deleted from the row menu. The share icon then opens DialogShare.
 * Without a licence, the export runs only after AdsTestSwitch reports a watched rewarded video.
 * The test then opens the .xls from FileManager's temporary folder with jxl, checks categories and
 * totals, and checks that a chooser wrapping a send intent for the file was started.
 */
package mic.app.gastosdiarios_clasico.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static mic.app.gastosdiarios_clasico.Screens.click;
import static mic.app.gastosdiarios_clasico.Screens.clickItem;
import static mic.app.gastosdiarios_clasico.Screens.clickRow;
import static mic.app.gastosdiarios_clasico.Screens.dialog;
import static mic.app.gastosdiarios_clasico.Screens.day;
import static mic.app.gastosdiarios_clasico.Screens.movement;
import static mic.app.gastosdiarios_clasico.Screens.string;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.ads.AdsTestSwitch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;
import mic.app.gastosdiarios_clasico.HostActivity;
import mic.app.gastosdiarios_clasico.LicenceRule;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.Screens;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.fragments.FragmentMovementList;

@RunWith(RobolectricTestRunner.class)
public class DialogShareTest {

    @Rule public LicenceRule licence = new LicenceRule();

    @Test
    public void writesTheSpreadsheetOfTheListAndOffersItToShare() throws Exception {
        Screens.fillData();
        String cash = string(R.string.cash);
        movement(cash, "Salary", 1500, "+", day(1, 0), "Pay");
        movement(cash, "Food", 250.5, "-", day(2, 0), "Market");
        movement(cash, "Food", 30, "-", day(3, 0), "Taxi");
        HostActivity host = Screens.host();
        // The fragment's view is required because the list and share icon are looked up on it.
        View view = host.show(new FragmentMovementList(), "FRAGMENT_MOVEMENT_LIST").requireView();

        // A movement deleted from the row menu leaves the list, and the export, before sharing.
        ListView list = view.findViewById(R.id.listMovements);
        clickRow(list, "detail", "Taxi");
        // The second menu entry, confirmed with OK, deletes the row. Screens.later lets the list
        // refresh before sharing.
        clickItem(R.id.listView, 1);
        click(dialog(), R.id.buttonOk);
        Screens.later();

        // The movement list opens the dialog on the month it shows.
        click(view, R.id.imageShare);
        DialogShare share = null;
        // DialogShare is found among the host's fragments; if several matched, the last one would
        // be used.
        for (androidx.fragment.app.Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogShare) share = (DialogShare) fragment;
        }

        // Without the licence the export waits for a rewarded video watched to its end.
        AdsTestSwitch.setAdsLoad(true);
        share.getDialog().findViewById(R.id.buttonShare).performClick();
        ShadowLooper.idleMainLooper();
        Dialog licence = ShadowDialog.getLatestDialog();
        licence.findViewById(R.id.textWatchVideo).performClick();
        assertTrue(AdsTestSwitch.watchRewardedAd());
        ShadowLooper.idleMainLooper();

        // The file name comes from day(1, 0) read as dd/MM/yyyy. For example, 01/03/2023 uses
        // months[2] and the year 2023, so the file is "<month name> 2023.xls".
        String month = host.getResources().getStringArray(R.array.months)[Integer.parseInt(day(1, 0).substring(3, 5)) - 1];
        File file = new File(new FileManager(host).getFolderTemporary(), month + " " + day(1, 0).substring(6) + ".xls");
        Workbook workbook = Workbook.getWorkbook(file);
        Sheet sheet = workbook.getSheet(0);
        // Column 4 holds the category, starting at row 5.
        assertEquals("Salary", sheet.getCell(4, 5).getContents());
        assertEquals("Food", sheet.getCell(4, 6).getContents());
        assertEquals("", sheet.getCell(4, 7).getContents()); // not the deleted Taxi row
        // Row 8 holds the totals: 1500 in the income column and 250.5 in the expense column. That
        // expense total would be 280.5 had the deleted Taxi row been exported.
        assertEquals(1500.0, ((jxl.NumberCell) sheet.getCell(5, 8)).getValue(), 0.001);
        assertEquals(250.5, ((jxl.NumberCell) sheet.getCell(6, 8)).getValue(), 0.001);
        workbook.close();

        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT, and that intent's stream is
        // the exported file's uri.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString().endsWith(".xls"));
    }
}
