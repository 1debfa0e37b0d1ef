/*
 * Routes a click to one of five DialogCalendar handlers, chosen by a mode number fixed when the
 * listener is built, and passes the dialog and the clicked view.
 */
package listeners;

import android.view.View;

import mic.app.gastosdiarios_clasico.dialogs.DialogCalendar;

public final class CalendarClickListener implements View.OnClickListener {
    public final int mode;

    public final DialogCalendar calendar;

    public CalendarClickListener(DialogCalendar dialogCalendar, int mode) {
        this.mode = mode;
        this.calendar = dialogCalendar;
    }

    @Override
    public final void onClick(View view) {
        // Modes 0 to 3 map to the handler with the same number; mode 4 and any other value, such
        // as -1, fall to handleButtonClick4.
        switch (this.mode) {
            case 0:
                DialogCalendar.handleButtonClick0(this.calendar, view);
                return;
            case 1:
                DialogCalendar.handleButtonClick1(this.calendar, view);
                return;
            case 2:
                DialogCalendar.handleButtonClick2(this.calendar, view);
                return;
            case 3:
                DialogCalendar.handleButtonClick3(this.calendar, view);
                return;
            default:
                DialogCalendar.handleButtonClick4(this.calendar, view);
                return;
        }
    }
}
