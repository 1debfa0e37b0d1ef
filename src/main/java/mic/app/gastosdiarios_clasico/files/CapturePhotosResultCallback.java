/*
 * Adapts one ActivityResultCallback class to five CapturePhotos result handlers, chosen by the
 * type given at construction. The raw result object is cast to the type that handler expects, so
 * the selector must match the kind of launcher the callback is registered with.
 */
package mic.app.gastosdiarios_clasico.files;

import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class CapturePhotosResultCallback implements ActivityResultCallback {
    // Selects which result handler of CapturePhotos is called
    public final int type;
    public final CapturePhotos capturePhotos;

    public CapturePhotosResultCallback(CapturePhotos capturePhotos, int type) {
        this.type = type;
        this.capturePhotos = capturePhotos;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object activityResult) {
        // A mismatched type fails with a ClassCastException when the result arrives. Types 0 and 2
        // expect a Boolean permission grant, types 1 and 3 an ActivityResult, and any other value
        // a Uri.
        switch (this.type) {
            case 0:
                this.capturePhotos.onCameraPermissionResult((Boolean) activityResult);
                break;
            case 1:
                this.capturePhotos.onCameraResult((ActivityResult) activityResult);
                break;
            case 2:
                this.capturePhotos.onGalleryPermissionResult((Boolean) activityResult);
                break;
            case 3:
                this.capturePhotos.onGalleryResult((ActivityResult) activityResult);
                break;
            default:
                this.capturePhotos.onPickedUri((Uri) activityResult);
                break;
        }
    }
}
