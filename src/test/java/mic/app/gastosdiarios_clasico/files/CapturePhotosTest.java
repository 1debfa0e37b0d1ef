/*
 * Drives the add-expense screen and the edit-record activity through photo capture and gallery
 * picking, with Robolectric shadows playing the camera app, the photo picker and the media
 * provider. Each test taps buttons through the Screens helpers, feeds an activity result back and
 * idles the looper. It then checks the thumbnails, the temporary folder, the pictures folder and
 * the picture column of table_movements. Captures and picks appear in the temporary folder first,
 * and after a save their names are found in the pictures folder while the temporary folder is
 * empty. Every photo waits for a new clock second before it is taken.
 */
package mic.app.gastosdiarios_clasico.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static mic.app.gastosdiarios_clasico.Screens.click;
import static mic.app.gastosdiarios_clasico.Screens.clickItem;
import static mic.app.gastosdiarios_clasico.Screens.dialog;
import static mic.app.gastosdiarios_clasico.Screens.message;
import static mic.app.gastosdiarios_clasico.Screens.rows;
import static mic.app.gastosdiarios_clasico.Screens.string;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdsTestSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import mic.app.gastosdiarios_clasico.HostActivity;
import mic.app.gastosdiarios_clasico.LicenceRule;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.Screens;
import mic.app.gastosdiarios_clasico.activities.ActivityEditRecords;
import mic.app.gastosdiarios_clasico.fragments.FragmentHome;

@RunWith(RobolectricTestRunner.class)
public class CapturePhotosTest {

    /**
     * buyLicence is called in the tests that expect the camera to open at once; the third test
     * leaves it unbought and goes through the rewarded video.
     */
    @Rule public LicenceRule licence = new LicenceRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder where photos are found after a save; it is looked up again before each test.
     */
    private File pictures;
    /**
     * Folder holding captures and picks before a save; the tests count its entries to follow each
     * photo.
     */
    private File temporary;

    @Before
    public void setUp() {
        Screens.fillData();
        pictures = new FileManager(app).getFolderPictures();
        temporary = new FileManager(app).getFolderTemporary();
        // Installed before every test, so the content resolver inserts made by phonePicture have a
        // media provider to go to.
        MediaStoreHost.install();
    }

    /** FileProvider keeps its roots from the first test's folders in a static map. */
    @Before
    @After
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** The phone: a camera, a camera app that takes the capture intent, the permissions granted. */
    private void camera() {
        // The camera feature flag is set here, and in the third test only after the first tap,
        // which is why that tap answers with message_information_15.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "host.camera";
        cameraApp.activityInfo.name = "host.camera.Capture";
        // Registering a ResolveInfo for ACTION_IMAGE_CAPTURE makes the capture intent resolvable
        // in the shadow package manager.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        // Granted up front, so the tap on the camera button leads straight to the capture intent
        // that takePhoto reads next.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Writes a 40x30 JPEG at quality 90 and closes the stream, so callers pass a freshly opened
     * stream and do not use it again.
     */
    private static void jpeg(OutputStream out) throws Exception {
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Names are stamped to the second, so each capture waits for the next one. */
    private static void nextSecond() throws InterruptedException {
        // Current Unix second; the loop polls every 20 ms until it changes, so the wait lasts at
        // most about one second.
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) Thread.sleep(20);
    }

    /** Taps the camera button; the camera app writes into the Uri it was given and answers. */
    private static String takePhoto(Activity activity, View screen, int result) throws Exception {
        // Waiting first gives this capture a name that differs from the previous photo's.
        nextSecond();
        click(screen, R.id.buttonCamera);
        // The tap starts an activity, which the shadow records instead of running, so the test
        // plays the camera app from this intent.
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // EXTRA_OUTPUT holds the Uri the app prepared, and the JPEG is written there only on
        // RESULT_OK, so a cancel leaves that Uri without picture data.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (result == Activity.RESULT_OK) jpeg(activity.getContentResolver().openOutputStream(output));
        // receiveResult hands the result to the activity, and idle runs the queued main-looper
        // work so the thumbnails are updated before the method returns.
        shadowOf(activity).receiveResult(capture, result, null);
        Screens.idle();
        // The last path segment is the file name, the same name later found in the temporary
        // folder and in the picture column.
        return output.getLastPathSegment();
    }

    /** A picture already on the phone, as the media provider hands it out. */
    private Uri phonePicture(String name) throws Exception {
        ContentValues values = new ContentValues();
        // RELATIVE_PATH and DISPLAY_NAME file the row as a camera photo, and the returned content
        // Uri is what the picker result carries.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera/");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        jpeg(app.getContentResolver().openOutputStream(uri));
        return uri;
    }

    /**
     * Taps the gallery button; the app asked for (the photo picker from API 34, else the gallery
     * through ACTION_PICK, here a phone at API 33) answers with the picture.
     */
    private static void choose(Activity activity, View screen, Uri picture, int sdk) throws Exception {
        nextSecond();
        // SDK_INT is swapped through reflection to steer which picker the app asks for, and the
        // finally block restores it so later code sees the real level even when an assertion
        // fails.
        int realSdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            click(screen, R.id.buttonGallery);
            Intent pick = shadowOf(activity).getNextStartedActivity();
            // A chooser wraps the real request in EXTRA_INTENT; it is unwrapped when present so
            // the action can be checked in both cases.
            Intent asked = pick.hasExtra(Intent.EXTRA_INTENT) ? pick.getParcelableExtra(Intent.EXTRA_INTENT) : pick;
            // From 34 up the photo picker action is expected, otherwise ACTION_PICK; the tests
            // call with 35 and 33 to cover both.
            assertEquals(sdk >= 34 ? MediaStore.ACTION_PICK_IMAGES : Intent.ACTION_PICK, asked.getAction());
            // The result goes to the intent that was actually started, with the picture Uri as its
            // data.
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
            Screens.idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", realSdk);
        }
    }

    /** The thumbnail shows a picture read from its file (scaled to 2000 px, not image_not_found). */
    private static boolean shows(View screen, int id) {
        ImageView image = screen.findViewById(id);
        // The cast expects a BitmapDrawable, and a width of 2000 is the mark of a picture decoded
        // from its file.
        return image.getVisibility() == View.VISIBLE
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 2000;
    }

    private static void deletePhoto(View screen, int thumbnail) {
        // Tapping a thumbnail opens a dialog whose delete button removes that photo.
        click(screen, thumbnail);
        click(dialog(), R.id.buttonDelete);
    }

    private View addExpense(HostActivity host) {
        FragmentHome home = host.show(new FragmentHome(), "FRAGMENT_HOME");
        click(home.requireView(), R.id.buttonAddExpenses);
        // The add-expense fragment is found by its tag once the button on FragmentHome has added
        // it.
        return host.getSupportFragmentManager().findFragmentByTag("FRAGMENT_ADD_EXPENSE").requireView();
    }

    @Test
    public void addExpenseWithThreePhotosDeletesOneAndSavesTheOthers() throws Exception {
        licence.buyLicence();
        camera();
        HostActivity host = Screens.host();
        View screen = addExpense(host);

        // A cancelled capture shows a toast with result code 0 and leaves the photo strip hidden.
        takePhoto(host, screen, Activity.RESULT_CANCELED);
        assertEquals("result.getResultCode(): 0", Screens.toast());
        assertEquals(View.GONE, screen.findViewById(R.id.layoutPhotos).getVisibility());

        String photo1 = takePhoto(host, screen, Activity.RESULT_OK);
        // One pick through the photo picker (API 35) and one through ACTION_PICK (API 33), so with
        // the camera photo all three slots are filled.
        choose(host, screen, phonePicture("picked.jpg"), 35);
        choose(host, screen, phonePicture("gallery.jpg"), 33);
        assertTrue(shows(screen, R.id.imageView01) && shows(screen, R.id.imageView02) && shows(screen, R.id.imageView03));
        // With three photos shown, both the camera and the gallery buttons answer with
        // message_information_16 instead of starting an activity.
        click(screen, R.id.buttonCamera);
        assertEquals(string(R.string.message_information_16), message());
        dialog().dismiss();
        click(screen, R.id.buttonGallery);
        assertEquals(string(R.string.message_information_16), message());
        dialog().dismiss();

        String[] temp = temporary.list();
        // One temporary file per photo; deleting the middle one leaves two files and hides the
        // third slot.
        assertEquals(3, temp.length);
        deletePhoto(screen, R.id.imageView02);
        assertEquals(2, temporary.list().length);
        assertEquals(View.GONE, screen.findViewById(R.id.imageView03).getVisibility());
        // The names kept after the delete: one is photo1, the other is whichever picked picture
        // survived.
        List<String> kept = List.of(temporary.list());

        ((EditText) screen.findViewById(R.id.editAmount)).setText("12.5");
        click(screen, R.id.spinnerCategory);
        // The category is chosen as the second item of the list dialog before saving.
        clickItem(R.id.listView, 1);
        click(screen, R.id.buttonSave);
        // The expected column value puts photo1 first and the other kept name second, joined by a
        // comma.
        String names = photo1 + "," + kept.stream().filter(n -> !n.equals(photo1)).findFirst().get();
        assertEquals(List.of("picture=" + names), rows("table_movements", "", "picture"));
        // After the save, each stored name is a file in the pictures folder, the temporary folder
        // is empty and the strip is hidden again.
        for (String name : names.split(",")) assertTrue(name, new File(pictures, name).isFile());
        assertEquals(0, temporary.list().length);
        assertEquals(View.GONE, screen.findViewById(R.id.layoutPhotos).getVisibility());
    }

    @Test
    public void editingAMovementAddsPhotosAndDropsTheSavedOne() throws Exception {
        licence.buyLicence();
        camera();
        // A photo file is written straight into the pictures folder and named in the movement, so
        // the edit screen opens with one thumbnail.
        String saved = "20240305_101500.jpg";
        jpeg(new FileOutputStream(new File(pictures, saved)));
        Database database = new Database(app);
        String cash = string(R.string.cash);
        database.writeMovement(0, cash, "Food", "12.5", "-", "", "05/03/2024", "10:15 am",
                database.getUniqueDateIdx("05/03/2024", "10:15 am"), saved, "", true, false);
        // getLastId gives the new row's id, passed to the edit activity in the "id" extra.
        Intent intent = new Intent(app, ActivityEditRecords.class).putExtra("id", (long) database.getLastId("table_movements"));
        ActivityEditRecords activity = Robolectric.buildActivity(ActivityEditRecords.class, intent).setup().get();
        View screen = activity.findViewById(android.R.id.content);
        assertTrue(shows(screen, R.id.imageView01));

        String photo = takePhoto(activity, screen, Activity.RESULT_OK);
        choose(activity, screen, phonePicture("gallery.jpg"), 33);
        assertTrue(shows(screen, R.id.imageView02) && shows(screen, R.id.imageView03));
        // The temporary folder holds the new capture and the chosen picture; whichever entry is
        // not the capture is the chosen name, whatever order list returns.
        String chosen = temporary.list()[0].equals(photo) ? temporary.list()[1] : temporary.list()[0];

        // the saved photo leaves the movement; its file stays in the pictures folder
        deletePhoto(screen, R.id.imageView01);
        click(screen, R.id.buttonSave);
        // After the save the column lists only the two new names, the capture first, and the file
        // of the dropped photo is still on disk.
        assertEquals(List.of("picture=" + photo + "," + chosen), rows("table_movements", "", "picture"));
        assertTrue(new File(pictures, photo).isFile() && new File(pictures, chosen).isFile());
        assertTrue(new File(pictures, saved).isFile());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutLicenceTheCameraOpensOnlyAfterTheRewardedVideo() {
        // Ads are switched on to load, and the test later expects the watch-video option to be
        // enabled.
        AdsTestSwitch.setAdsLoad(true);
        HostActivity host = Screens.host();
        View screen = addExpense(host);
        // camera() has not run yet, so the tap answers with message_information_15.
        click(screen, R.id.buttonCamera);
        assertEquals(string(R.string.message_information_15), message());
        dialog().dismiss();

        camera();
        click(screen, R.id.buttonCamera);
        // With a camera but no licence, the tap opens the benefits dialog instead of the capture
        // intent.
        assertFalse(dialog().findViewById(R.id.textBenefits) == null);
        View watchVideo = dialog().findViewById(R.id.textWatchVideo);
        assertTrue(watchVideo.isEnabled());
        click(dialog(), R.id.textWatchVideo);
        // Tapping watch video starts no activity by itself.
        assertNull(shadowOf(host).getNextStartedActivity());

        // The camera intent is only the next started activity after the reward has been watched
        // and the looper has idled.
        assertTrue(AdsTestSwitch.watchRewardedAd());
        Screens.idle();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(host).getNextStartedActivity().getAction());
    }
}
