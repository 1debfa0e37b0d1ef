/*
 * Turns a click on the record editor into a call on the ActivityEditRecords instance. Some of that
 * activity's fields (customDialog, capture, spinnerTime) are read at click time, not captured when
 * the listener is built. Each instance serves the one mode fixed at construction.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.view.View;

/**
 * Routes every clickable control on the record editor to its handler by mode. The numbering is
 * arbitrary; modes 4, 5 and 6 all show the transfer message.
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
                records.showDialogCalendar();
                break;

            case 1:
                // The spinner is read when the click happens, so the time dialog gets whatever
                // spinner the activity holds at that moment. A null customDialog at that point
                // throws a NullPointerException.
                records.customDialog.showDialogTime(records.spinnerTime);
                break;

            case 2:
                records.editCategories();
                break;

            case 3:
                records.saveMovement();
                break;

            case 4:
                records.showDialogMessage();
                break;

            case 5:
                records.showDialogMessage();
                break;

            case 6:
                records.showDialogMessage();
                break;

            case 7:
                // The capture field is dereferenced on click, so it must be set on the activity
                // before the photo buttons can be tapped.
                records.capture.takePhotoFromCamera();
                break;

            case 8:
                records.capture.takePhotoFromGallery();
                break;

            case 9:
                records.closeActivity();
                break;

            case 10:
                records.showDialogCalculator();
                break;

            case 11:
                records.showDialogCategories();
                break;

            // Reached by mode 12 and by every unlisted value, negatives included.
            default:
                records.showDialogAccounts();
                break;
        }
    }
}
