/*
 * Routes a click on one of CapturePhotos' image views to the matching handler, so one listener
 * class can serve several views through a numeric selector fixed at construction.
 */
package mic.app.gastosdiarios_clasico.files;

import android.view.View;

public final class CapturePhotosClickListener
        implements View.OnClickListener {
    // Selects which image view click handler is called
    public final int type;
    public final CapturePhotos capturePhotos;

    public CapturePhotosClickListener(CapturePhotos capturePhotos, int type) {
        this.type = type;
        this.capturePhotos = capturePhotos;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Types 0 and 1 pick the first two views. Any other value, including a negative one, falls
        // to the third handler.
        switch (this.type) {
            case 0:
                capturePhotos.onImageView01Click(view);
                break;
            case 1:
                capturePhotos.onImageView02Click(view);
                break;
            default:
                capturePhotos.onImageView03Click(view);
                break;
        }
    }
}
