package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;

/**
 * One listener for the home screen actions, indexed 0 to 15 in the order of the cases below.
 */
public final class HomeClickListener implements View.OnClickListener {
    public final FragmentHome fragment;
    public final int caseIndex;

    public HomeClickListener(FragmentHome fragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Every index not matched, including 16 and any negative, shows the accounts dialog.
        // Reordering cases changes which button does what, because callers pass bare integers.
        switch (caseIndex) {
            case 0:
                FragmentHome.openAddIncome(fragment, view);
                break;
            case 1:
                FragmentHome.openAddExpenses(fragment, view);
                break;
            case 2:
                FragmentHome.openMovementList(fragment, view);
                break;
            case 3:
                FragmentHome.openAgenda(fragment, view);
                break;
            case 4:
                FragmentHome.openReportByDate(fragment, view);
                break;
            case 5:
                FragmentHome.openReportByCategory(fragment, view);
                break;
            case 6:
                FragmentHome.openSettings(fragment, view);
                break;
            case 7:
                FragmentHome.openAccounts(fragment, view);
                break;
            case 8:
                FragmentHome.openProLicense(fragment, view);
                break;
            case 9:
                FragmentHome.openLicenseRegister(fragment, view);
                break;
            case 10:
                FragmentHome.openFrequentRecords(fragment, view);
                break;
            case 11:
                FragmentHome.openBudgets(fragment, view);
                break;
            case 12:
                FragmentHome.showChangeModeDialog(fragment, view);
                break;
            case 13:
                FragmentHome.openIconStore(fragment, view);
                break;
            case 14:
                FragmentHome.openHelp(fragment, view);
                break;
            case 15:
                FragmentHome.showExitDialog(fragment, view);
                break;
            default:
                FragmentHome.showAccountsDialog(fragment, view);
                break;
        }
    }
}
