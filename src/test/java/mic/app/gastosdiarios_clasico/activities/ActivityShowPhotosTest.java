/*
 * Tests the path from a saved movement's record menu to the photo viewer. setUp fills categories,
 * accounts and currencies and sets the accounts to USD. showImagesOfMovement writes one movement
 * whose picture field is a comma-separated list of file names. It then builds an AdapterList over
 * the movements table and a MenuRecords dialog on a bare host activity, and clicks the menu's
 * fourth entry. The tests then either start ActivityShowPhotos with the intent the host launched,
 * or, for a movement without pictures, read the information dialog that opened instead.
 */
package mic.app.gastosdiarios_clasico.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.MenuRecords;

@RunWith(RobolectricTestRunner.class)
public class ActivityShowPhotosTest {

    private Context context;
    private Database database;
    private String cash;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        database = new Database(context);
        cash = context.getString(R.string.cash);
        database.createCategories(cash);
        database.createAccounts(true);
        database.createCurrencies();
        // Sets the currency of the accounts so the adapter can format the amount.
        database.updateCurrencyAccounts("USD");
    }

    /** Saves one movement with these picture names and picks "show images" in its record menu. */
    private FragmentActivity showImagesOfMovement(String picture) {
        // The date index comes from the movement's own date and time, so each saved row has a
        // matching index.
        String dateIdx = database.getUniqueDateIdx("05/03/2024", "10:15 am");
        // The picture argument is stored as given; an empty value means the movement has no
        // photos.
        database.writeMovement(0, cash, "Food", "12.5", "-", "lunch", "05/03/2024", "10:15 am", dateIdx,
                picture, "", true, false);
        // A plain FragmentActivity is enough to host the adapter and the menu dialog; whatever the
        // menu launches is recorded on it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Cursor cursor = database.getCursor("SELECT * FROM table_movements");
        assertTrue(cursor.moveToFirst());
        AdapterList adapter = new AdapterList(host, cursor, database, new Functions(host), new Currency(host), 1, true);
        MenuRecords menu = new MenuRecords(host, adapter);
        // The menu acts on the row whose _id is read from the first cursor row, the only movement
        // saved.
        menu.setValues(database.getInteger(cursor, "_id"), "*");
        menu.showDialog(new TextView(host));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Position 3 of the menu list is the "show images" entry.
        shadowOf(list).performItemClick(3);
        ShadowLooper.idleMainLooper();
        return host;
    }

    private static void writeImage(File file) throws Exception {
        // A small 40×30 bitmap saved as a real JPEG (quality 90), so the viewer can decode it from
        // the file.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void eachPhotoOfASavedMovementShows() throws Exception {
        File folder = new FileManager(context).getFolderPictures();
        // The names match the entries of the movement's picture list, in the pictures folder
        // FileManager reports.
        writeImage(new File(folder, "20240305_101500.jpg"));
        writeImage(new File(folder, "20240305_101600.jpg"));

        FragmentActivity host = showImagesOfMovement("20240305_101500.jpg,20240305_101600.jpg");

        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityShowPhotos.class.getName(), intent.getComponent().getClassName());
        ActivityShowPhotos activity = Robolectric.buildActivity(ActivityShowPhotos.class, intent).setup().get();
        ListView listPhotos = activity.findViewById(R.id.listPhotos);
        // One list row per name in the comma-separated field.
        assertEquals(2, listPhotos.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            ImageView image = listPhotos.getAdapter().getView(i, null, listPhotos).findViewById(R.id.imagePhoto);
            // the saved photo, read and scaled to 2000 px wide (not the image_not_found art)
            Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
            // Both sources are 40 px wide, so a 2000 px width proves the viewer scaled the decoded
            // file.
            assertEquals(2000, shown.getWidth());
        }
    }

    @Test
    public void movementWithoutPhotosGivesTheInformationMessage() {
        FragmentActivity host = showImagesOfMovement("");

        // Without picture names no viewer is started; the menu shows an information dialog
        // instead.
        assertNull(shadowOf(host).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView line1 = dialog.findViewById(R.id.textLine1);
        assertEquals(context.getString(R.string.message_information_17), line1.getText().toString());
    }
}
