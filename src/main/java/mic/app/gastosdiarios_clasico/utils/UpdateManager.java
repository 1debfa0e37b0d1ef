/*
 * Checks Google Play for a newer version of the app and runs a flexible in-app update. On
 * construction it requests update info, starts a background download when an update is available,
 * and registers a listener for install state changes. When the download finishes, whether in this
 * session or an earlier one, a dialog asks the user to install, and its button calls
 * completeUpdate. The listener is removed once the state reaches INSTALLED, and registerListener
 * and unregisterListener are public so callers can also manage it.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentSender;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import mic.app.gastosdiarios_clasico.R;

public class UpdateManager {

    private static final String TAG = "UPDATE_MANAGER";

    private final Context context;
    private final Activity activity;
    private final AppUpdateManager appUpdateManager;
    private final InstallStateUpdatedListener installStateUpdateListener;

    public UpdateManager(Context context) {
        this.context = context;
        // The context must be an Activity, since the update flow is launched from it; otherwise
        // the cast throws.
        activity = (Activity) context;
        appUpdateManager = AppUpdateManagerFactory.create(context);
        // The info arrives asynchronously, and only success is handled, so a failed request starts
        // no update and logs nothing.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::handleUpdateInfo);

        // Follows the download started by startFlow and asks for installation once the package has
        // been downloaded.
        installStateUpdateListener = state -> {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                Log.i(TAG, "state: DOWNLOADED");
                showDialogCompleteUpdate(appUpdateManager);
            } else if (state.installStatus() == InstallStatus.INSTALLED) {
                Log.i(TAG, "state: INSTALLED");
                unregisterListener();
            } else {
                Log.i(TAG, "other state: " + state.installStatus());
            }
        };

        registerListener();
    }

    /**
     * Request code passed to startUpdateFlowForResult, under which the flow's result comes back to
     * the activity.
     */
    public static final int REQUEST_CODE_UPDATE = 1501;

    /**
     * Starts the flow only when an update is available, not yet downloaded and allowed as
     * flexible. An update already downloaded goes straight to the install dialog, and an available
     * update that does not allow flexible mode is logged as no update.
     */
    private void handleUpdateInfo(AppUpdateInfo appUpdateInfo) {
        // https://developer.android.com/guide/playcore/in-app-updates.html
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.installStatus() != InstallStatus.DOWNLOADED
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            // Request the update.
            Log.i(TAG, "Update available.");
            startFlow(appUpdateInfo);

        } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            // After the update is downloaded, show a notification
            // and request user confirmation to restart the app.
            showDialogCompleteUpdate(this.appUpdateManager);

        } else {
            Log.i(TAG, "No update available.");
        }
    }

    /**
     * Dialog to complete update.
     */
    private void showDialogCompleteUpdate(AppUpdateManager appUpdateManager) {
        // Create a new dialog
        CustomDialog customDialog = new CustomDialog(context);
        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_install_update, true);

        customDialog.setTextDialog(R.id.textLine1);

        // Button
        Button buttonInstall = dialog.findViewById(R.id.buttonInstall);
        buttonInstall.setOnClickListener(view -> completeUpdateFromDialog(appUpdateManager, dialog, view));
    }

    /**
     * completeUpdate asks Play to install the downloaded update, which restarts the app; the
     * dialog is dismissed afterwards.
     */
    private static void completeUpdateFromDialog(AppUpdateManager appUpdateManager, Dialog dialog, View view) {
        appUpdateManager.completeUpdate();
        dialog.dismiss();
    }

    private void startFlow(AppUpdateInfo appUpdateInfo) {
        try {
            // https://developer.android.com/guide/playcore/in-app-updates.html#in-app-flow
            // FLEXIBLE - An update flow where the user can continue using the app while the update downloads in the background.
            // The user is prompted to accept the download up front, and they see a progress indicator in the notification shade.
            // Use REQUEST_CODE_UPDATE to identify your callback when you launch the former flow.
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.FLEXIBLE,
                    activity,
                    REQUEST_CODE_UPDATE
            );
        } catch (IntentSender.SendIntentException e) {
            // If the flow cannot be launched, the error is only logged and no update starts.
            Log.e(TAG, "startFlow: ", e);
        }
    }

    public void registerListener() {
        appUpdateManager.registerListener(installStateUpdateListener);
    }

    public void unregisterListener() {
        appUpdateManager.unregisterListener(installStateUpdateListener);
    }

}
