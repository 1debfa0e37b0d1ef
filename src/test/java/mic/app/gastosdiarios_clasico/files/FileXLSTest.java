/*
 * Exports the date and category reports to .xls through the share dialog and reads the sheets back
 * with jxl. share() presses Share in the open DialogShare and follows the chooser intent to the
 * file under the temporary folder. rows() flattens the sheet below its headers into "a|b|c" lines,
 * so each test compares whole rows, blank separators and totals included. The last test shows that
 * a file which cannot be written gives an error dialog and no chooser.
 */
package mic.app.gastosdiarios_clasico.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.ReportFixture;
import mic.app.gastosdiarios_clasico.dialogs.DialogShare;

@RunWith(RobolectricTestRunner.class)
public class FileXLSTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own fixture and activity.
     */
    private final ReportFixture fx = new ReportFixture();

    /** Presses Share in the share dialog that is open, and returns the file offered to the mail apps. */
    private File share() {
        DialogShare share = null;
        // Keeps the last DialogShare found; the test expects exactly one to be open.
        for (Fragment fragment : fx.activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogShare) share = (DialogShare) fragment;
        }
        // Clearing first means the intent read below is the one this click started, not an earlier
        // one.
        shadowOf(fx.activity).clearNextStartedActivities();
        share.requireView().findViewById(R.id.buttonShare).performClick();
        // Runs the work the click posted to the main looper, so the chooser has been started
        // before it is read.
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(fx.activity).getNextStartedActivity();
        // No activity started means nothing was shared; the failure test relies on this null.
        if (chooser == null) return null;
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and that intent carries
        // the attachment URI in EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the URI's last segment is used: the file is expected to sit directly in the
        // temporary folder.
        return new File(new FileManager(fx.activity).getFolderTemporary(), uri.getLastPathSegment());
    }

    /** The cells of the sheet under its headers (row 5 on), one "a|b|c" line per row. */
    private static List<String> rows(File file) throws Exception {
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        List<String> rows = new ArrayList<>();
        // Rows 0 to 4 hold the title and headers, so data reading starts at index 5.
        for (int r = 5; r < sheet.getRows(); r++) {
            StringBuilder sb = new StringBuilder();
            for (int c = 0; c < sheet.getColumns(); c++) {
                if (c > 0) sb.append('|');
                sb.append(sheet.getCell(c, r).getContents());
            }
            rows.add(sb.toString());
        }
        return rows;
    }

    @Test
    public void theDateReportAndItsDetailExportWithTheirRowsAndTotals() throws Exception {
        fx.buyLicence();
        fx.prefs.edit().putString("is_screen_pro", "si").apply();
        fx.open(R.id.buttonReportsByDate);
        fx.click(R.id.buttonExport);
        File report = share();
        assertEquals("Monthly report.xls", report.getName());
        assertEquals("Monthly report", Workbook.getWorkbook(report).getSheet(0).getCell(0, 0).getContents());
        // Two monthly rows, a blank row of four empty cells, then the totals: 1000 + 200 = 1200
        // and 50 + 50 = 100.
        assertEquals(List.of("1|March|1000.00|50.00", "2|April|200.00|50.00", "|||", "||1200.00|100.00"),
                rows(report));

        ((ListView) fx.activity.findViewById(R.id.listReport)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonExport).performClick();
        ShadowLooper.idleMainLooper();
        List<String> movements = rows(share());
        // Five rows in all, the last being the totals row.
        assertEquals(5, movements.size());
        // The date column is matched loosely with .* since only its position is checked.
        assertTrue(movements.get(0), movements.get(0).matches("1\\|.*\\|Cash\\|Food\\|0.00\\|30.00\\|lunch"));
        // The totals row fills only the two amount columns: 1000.00 in and 50.00 out.
        assertEquals("|||||1000.00|50.00|", movements.get(4));
    }

    @Test
    public void theCategoryReportExportsItsCategoriesAndTotal() throws Exception {
        fx.buyLicence();
        fx.open(R.id.buttonReportsByCategory);
        fx.pickMonth(2);
        fx.click(R.id.buttonExport);
        // Food 30 + Transport 20 gives the 50.00 total after the blank row.
        assertEquals(List.of("1|Food (1)|30.00", "2|Transport (1)|20.00", "||", "||50.00"),
                rows(share()));
    }

    @Test
    public void aFileThatCannotBeWrittenIsReportedAndNotSent() {
        fx.buyLicence();
        fx.open(R.id.buttonReportsByCategory);
        fx.pickMonth(2);
        // A folder placed where the export file goes makes writing that file fail.
        assertTrue(new File(new FileManager(fx.activity).getFolderTemporary(), "Monthly report.xls").mkdirs());
        fx.click(R.id.buttonExport);
        // The export stops before sharing, so no chooser intent is found.
        assertNull(share());
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(fx.activity.getString(R.string.message_attention_21), fx.text(error, R.id.textLine1));
    }
}
