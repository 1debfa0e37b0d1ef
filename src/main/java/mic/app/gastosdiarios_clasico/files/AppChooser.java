/*
 * Opens the system chooser with an email-type send intent that carries one file as an attachment.
 * The file is exposed through FileProvider as a content URI. Every app the chooser can resolve is
 * granted read and write access to that URI before the chooser starts.
 */
package mic.app.gastosdiarios_clasico.files;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

import mic.app.gastosdiarios_clasico.R;

public class AppChooser {

    private final static String TAG = "APP_CHOOSER";
    private final Context context;

    public AppChooser(Context context){
        this.context = context;
    }

    public void open(String destinations, File file){
        // The authority must match a provider declared in the manifest, and the file must lie
        // under a path that provider exposes; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri attachmentUri = FileProvider.getUriForFile(context, "mic.app.gastosdiarios_clasico.provider", file);
        String NAME_APP = context.getString(R.string.app_name);
        String subject = NAME_APP + " -> " + file.getName();
        String text = "";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // EXTRA_EMAIL expects an array, so the single recipient string is wrapped.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {destinations});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        intent.setType("message/rfc822");
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.choose_option));
        // Grants go to each package that can handle the chooser, because a content URI cannot be
        // opened by another app without an explicit grant.
        for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY))
        {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, attachmentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "error: " + ex.getMessage());
        }
    }
}
