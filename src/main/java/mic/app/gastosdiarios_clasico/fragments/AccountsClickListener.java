package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;

/**
 * Indexes 0 to 14 map in order from transfer time to transfer target.
 */
public final class AccountsClickListener implements View.OnClickListener {
    public final FragmentAccounts fragment;
    public final int caseIndex;

    public AccountsClickListener(FragmentAccounts fragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Every unmatched index, including 15 and negatives, falls to the transfer date handler,
        // so new actions need explicit cases.
        switch (caseIndex) {
            case 0:
                FragmentAccounts.onTransferTimeClick(fragment, view);
                break;
            case 1:
                FragmentAccounts.onNewAccountClick(fragment, view);
                break;
            case 2:
                FragmentAccounts.onTransferButtonClick(fragment, view);
                break;
            case 3:
                FragmentAccounts.onRatesButtonClick(fragment, view);
                break;
            case 4:
                FragmentAccounts.onBalanceSwitchClick(fragment, view);
                break;
            case 5:
                FragmentAccounts.onIncludeTotalClick(fragment, view);
                break;
            case 6:
                FragmentAccounts.onSignInfoClick(fragment, view);
                break;
            case 7:
                FragmentAccounts.onGalleryClick(fragment, view);
                break;
            case 8:
                FragmentAccounts.onEditTypeClick(fragment, view);
                break;
            case 9:
                FragmentAccounts.onEditCurrencyClick(fragment, view);
                break;
            case 10:
                FragmentAccounts.onEditSaveClick(fragment, view);
                break;
            case 11:
                FragmentAccounts.onEditCancelClick(fragment, view);
                break;
            case 12:
                FragmentAccounts.onCalculatorClick(fragment, view);
                break;
            case 13:
                FragmentAccounts.onTransferSourceClick(fragment, view);
                break;
            case 14:
                FragmentAccounts.onTransferTargetClick(fragment, view);
                break;
            default:
                FragmentAccounts.onTransferDateClick(fragment, view);
                break;
        }
    }
}
