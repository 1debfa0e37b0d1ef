/*
 * Manages up to three photos attached to an entry. It takes them from the camera, the gallery or
 * the system photo picker, keeps them in the temporary folder, shows them as three thumbnails and
 * in a zoomable dialog, and moves them into the pictures folder when saveTempPhotos runs.
 * takePhotoFromCamera and takePhotoFromGallery check the hardware, the license and the count
 * before checking permissions. Results come back through the registered launchers, or through the
 * host activity using the REQUEST_* codes, and each one appends a ModelPhoto to photos before
 * loadPhotos redraws. setPhotoViews must run before loadPhotos or clearPhotos, because the views
 * stay null until then.
 */
package mic.app.gastosdiarios_clasico.files;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityLicensePurchase;
import mic.app.gastosdiarios_clasico.ads.RewardedManager;
import mic.app.gastosdiarios_clasico.models.ModelPhoto;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class CapturePhotos {

    /**
     * The camera and gallery codes serve two purposes. The activity path passes them to
     * startActivityForResult, and handleRequest uses them to decide which flow to resume after a
     * rewarded ad.
     */
    public static final int REQUEST_CAMERA = 1001;
    public static final int REQUEST_GALLERY = 1002;
    /**
     * Passed to Activity.requestPermissions on the activity path, so the grant result arrives in
     * the host activity's onRequestPermissionsResult rather than here.
     */
    public static final int REQUEST_PERMISSION_CAMERA = 1003;
    public static final int REQUEST_PERMISSION_GALLERY = 1004;
    /**
     * Only read by handleRequest; the picker itself always goes through the requestPhotoPicker
     * launcher.
     */
    public static final int REQUEST_PHOTO_PICKER = 1005;
    private static final String TAG = "CAPTURE_PHOTOS";
    private final Activity activity;
    private final Context context;
    private final CustomDialog customDialog;
    private final FileManager fileManager;
    private final Functions functions;
    private final MediaStoreManager mediaStoreManager;
    private final PurchaseManager purchaseManager;
    /**
     * Set by dispatchIntentCamera before the camera app starts, then read and reset to null by
     * savePhotoFromCamera once the picture has been taken.
     */
    private File fileFromCamera;
    private Fragment fragment;
    private ImageView imageView01;
    private ImageView imageView02;
    private ImageView imageView03;
    private LinearLayout layoutPhotos;
    /**
     * Index into the rotation list built by showDialogPhoto, kept in the range 0 to 3 and reset to
     * 0 each time that dialog opens.
     */
    private int rotate = 0;
    /**
     * Ordered to match imageView01..03. The take methods refuse to add a fourth photo, but
     * setPhotos can replace the list with one of any size.
     */
    private List<ModelPhoto> photos = new ArrayList<>();
    private ActivityResultLauncher<String> requestPermissionCamera;
    private ActivityResultLauncher<Intent> requestPhotoFromCamera;
    private ActivityResultLauncher<String> requestPermissionGallery;
    private ActivityResultLauncher<Intent> requestPhotoFromGallery;
    private ActivityResultLauncher<PickVisualMediaRequest> requestPhotoPicker;

    /**
     * Registers every result launcher at construction. AndroidX requires registerForActivityResult
     * to be called before the caller reaches the STARTED state, so this object must be created
     * early, for example in onCreate.
     */
    public CapturePhotos(Context context, AppCompatActivity activity) {
        this.activity = activity;
        this.context = context;
        customDialog = new CustomDialog(context);
        fileManager = new FileManager(context);
        functions = new Functions(context);
        mediaStoreManager = new MediaStoreManager(context);
        purchaseManager = new PurchaseManager(context);
        setActivityResultHandlers(activity);
    }

    /**
     * The context must be the hosting Activity, or the cast throws ClassCastException. A non-null
     * fragment is what switches the permission and intent paths to the registered launchers.
     */
    public CapturePhotos(Context context, Fragment fragment) {
        this.activity = (Activity) context;
        this.context = context;
        customDialog = new CustomDialog(context);
        fileManager = new FileManager(context);
        functions = new Functions(context);
        this.fragment = fragment;
        mediaStoreManager = new MediaStoreManager(context);
        purchaseManager = new PurchaseManager(context);
        setActivityResultHandlers(fragment);
    }

    /**
     * A resource id of 0 removes the current drawable, and the scale type is reset because showing
     * a photo may have left a different one.
     */
    private void clear(List<ImageView> imageViews) {
        for (ImageView iv : imageViews) {
            iv.setImageResource(0);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Copy path used below API 29. The temporary source is deleted only after a successful copy,
     * and the method then returns the result of registering the new file with the media store. A
     * failed copy shows a toast, keeps the source and returns false.
     */
    private boolean copyToPicturesFolder(File fileFrom, File fileTo) {
        boolean copy = mediaStoreManager.copyFile(fileFrom, fileTo);
        if (copy) {
            fileFrom.delete();
            return mediaStoreManager.insert(fileTo);
        } else {
            String msg = context.getString(R.string.message_drive_09)
                    + "\n" + fileFrom.getAbsolutePath();
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            Log.e(TAG, "Can't copy file: " + fileFrom.getAbsolutePath());
        }
        return false;
    }

    @SuppressLint("SimpleDateFormat")
    private String createTimeStamp() {
        DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date();
        String format = df.format(date);
        return format + ".jpg";
    }

    /**
     * Removes the entry at that index even when it has no name or its temporary file is missing,
     * so later photos move down one position. Any copy already in the pictures folder is left in
     * place.
     */
    private void deleteTempImage(int number) {
        ModelPhoto modelPhoto = photos.get(number);
        if (modelPhoto.getName() != null) {
            File file = getTempJPG(modelPhoto.getName());
            if (file.exists()) {
                file.delete();
            }
        }
        photos.remove(number);
    }

    private File getTempJPG(String fileName) {
        File folderTemporary = fileManager.getFolderTemporary();
        return new File(folderTemporary, fileName);
    }

    /**
     * Called by the rewarded-ad callback. When the reward was earned, the original request resumes
     * at its permission step, skipping the license check; otherwise an information dialog is shown
     * and nothing is launched.
     */
    private void handleRequest(int requestCode, boolean result) {
        if (result) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    verifyCameraPermissions();
                    break;
                case REQUEST_GALLERY:
                    verifyGalleryPermissions();
                    break;
                case REQUEST_PHOTO_PICKER:
                    showPhotoPicker();
                    break;
            }
        } else {
            customDialog.showDialog(R.string.rewarded_not_seen_2, "", R.layout.dialog_information);
        }
    }

    @SuppressLint("InlinedApi")
    private boolean hasCamera() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    private boolean hasPermission(String permission) {
        int res = ContextCompat.checkSelfPermission(activity, permission);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reached only through the fragment launcher, which asks for CAMERA alone.
     */
    void onCameraPermissionResult(Boolean granted) {
        if (granted) {
            dispatchIntentCamera();
        } else {
            customDialog.showDialogPermission(REQUEST_CAMERA);
        }
    }

    /**
     * With EXTRA_OUTPUT set, the camera app writes straight into fileFromCamera, so the result
     * Intent is not needed here.
     */
    void onCameraResult(ActivityResult activityResult) {
        int resultCode = activityResult.getResultCode();
        if (resultCode == Activity.RESULT_OK) {
            savePhotoFromCamera();
        } else {
            String error = "result.getResultCode(): " + activityResult.getResultCode();
            showToast(error);
        }
    }

    void onGalleryPermissionResult(Boolean granted) {
        if (granted) {
            dispatchIntentGallery();
        } else {
            customDialog.showDialogPermission(REQUEST_GALLERY);
        }
    }

    /**
     * ACTION_PICK returns the chosen image's content URI in the result Intent. A cancelled pick or
     * missing data is ignored without any message.
     */
    void onGalleryResult(ActivityResult activityResult) {
        int resultCode = activityResult.getResultCode();
        Intent data = activityResult.getData();
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            savePhotoFromGallery(uri);
        }
    }

    /**
     * The picker delivers null when the user backs out without choosing an image.
     */
    void onPickedUri(Uri uri) {
        if (uri != null) {
            Log.i(TAG, "Selected URI: " + uri);
            savePhotoFromGallery(uri);
        } else {
            Log.i(TAG, "User not selected any file.");
        }
    }

    /**
     * The three thumbnails map to positions 0, 1 and 2; showDialogPhoto ignores a position that
     * has no photo.
     */
    void onImageView01Click(View view) {
        showDialogPhoto(0);
    }

    void onImageView02Click(View view) {
        showDialogPhoto(1);
    }

    void onImageView03Click(View view) {
        showDialogPhoto(2);
    }

    private void onUpgradeClick(Dialog dialog, View view) {
        dialog.dismiss();
        Intent intent = new Intent(context, ActivityLicensePurchase.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    /**
     * Cycles the index 0,1,2,3,0 and applies the absolute angle from the list. For example, with
     * the list [0, 90, 180, -90] and rotate at 3, the next click wraps to index 0 and resets the
     * view to 0 degrees.
     */
    public void onRotateClick(PhotoView view, List<Integer> list, View view1) {
        if (rotate >= 3) {
            rotate = 0;
        } else {
            rotate++;
        }
        Log.i(TAG, "rotate: " + rotate);
        view.setRotationTo(list.get(rotate));
    }

    /**
     * The thumbnails are redrawn before the dialog closes, so the remaining photos move into the
     * earlier image views.
     */
    public void onDeleteClick(int position, Dialog dialog, View view) {
        deleteTempImage(position);
        loadPhotos();
        dialog.dismiss();
    }

    /**
     * Gallery photos are decoded from their content URI. Camera photos are looked up by name: the
     * temporary copy is used while unsaved, and the pictures-folder copy after saveTempPhotos. The
     * "image not found" placeholder is shown whenever decoding fails or no file exists.
     */
    private void load(ModelPhoto modelPhoto, ImageView view) {
        Bitmap bitmap = null;
        if (modelPhoto.isFromGallery()) {
            Uri uri = modelPhoto.getUri();
            if (uri != null) {
                Log.i(TAG, "uri: " + uri);
                bitmap = mediaStoreManager.getBitmap(uri);
            }
        } else {
            String name = modelPhoto.getName();
            if (name != null) {
                // Look in the temporary folder first, then in the pictures folder.
                File tempFile = getTempJPG(name);
                File picFile = new File(fileManager.getFolderPictures(), name);
                if (tempFile.exists()) {
                    Uri fromFile = Uri.fromFile(tempFile);
                    bitmap = mediaStoreManager.getBitmap(fromFile);
                    Log.i(TAG, "path: " + tempFile.getPath());
                } else if (picFile.exists()) {
                    Uri fromFile = Uri.fromFile(picFile);
                    bitmap = mediaStoreManager.getBitmap(fromFile);
                    Log.i(TAG, "path: " + picFile.getPath());
                } else {
                    Log.i(TAG, "Not found: " + tempFile.getPath());
                    Log.i(TAG, "Not found: " + picFile.getPath());
                }
            }
        }
        if (bitmap == null) {
            view.setImageResource(R.drawable.image_not_found);
        } else {
            view.setImageBitmap(bitmap);
        }
    }

    /**
     * The fragment launcher requests only CAMERA. The activity path requests CAMERA and
     * WRITE_EXTERNAL_STORAGE together, matching what verifyCameraPermissions checks.
     */
    private void requestCameraPermissions() {
        if (activity != null) {
            String cameraPermission = Manifest.permission.CAMERA;
            String writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            String[] permissions = new String[]{cameraPermission, writePermission};
            if (fragment != null) {
                requestPermissionCamera.launch(cameraPermission);
            } else {
                activity.requestPermissions(permissions, REQUEST_PERMISSION_CAMERA);
            }
        }
    }

    /**
     * Fragment hosts get the answer in onGalleryPermissionResult; activity hosts get it through
     * REQUEST_PERMISSION_GALLERY.
     */
    private void requestGalleryPermission() {
        String readPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (fragment != null) {
            requestPermissionGallery.launch(readPermission);
        } else {
            activity.requestPermissions(new String[]{readPermission}, REQUEST_PERMISSION_GALLERY);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private boolean saveOnPicturesFolder(File fileFrom, String fileName) {
        Log.i(TAG, "saveOnPicturesFolder()");
        boolean saved = false;
        if (fileFrom.exists()) {
            // Create new file on folder: pictures!
            String folderPath = fileManager.getPathFolderPictures() + "/";
            Log.i(TAG, "try to insert: " + folderPath + fileName);
            saved = mediaStoreManager.insert(fileFrom, folderPath, fileName);
            if (saved) {
                fileFrom.delete();
            } else {
                String msg = context.getString(R.string.message_attention_21);
                msg += "\n" + folderPath + fileName;
                showToast(msg);
            }
        } else {
            String msg = context.getString(R.string.message_attention_13);
            msg += "\n" + fileFrom.getAbsolutePath();
            showToast(msg);
        }
        return saved;
    }

    /**
     * The caller must implement ActivityResultCaller, as AppCompatActivity and Fragment both do,
     * or the cast throws. Each launcher is paired with the handler that receives its result.
     */
    private void setActivityResultHandlers(Object caller) {
        ActivityResultCaller call = (ActivityResultCaller) caller;
        requestPermissionCamera = call.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this::onCameraPermissionResult
        );
        requestPhotoFromCamera = call.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onCameraResult
        );
        requestPermissionGallery = call.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this::onGalleryPermissionResult
        );
        requestPhotoFromGallery = call.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onGalleryResult
        );
        requestPhotoPicker = call.registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                this::onPickedUri
        );
    }

    /**
     * The dialog offers two routes: the benefits text opens the purchase screen, and the video
     * text shows a rewarded ad. The video text starts disabled with a progress message and is
     * handed to requestRewardedAd together with the benefits text colour. The reward callback
     * carries requestCode into handleRequest, so the action that was blocked is the one resumed.
     */
    private void showDialogLicenseRequired(int requestCode) {
        View.OnClickListener listener;
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_license_require, false);
        customDialog.setTextDialog(R.id.textMessage1);
        customDialog.setTextDialog(R.id.textMessage2);
        TextView textBenefits = dialog.findViewById(R.id.textBenefits);
        TextView textVideo = dialog.findViewById(R.id.textWatchVideo);
        textVideo.setText(R.string.message_progress_07);
        textVideo.setEnabled(false);
        listener = view -> onUpgradeClick(dialog, view);
        textBenefits.setOnClickListener(listener);
        RewardedManager rewardedManager = new RewardedManager(context, isRewarded -> handleRequest(requestCode, isRewarded));
        rewardedManager.requestRewardedAd(R.string.id_admob_rewarded_take_photo, textVideo, textBenefits.getCurrentTextColor());
        // The dialog is dismissed before the ad is shown, so the ad is not displayed over it.
        listener = view -> {
            dialog.dismiss();
            rewardedManager.showRewardedAd();
        };
        textVideo.setOnClickListener(listener);
        View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        listener = view -> dialog.dismiss();
        buttonClose.setOnClickListener(listener);
    }

    /**
     * Restricts the system picker to images; the selection arrives in onPickedUri.
     */
    private void showPhotoPicker() {
        PickVisualMediaRequest build = new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build();
        requestPhotoPicker.launch(build);
    }

    private void showToast(String msgError) {
        Toast.makeText(context, msgError, Toast.LENGTH_LONG).show();
        Log.e(TAG, "error: " + msgError);
    }

    /**
     * Both permissions must be granted; if either one is missing, the request path runs.
     */
    private void verifyCameraPermissions() {
        if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            dispatchIntentCamera();
        else
            requestCameraPermissions();
    }

    private void verifyGalleryPermissions() {
        // From API 34 on, the system photo picker is used and no storage permission is requested;
        // the license (or the rewarded ad) was checked before this is reached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            showPhotoPicker();
        } else {
            // Below API 34, gallery access needs READ_EXTERNAL_STORAGE before the pick intent is
            // sent.
            String readPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
            if (hasPermission(readPermission)) {
                dispatchIntentGallery();
            } else {
                requestGalleryPermission();
            }
        }
    }

    /**
     * Drops every photo from the list without deleting any files, then hides the thumbnail row.
     */
    public void clearPhotos() {
        photos.clear();
        layoutPhotos.setVisibility(View.GONE);
        List<ImageView> imageViews = Arrays.asList(imageView01, imageView02, imageView03);
        clear(imageViews);
    }

    /**
     * Requires an app that can handle ACTION_IMAGE_CAPTURE; otherwise only a toast is shown.
     */
    public void dispatchIntentCamera() {
        Log.i(TAG, "dispatchIntentCamera()");
        if (activity != null) {
            // Reset the VM policy so file URIs can be handed to other apps.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intentTakePhoto.resolveActivity(context.getPackageManager()) != null) {
                String jpegName = createTimeStamp();
                File folderTemporary = fileManager.getFolderTemporary();
                // Remembered so onCameraResult can find the image without reading the result
                // Intent.
                fileFromCamera = new File(folderTemporary, jpegName);

                // FileProvider.getUriForFile throws IllegalArgumentException unless this authority
                // is declared and its paths cover the temporary folder.
                String authority = "mic.app.gastosdiarios_clasico.provider";
                Uri uriForFile = FileProvider.getUriForFile(context, authority, fileFromCamera);
                Log.i(TAG, "Uri: " + uriForFile);
                intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
                // On the activity path, the result is delivered to the host activity's
                // onActivityResult under REQUEST_CAMERA.
                if (fragment != null) {
                    requestPhotoFromCamera.launch(intentTakePhoto);
                } else {
                    activity.startActivityForResult(intentTakePhoto, REQUEST_CAMERA);
                }
            } else {
                String error = "intentTakePhoto.resolveActivity(context.getPackageManager()) == null";
                showToast(error);
            }
        } else {
            String error = "activity is null";
            showToast(error);
        }
    }

    /**
     * The fragment path launches the plain pick intent, while the activity path wraps it in a
     * chooser titled with the choose_option string.
     */
    public void dispatchIntentGallery() {
        Log.i(TAG, "dispatchIntentGallery()");
        if (activity != null) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            String title = context.getString(R.string.choose_option);
            if (fragment != null) {
                requestPhotoFromGallery.launch(intentGallery);
            } else {
                Intent intent = Intent.createChooser(intentGallery, title);
                activity.startActivityForResult(intent, REQUEST_GALLERY);
            }
        }
    }

    /**
     * Names are joined in list order, so their positions match the thumbnails.
     */
    public String getPhotoNames() {
        Log.i(TAG, "getPhotoNames()");
        ArrayList<String> names = new ArrayList<>();
        for (ModelPhoto modelPhoto : photos) {
            names.add(modelPhoto.getName());
        }
        return functions.listToString(names);
    }

    /**
     * Every view is first hidden and cleared, then one view per photo is filled and shown. For
     * example, with two photos, views 0 and 1 become visible, view 2 stays hidden, and the row is
     * shown because the list is not empty.
     */
    public void loadPhotos() {
        Log.i(TAG, "loadPhotos()");
        List<ImageView> imageViews = Arrays.asList(imageView01, imageView02, imageView03);
        clear(imageViews);
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setVisibility(View.GONE);
            if (photos.size() >= i + 1) {
                ModelPhoto modelPhoto = photos.get(i);
                ImageView imageView = imageViews.get(i);
                load(modelPhoto, imageView);
                imageViews.get(i).setVisibility(View.VISIBLE);
            }
        }
        if (photos.isEmpty()) {
            layoutPhotos.setVisibility(View.GONE);
        } else {
            layoutPhotos.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If fileFromCamera is null, Uri.fromFile throws NullPointerException, which the catch turns
     * into a toast. The image stays in the temporary folder under its timestamp name until
     * saveTempPhotos moves it.
     */
    public void savePhotoFromCamera() {
        Log.i(TAG, "attendImageFromCamera()");
        try {
            Uri uri = Uri.fromFile(fileFromCamera);
            ModelPhoto modelPhoto = new ModelPhoto(fileFromCamera.getName(), uri);
            photos.add(modelPhoto);
            fileFromCamera = null;
            loadPhotos();
        } catch (RuntimeException e) {
            String message = "attendImageFromCamera() " + e.getMessage();
            showToast(message);
        }
    }

    /**
     * Copies the chosen image into the temporary folder under a fresh timestamp name and records
     * that name together with the original URI. If getPath returns null, new File throws and the
     * catch shows a toast. A failed copy or a missing source only shows a toast, and the entry is
     * still added.
     */
    public void savePhotoFromGallery(Uri uri) {
        Log.i(TAG, "savePhotoFromGallery()");
        try {
            String path = mediaStoreManager.getPath(uri);
            String name = createTimeStamp();
            File tempFile = getTempJPG(name);
            File fromFile = new File(path);
            if (fromFile.exists()) {
                Log.i(TAG, "file found: " + fromFile.getName());
                boolean copy = mediaStoreManager.copyFile(fromFile, tempFile);
                if (copy) {
                    Log.i(TAG, "file copied successfully: " + tempFile.getName());
                } else {
                    String msg = context.getString(R.string.message_attention_21);
                    msg += "\n" + tempFile;
                    showToast(msg);
                }
            } else {
                String msg = context.getString(R.string.message_attention_13);
                msg += "\n" + fromFile.getName();
                showToast(msg);
            }
            ModelPhoto modelPhoto = new ModelPhoto(name, uri);
            photos.add(modelPhoto);
        } catch (RuntimeException e) {
            String error = "savePhotoFromGallery() " + e.getMessage();
            showToast(error);
        }
        // Runs after the catch as well, so the thumbnails are redrawn even when adding failed.
        loadPhotos();
    }

    /**
     * Called when the entry is saved. A photo whose name already exists in the pictures folder is
     * skipped. Otherwise its temporary file is moved there: through the media store on API 29 and
     * up, or by a file copy below that. Failures are only logged, and the loop moves on to the
     * next photo.
     */
    public void saveTempPhotos() {
        Log.i(TAG, "saveTempPhotos()");
        for (ModelPhoto modelPhoto : photos) {
            String name = modelPhoto.getName();
            File from = new File(fileManager.getFolderPictures(), name);
            if (!from.exists()) {
                // In this block, fileTo is the temporary copy being read and from is the
                // pictures-folder target.
                File fileTo = getTempJPG(name);
                boolean copy;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    copy = saveOnPicturesFolder(fileTo, name);
                } else {
                    copy = copyToPicturesFolder(fileTo, from);
                }
                if (copy) {
                    Log.i(TAG, "file saved successfully: " + name + "!");
                } else {
                    Log.i(TAG, "file could not be saved: " + name + "!");
                }
            } else {
                Log.i(TAG, "file: " + name + " already exist in app folder, is not necessary to copy!");
            }
        }
    }

    /**
     * The layout must contain these four ids; each thumbnail opens the dialog for its fixed
     * position.
     */
    public void setPhotoViews(View view) {
        // Capture photos.
        imageView01 = view.findViewById(R.id.imageView01);
        imageView02 = view.findViewById(R.id.imageView02);
        imageView03 = view.findViewById(R.id.imageView03);
        layoutPhotos = view.findViewById(R.id.layoutPhotos);
        imageView01.setOnClickListener(this::onImageView01Click);
        imageView02.setOnClickListener(this::onImageView02Click);
        imageView03.setOnClickListener(this::onImageView03Click);
    }

    /**
     * Keeps the caller's list rather than a copy, so later additions and deletions change that
     * same list.
     */
    public void setPhotos(List<ModelPhoto> photos) {
        this.photos = photos;
    }

    public void showDialogPhoto(int position) {
        // Out-of-range positions return quietly, which covers clicks on empty thumbnails.
        if (position < 0 || position >= photos.size()) return;
        ModelPhoto modelPhoto = photos.get(position);
        String name = modelPhoto.getName();
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_view_photo, true);
        customDialog.setTextDialog(R.id.textFileName).setText(name);

        Window window = dialog.getWindow();
        Objects.requireNonNull(window);
        View viewRoot = window.getDecorView().findViewById(android.R.id.content);
        Theme theme = new Theme(context, viewRoot);
        ImageButton imageRotate = dialog.findViewById(R.id.imageRotate);
        // Tints the rotate icon to the theme's text colour so it matches the dialog.
        theme.changeDrawableColor(imageRotate, theme.getTextColor());

        Integer[] rotates = new Integer[]{0, 90, 180, -90};
        List<Integer> rotateList = new ArrayList<>(Arrays.asList(rotates));
        PhotoView photoView = dialog.findViewById(R.id.photoView);
        View buttonDelete = customDialog.setButtonDialog(R.id.buttonDelete);
        View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        // Each opening starts unrotated, matching the 0-degree first entry of rotateList.
        rotate = 0;
        imageRotate.setOnClickListener(view -> onRotateClick(photoView, rotateList, view));
        // Loads the bitmap only once the PhotoView is about to draw, then removes the listener so
        // it runs a single time. Returning false cancels that one frame, which is redrawn with the
        // loaded image.
        photoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver obs = photoView.getViewTreeObserver();
                if (obs.isAlive()) {
                    obs.removeOnPreDrawListener(this);
                }
                load(photos.get(position), photoView);
                return false;
            }
        });

        buttonDelete.setOnClickListener(view -> onDeleteClick(position, dialog, view));
        buttonClose.setOnClickListener(view -> dialog.dismiss());

    }

    /**
     * Checks run in a fixed order: camera hardware, license, the three-photo limit, then
     * permissions. The first check that fails shows its dialog and stops the flow.
     */
    public void takePhotoFromCamera() {
        Log.i(TAG, "takePhotoFromCamera()");
        if (!hasCamera()) {
            int message = R.string.message_information_15;
            customDialog.showDialog(message, "", R.layout.dialog_information);
            return;
        }

        if (!purchaseManager.isLicensed()) {
            showDialogLicenseRequired(REQUEST_CAMERA);
            return;
        }

        if (photos.size() >= 3) {
            int message = R.string.message_information_16;
            customDialog.showDialog(message, "", R.layout.dialog_information);
            return;
        }

        verifyCameraPermissions();
    }

    /**
     * Same order as the camera flow, except that there is no hardware check;
     * verifyGalleryPermissions then picks the API 34 photo picker or the permission-based intent.
     */
    public void takePhotoFromGallery() {
        Log.i(TAG, "takePhotoFromGallery()");
        if (!purchaseManager.isLicensed()) {
            showDialogLicenseRequired(REQUEST_GALLERY);
            return;
        }

        if (photos.size() >= 3) {
            int message = R.string.message_information_16;
            customDialog.showDialog(message, "", R.layout.dialog_information);
            return;
        }

        verifyGalleryPermissions();
    }
}
