package mic.app.gastosdiarios_clasico.activities;

import android.view.View;

/**
 * Routes every clickable control on the record editor to its handler by mode. The numbering is
 * arbitrary, so for example mode 4 is handleInfoClickTwo and mode 5 is handleInfoClickOne.
 */
public final class EditRecordsClickListener implements View.OnClickListener {

    // Selects which handler the click is routed to
    public final int mode;
    public final ActivityEditRecords records;

    public EditRecordsClickListener(ActivityEditRecords records, int mode) {
        this.mode = mode;
        this.records = records;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                ActivityEditRecords.handleCalendarClick(records, view);
                break;

            case 1:
                ActivityEditRecords.handleTimeClick(records, view);
                break;

            case 2:
                ActivityEditRecords.handleEditCategoriesClick(records, view);
                break;

            case 3:
                ActivityEditRecords.handleSaveClick(records, view);
                break;

            case 4:
                ActivityEditRecords.handleInfoClickTwo(records, view);
                break;

            case 5:
                ActivityEditRecords.handleInfoClickOne(records, view);
                break;

            case 6:
                ActivityEditRecords.handleInfoClickThree(records, view);
                break;

            case 7:
                ActivityEditRecords.handleCameraClick(records, view);
                break;

            case 8:
                ActivityEditRecords.handleGalleryClick(records, view);
                break;

            case 9:
                ActivityEditRecords.handleCloseClick(records, view);
                break;

            case 10:
                ActivityEditRecords.handleCalculatorClick(records, view);
                break;

            case 11:
                ActivityEditRecords.handleCategoriesClick(records, view);
                break;

            // Mode 12 and any unmatched value both open the accounts handler.
            default:
                ActivityEditRecords.handleAccountsClick(records, view);
                break;
        }
    }
}
