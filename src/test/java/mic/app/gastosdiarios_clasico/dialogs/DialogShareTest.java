package mic.app.gastosdiarios_clasico.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdsTestSwitch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileManager;

@RunWith(RobolectricTestRunner.class)
public class DialogShareTest {

    @After
    public void tearDown() {
        AdsTestSwitch.reset();
    }

    @Test
    public void writesTheSpreadsheetOfTheListAndOffersItToShare() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Database database = new Database(activity);
        database.createAccounts(false);
        String cash = activity.getString(R.string.cash);
        database.writeMovement(0, cash, "Salary", "1500", "+", "March", "01/03/2024", "09:00 am",
                "20240301090000", "", "", true, false);
        database.writeMovement(0, cash, "Food", "250.5", "-", "Market", "02/03/2024", "10:30 am",
                "20240302103000", "", "", true, false);
        Cursor cursor = database.getCursorWhere("table_movements", "*", "", "date_idx");

        // The movement list opens the dialog on its cursor.
        DialogShare share = DialogShare.init(activity);
        share.setFileExcelFromMovementList(cursor, 2024, 3);
        share.show(activity.getSupportFragmentManager(), "");
        ShadowLooper.idleMainLooper();

        // Without the licence the export waits for a rewarded video watched to its end.
        AdsTestSwitch.setAdsLoad(true);
        share.getDialog().findViewById(R.id.buttonShare).performClick();
        ShadowLooper.idleMainLooper();
        Dialog licence = ShadowDialog.getLatestDialog();
        licence.findViewById(R.id.textWatchVideo).performClick();
        assertTrue(AdsTestSwitch.watchRewardedAd());
        ShadowLooper.idleMainLooper();

        File file = new File(new FileManager(activity).getFolderTemporary(), "March 2024.xls");
        Workbook workbook = Workbook.getWorkbook(file);
        Sheet sheet = workbook.getSheet(0);
        assertEquals("Salary", sheet.getCell(4, 5).getContents());
        assertEquals("Food", sheet.getCell(4, 6).getContents());
        assertEquals(1500.0, ((jxl.NumberCell) sheet.getCell(5, 8)).getValue(), 0.001);
        assertEquals(250.5, ((jxl.NumberCell) sheet.getCell(6, 8)).getValue(), 0.001);
        workbook.close();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString().endsWith("March%202024.xls"));
    }
}
