/*
 * Adapts the calculator and calendar dialog callbacks to the record editor. A picked date string
 * goes to handleCalendarResult and a computed result string goes to handleCalculatorResult, both
 * unchanged. Because it implements both interfaces, one instance can be registered with both
 * dialogs.
 */
package mic.app.gastosdiarios_clasico.activities;

import mic.app.gastosdiarios_clasico.dialogs.DialogCalculator;
import mic.app.gastosdiarios_clasico.dialogs.DialogCalendar;

public final class EditRecordsUpdateListener implements DialogCalculator.OnUpdateResultListener, DialogCalendar.OnUpdateDateListener {

    public final ActivityEditRecords records;

    public EditRecordsUpdateListener(ActivityEditRecords records) {
        this.records = records;
    }

    @Override
    public void onUpdateDate(String dateText) {
        records.handleCalendarResult(dateText);
    }

    @Override
    public void onUpdateResult(String result) {
        records.handleCalculatorResult(result);
    }
}
