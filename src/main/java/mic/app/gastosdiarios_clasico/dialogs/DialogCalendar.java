/*
 * Shows a month grid of day numbers and lets the user move between months, pick a day, jump to
 * today, then confirm or cancel. Two groups of fields drive it. selectedDay, selectedMonth and
 * selectedYear hold the picked date, and shownMonth and shownYear hold the month on screen. Every
 * change to either group ends in showMonth, which rebuilds the 42 cells and both texts.
 * onCreateView must run before any handler, because it reads the week start, creates the adapter
 * and sets both groups; OK and cancel each pass their text to the listener and then dismiss.
 */
package mic.app.gastosdiarios_clasico.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import listeners.CalendarClickListener;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Month calendar to pick a day. It opens on the given dd/mm/yyyy date (today when the date is not
 * valid), shows the weeks starting on the day set in "week_start_day", and hands the picked day as
 * dd/mm/yyyy on OK, or an empty string on cancel.
 */
public class DialogCalendar extends DialogFragment {

    /**
     * Six rows of seven cells, enough for the widest month: 6 leading blanks plus 31 days is 37.
     */
    private static final int CELLS = 42;

    /**
     * Receives the result on OK or cancel; when it is null, closing only dismisses.
     */
    private OnUpdateDateListener listener;
    private Functions functions;
    private Theme theme;
    /**
     * Starting date as handed to newInstance; it is checked by isValidDate before use.
     */
    private String date = "";

    private TextView textTitle;
    private TextView textMonth;
    private DayAdapter adapter;

    /**
     * The picked date changes only on a day click or on today, not when browsing, so it can lie
     * outside the shown month.
     */
    private int selectedDay;
    private int selectedMonth;      // 1 to 12
    private int selectedYear;
    private int shownMonth;         // 1 to 12
    private int shownYear;

    /**
     * Read from preferences in onCreateView; it shifts the header names, the leading blanks and
     * the Sunday column.
     */
    private boolean isMondayFirst;

    public interface OnUpdateDateListener {
        void onUpdateDate(String date);
    }

    public DialogCalendar() {
        // Required empty public constructor
    }

    /**
     * A null date becomes empty, which fails isValidDate, so the calendar opens on today.
     */
    public static DialogCalendar newInstance(Context context, String date, OnUpdateDateListener listener) {
        DialogCalendar dialog = new DialogCalendar();
        dialog.functions = new Functions(context);
        dialog.date = date == null ? "" : date;
        dialog.listener = listener;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_calendar, container, false);
        Context context = requireContext();
        // Covers a fragment not built through newInstance, where functions was never set.
        if (functions == null) {
            functions = new Functions(context);
        }
        SharedPreferences preferences = functions.getSharedPreferences();
        // Any value other than "monday", including a missing key, gives a Sunday-first week.
        isMondayFirst = preferences.getString("week_start_day", "sunday").equals("monday");

        theme = new Theme(context, view);
        theme.setDialogLinearLayout(R.id.layoutMain);
        textTitle = theme.setTitleDialog(R.id.titleDialog);
        textMonth = theme.setCellSunday(R.id.textMonth);
        theme.setHeaderImageButton(R.id.imagePrevious).setOnClickListener(new CalendarClickListener(this, 0));
        theme.setHeaderImageButton(R.id.imageNext).setOnClickListener(new CalendarClickListener(this, 1));
        theme.setButtonDialog(R.id.buttonToday).setOnClickListener(new CalendarClickListener(this, 2));
        theme.setButtonDialog(R.id.buttonOk).setOnClickListener(new CalendarClickListener(this, 3));
        theme.setButtonDialog(R.id.buttonCancel).setOnClickListener(new CalendarClickListener(this, 4));

        // Week day headers, rotated by one when the week starts on Monday; entry 0 is Sunday.
        String[] weekDays = getResources().getStringArray(R.array.week_days);
        int[] headers = {R.id.h1, R.id.h2, R.id.h3, R.id.h4, R.id.h5, R.id.h6, R.id.h7};
        for (int i = 0; i < headers.length; i++) {
            // With Monday first, column 0 reads weekDays[1] and column 6 wraps to weekDays[0],
            // Sunday; only the first three characters are shown.
            String name = weekDays[(i + (isMondayFirst ? 1 : 0)) % 7];
            theme.setHeaderText(headers[i]).setText(name.substring(0, Math.min(3, name.length())));
        }

        // A bad or empty date falls back to today, and the shown month starts as the selected one.
        String start = isValidDate(date) ? date : functions.getDate();
        selectedDay = functions.getDayInteger(start);
        selectedMonth = functions.getMonthInteger(start);
        selectedYear = functions.getYearInteger(start);
        shownMonth = selectedMonth;
        shownYear = selectedYear;

        GridView gridDays = theme.setGridView(R.id.gridDays);
        adapter = new DayAdapter(context, new ArrayList<>());
        gridDays.setAdapter(adapter);
        gridDays.setOnItemClickListener(this::onDayClick);

        showMonth();
        return view;
    }

    /**
     * A dd/mm/yyyy date of a day that exists.
     */
    private boolean isValidDate(String text) {
        // Rejects anything not shaped dd/mm/yyyy before parsing, such as "1/2/2024"; "31/02/2024"
        // passes the shape check but still fails, because February 2024 has 29 days.
        if (text.length() != 10 || text.charAt(2) != '/' || text.charAt(5) != '/') {
            return false;
        }
        int day = functions.getDayInteger(text);
        int month = functions.getMonthInteger(text);
        int year = functions.getYearInteger(text);
        return year > 0 && month >= 1 && month <= 12 && day >= 1 && day <= getDaysOfMonth(month, year);
    }

    private static int getDaysOfMonth(int month, int year) {
        // clear() drops the current time fields so only the set date counts, and Calendar months
        // are 0-based, hence month - 1; for example, month 2 of 2024 gives 29.
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private String getSelectedDate() {
        // Joins the picked parts with slashes, passing day and month through functions.doubleDigit
        // and writing the year as a plain number; this is the text OK hands back.
        return functions.doubleDigit(selectedDay) + "/" + functions.doubleDigit(selectedMonth) + "/" + selectedYear;
    }

    /**
     * Fills the grid with the shown month: blank cells before the first day, so that it falls in
     * its week day column.
     */
    private void showMonth() {
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.clear();
        calendar.set(shownYear, shownMonth - 1, 1);
        // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday.
        int blanks = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // Monday first moves every count back one, with Sunday wrapping to the end. A Wednesday
        // start (4) gives 3 blanks Sunday-first and (3 + 6) % 7 = 2 Monday-first; a Sunday start
        // gives 0 or 6.
        if (isMondayFirst) {
            blanks = (blanks + 6) % 7;
        }
        int days = getDaysOfMonth(shownMonth, shownYear);

        List<String> cells = new ArrayList<>();
        for (int i = 0; i < CELLS; i++) {
            // Cell i holds day i - blanks + 1; cells before day 1 or past the month's length stay
            // empty strings, which the adapter treats as blank. With 2 blanks, cell 2 is day 1.
            int day = i - blanks + 1;
            cells.add(day >= 1 && day <= days ? String.valueOf(day) : "");
        }
        adapter.clear();
        adapter.addAll(cells);

        String[] months = getResources().getStringArray(R.array.months);
        textMonth.setText(months[shownMonth - 1] + " " + shownYear);
        // The title always shows the picked date, even while another month is on screen.
        textTitle.setText(functions.getCompleteDate(getSelectedDate()));
    }

    /**
     * Empty cells are skipped. A day in the shown month becomes the picked date, and the redraw
     * moves the highlight and the title.
     */
    private void onDayClick(AdapterView<?> parent, View view, int position, long id) {
        String day = adapter.getItem(position);
        if (day != null && !day.isEmpty()) {
            selectedDay = Integer.parseInt(day);
            selectedMonth = shownMonth;
            selectedYear = shownYear;
            showMonth();
        }
    }

    /**
     * Changes only the shown month, never the picked one. With step -1, January becomes December
     * of the year before; with step 1, December becomes January of the next.
     */
    private void moveMonth(int step) {
        shownMonth += step;
        if (shownMonth < 1) {
            shownMonth = 12;
            shownYear--;
        } else if (shownMonth > 12) {
            shownMonth = 1;
            shownYear++;
        }
        showMonth();
    }

    /**
     * Sets both the picked and the shown date to today, so the grid jumps to the current month
     * with today highlighted.
     */
    private void selectToday() {
        String today = functions.getDate();
        selectedDay = functions.getDayInteger(today);
        selectedMonth = functions.getMonthInteger(today);
        selectedYear = functions.getYearInteger(today);
        shownMonth = selectedMonth;
        shownYear = selectedYear;
        showMonth();
    }

    /**
     * The listener hears the result before the dialog is dismissed; an empty result stands for
     * cancel.
     */
    private void finish(String result) {
        if (listener != null) {
            listener.onUpdateDate(result);
        }
        dismiss();
    }

    /**
     * One cell per day; the picked day gets the focused cell, Sundays the Sunday text colour.
     */
    private class DayAdapter extends ArrayAdapter<String> {

        DayAdapter(Context context, List<String> days) {
            super(context, R.layout.cell_calendar_day, days);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
            // Reuses a recycled cell when one is given; the cell layout's root must be a TextView
            // for the cast below.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.cell_calendar_day, parent, false);
            }
            TextView textDay = (TextView) view;
            String day = getItem(position);
            textDay.setText(day);

            // The Sunday column is 0 for a Sunday-first week and 6 for Monday-first, matching the
            // header rotation.
            boolean isSunday = position % 7 == (isMondayFirst ? 6 : 0);
            // A cell is highlighted only when the shown month and year are the picked ones, so day
            // 15 of another month stays plain.
            boolean isSelected = day != null && !day.isEmpty() && shownMonth == selectedMonth
                    && shownYear == selectedYear && Integer.parseInt(day) == selectedDay;
            textDay.setSelected(isSelected);
            textDay.setTextColor(isSunday ? theme.getCellSundayTextColor() : theme.getRowTextColor());
            if (isSelected) {
                textDay.setBackgroundResource(theme.getCellFocusedResource());
            } else if (day == null || day.isEmpty()) {
                // Blank cells drop any background a recycled view still carries.
                textDay.setBackgroundResource(0);
            } else {
                textDay.setBackgroundResource(theme.getCellNormalResource());
            }
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            String day = getItem(position);
            return day != null && !day.isEmpty();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Button handlers, one per listener mode (CalendarClickListener).
    // ---------------------------------------------------------------------------------------------

    public static void handleButtonClick0(DialogCalendar calendar, View v) {
        // The previous-month button steps back one month.
        calendar.moveMonth(-1);
    }

    public static void handleButtonClick1(DialogCalendar calendar, View v) {
        calendar.moveMonth(1);
    }

    public static void handleButtonClick2(DialogCalendar calendar, View v) {
        calendar.selectToday();
    }

    public static void handleButtonClick3(DialogCalendar calendar, View v) {
        // Hands back the picked date, which may lie outside the month on screen.
        calendar.finish(calendar.getSelectedDate());
    }

    public static void handleButtonClick4(DialogCalendar calendar, View v) {
        // Cancel hands back an empty string.
        calendar.finish("");
    }
}
