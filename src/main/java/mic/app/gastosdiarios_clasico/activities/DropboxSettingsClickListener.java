/*
 * Routes a button click on ActivityDropboxSettings to its static handlers, passing the activity
 * and the view. ENABLE and DISABLE have named modes. The back handler has no constant and is
 * reached by any other value, such as 2.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.view.View;

/**
 * Referencia: ActivityDropboxSettings.
 */
public final class DropboxSettingsClickListener implements View.OnClickListener {
    public static final int ENABLE = 0;
    public static final int DISABLE = 1;

    public final int mode;
    public final ActivityDropboxSettings settings;

    public DropboxSettingsClickListener(ActivityDropboxSettings settings, int mode) {
        this.mode = mode;
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case ENABLE:
                ActivityDropboxSettings.onEnableClick(settings, view);
                break;
            case DISABLE:
                ActivityDropboxSettings.onDisableClick(settings, view);
                break;
            default:
                ActivityDropboxSettings.onBackClick(settings, view);
                break;
        }
    }
}
