/*
 * Routes a click to a handler in one of several activities, chosen by the integer mode fixed at
 * construction. The activity is stored as a plain Activity and cast inside onClick, so each mode
 * must be paired with the matching activity type. A mismatch throws ClassCastException only when
 * the view is clicked.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;
import android.view.View;

/**
 * Referencia: Varias activities; mode elige el destino.
 */
public final class ActivityClickListener implements View.OnClickListener {
    public static final int KEY_BOARD_ON = 0;
    public static final int BACK = 1;
    public static final int APP_HELP = 3;
    public static final int TOOLBAR_INFO = 4;
    public static final int SHOW_PREV_PHOTO = 5;
    public static final int GET_REMOTE_APP_DATA = 6;
    public static final int DIALOG_ADVANCE = 7;

    public final int mode;
    public final Activity activity;

    public ActivityClickListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Mode 2 has no named constant and reaches ActivityDevelopment. DIALOG_ADVANCE (7) has no
        // case of its own, so it and any unlisted value fall to the default and advance the
        // ActivityWelcome pager.
        switch (mode) {
            case KEY_BOARD_ON:
                ActivityCurrencyFormat.onKeyboardClick((ActivityCurrencyFormat) activity, view);
                break;
            case BACK:
                ActivityDatabase.onBackClick((ActivityDatabase) activity, view);
                break;
            case 2:
                ActivityDevelopment.onBackClick((ActivityDevelopment) activity, view);
                break;
            case APP_HELP:
                ((ActivityHelp) activity).closeActivity();
                break;
            case TOOLBAR_INFO:
                ((ActivityMain) activity).restoreFragmentHome();
                break;
            case SHOW_PREV_PHOTO:
                ActivityShowPhotos.onCloseClick((ActivityShowPhotos) activity, view);
                break;
            case GET_REMOTE_APP_DATA:
                ((ActivityStore) activity).handleBackClick(view);
                break;
            default:
                ActivityWelcome.advancePage((ActivityWelcome) activity, view);
                break;
        }
    }
}
