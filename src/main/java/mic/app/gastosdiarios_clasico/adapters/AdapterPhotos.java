/*
 * Shows the photos of a movement as row_photo rows, each item being a file name resolved against
 * FileManager's pictures folder. getView builds the File and asks MediaStoreManager for a bitmap
 * only when that file exists on disk. A null or empty name, a missing file or a null bitmap all
 * end in the same fallback image. Both managers are created once in the constructor and used for
 * every row.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.files.MediaStoreManager;

/**
 * Adapter of the photos of a movement: each name is a picture in the pictures folder; a picture
 * that is missing or can't be read shows image_not_found.
 */
public class AdapterPhotos extends ArrayAdapter<String> {

    private static final int LAYOUT_RESOURCE = R.layout.row_photo;

    private final Context context;
    /**
     * Created once per adapter, so each bind only resolves a path and loads a bitmap.
     */
    private final FileManager fileManager;
    private final MediaStoreManager mediaStoreManager;

    public AdapterPhotos(Context context, List<String> names) {
        super(context, LAYOUT_RESOURCE, names);
        this.context = context;
        this.fileManager = new FileManager(context);
        this.mediaStoreManager = new MediaStoreManager(context);
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(LAYOUT_RESOURCE, parent, false);
        }
        ImageView imagePhoto = view.findViewById(R.id.imagePhoto);

        // Starting from null lets the blank name, the missing file and a failed load share the
        // single fallback below.
        Bitmap bitmap = null;
        String name = getItem(position);
        if (name != null && !name.isEmpty()) {
            File file = new File(fileManager.getFolderPictures(), name);
            // The bitmap is requested only for a file present on disk, so a missing file never
            // reaches MediaStoreManager.
            if (file.exists()) {
                bitmap = mediaStoreManager.getBitmap(Uri.fromFile(file));
            }
        }
        // One of the two images is set on every bind, which replaces the picture a recycled row
        // was still showing.
        if (bitmap == null) {
            imagePhoto.setImageResource(R.drawable.image_not_found);
        } else {
            imagePhoto.setImageBitmap(bitmap);
        }
        return view;
    }
}
