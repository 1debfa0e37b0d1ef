/*
 * Dispatches taps on home-screen controls to FragmentHome. Most indices call displayFragment with
 * a number that differs from the index itself. The switch is therefore the only place that records
 * which control opens which screen number.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;

public final class HomeClickListener implements View.OnClickListener {
    public final FragmentHome fragment;
    public final int caseIndex;

    public HomeClickListener(FragmentHome fragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                fragment.displayFragment(1);
                break;
            case 1:
                fragment.displayFragment(2);
                break;
            case 2:
                fragment.displayFragment(3);
                break;
            // The mapping is not in order: index 3 opens screen 6 while 4 and 5 open 4 and 5.
            // Indices 6, 7, 10 and 11 open 10, 8, 9 and 7.
            case 3:
                fragment.displayFragment(6);
                break;
            case 4:
                fragment.displayFragment(4);
                break;
            case 5:
                fragment.displayFragment(5);
                break;
            case 6:
                fragment.displayFragment(10);
                break;
            case 7:
                fragment.displayFragment(8);
                break;
            case 8:
                // Indices 8, 9 and 12 to 15 call dedicated handlers instead of displayFragment.
                fragment.onProLicenseClick();
                break;
            case 9:
                fragment.onLicenseRegisterClick();
                break;
            case 10:
                fragment.displayFragment(9);
                break;
            case 11:
                fragment.displayFragment(7);
                break;
            case 12:
                fragment.onChangeModeClick();
                break;
            case 13:
                fragment.startActivityIconStore();
                break;
            case 14:
                // customDialog is read from the fragment at click time and must be set before this
                // control can be tapped.
                fragment.customDialog.showDialogAbout();
                break;
            case 15:
                fragment.showDialogExit();
                break;
            // Index 16 and any unlisted value show the accounts dialog.
            default:
                fragment.showDialogAccounts();
                break;
        }
    }
}
