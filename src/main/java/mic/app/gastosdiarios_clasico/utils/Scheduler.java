/*
 * Writes due movements for recurring operations stored in table_automatics into table_movements
 * and works out their next occurrence dates. execute() catches up one day at a time, from the date
 * saved under last_schedule_date through today, and calls runAll for each day; runAll writes at
 * most one occurrence per enabled operation and moves its next_date and counter forward. runOne
 * instead replays a single operation from its initial date. Dates move between methods as
 * dd/MM/yyyy strings and are compared as yyyyMMdd integers built by strDateToInt. The
 * per-operation fields are shared scratch state, so readOperation must fill them before
 * meetConditions or writeRecord reads them, and each cursor row is finished before the next one is
 * read.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import java.util.Calendar;

import mic.app.gastosdiarios_clasico.files.Database;

public class Scheduler {

    private static final String TAG = "SCHEDULE_RECORDS";
    private final Database database;
    private final Functions functions;
    private final SharedPreferences preferences;
    /**
     * Today as a yyyyMMdd integer, computed once in the constructor, so every due-date comparison
     * uses the day the Scheduler was created, even if it is used after midnight.
     */
    private final int intToday;
    /**
     * The current row's initial_date and next_date as yyyyMMdd integers; runOne also overwrites
     * intNextDate as it steps forward.
     */
    private int intInitial, intNextDate;
    /**
     * Copies of the current table_automatics row made by readOperation; fieldCounter is loaded
     * apart from them (from the counter column in runAll, reset to 0 in runOne) and is raised by
     * writeRecord.
     */
    private int fieldId, fieldRepeat, fieldPeriod, fieldEach, fieldCounter;
    private String fieldNextDate, fieldCode;
    private boolean fieldForever;

    /**
     * Stored values of the period column, which pick the branch taken in getNextDate.
     */
    private static final int PERIOD_DAILY = 0;
    private static final int PERIOD_WEEKLY = 1;
    private static final int PERIOD_FORTNIGHTLY = 2;
    private static final int PERIOD_MONTHLY = 3;
    private static final int PERIOD_BIMONTHLY = 4;
    private static final int PERIOD_QUARTERLY = 5;
    private static final int PERIOD_BIANNUAL = 6;
    private static final int PERIOD_ANNUALLY = 7;

    /**
     * A repeat value of 0 marks an operation with no limit on repetitions.
     */
    private static final int REPEAT_FOREVER = 0;

    public Scheduler(Context context) {
        database = new Database(context);
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();

        String today = functions.getDate();
        intToday = strDateToInt(today);
    }

    /**
     * Walks one calendar day at a time from the saved date through today, running every operation
     * for each day, then saves the day after the last one processed; a saved date three days back
     * gives four runAll passes, three past days plus today.
     */
    public void execute() {
        // Auto-add past operations that have not yet been added (since the last time the app was executed)
        String last = preferences.getString("last_schedule_date", functions.getDate());
        Log.d(TAG, "Scheduler().execute() => last :" + last);
        // A saved date later than today means today's pass already ran; calendar then stays at the
        // saved date and is stored back unchanged.
        int intLastDate = strDateToInt(last);
        Calendar calendar = stringToCalendar(last);

        // Before execute, check if App had already executed this function today
        if (intLastDate > intToday) {
            Log.i(TAG, "App had already executed this function today, it's not necessary to update!");
        } else {
            // The do-while ensures that the loop body always executes at least once
            do {
                // Each runAll queries the table again, so an operation moved forward on one day is
                // seen with its new next_date on the following day.
                runAll(calendar);
                calendar.add(Calendar.DATE, 1);

            } while (calendarToInt(calendar) <= intToday);
        }

        // Saves the day after the last processed one, so the next call processes again only
        // after midnight.
        last = calendarToString(calendar);
        preferences.edit().putString("last_schedule_date", last).apply();
    }

    /// Advances the date by the repetition period until it is after today.
    /// Returns the resulting date
    public String getFinalDate(String date, int period, int each) {
        // A date already after today is returned as it is; otherwise it is stepped one period at a
        // time, so a daily period starting two days ago yields tomorrow.
        String finalDate = date;

        if (strDateToInt(finalDate) <= intToday) {
            do {
                finalDate = getNextDate(finalDate, period, each);

            } while (strDateToInt(finalDate) <= intToday);
        }

        return finalDate;
    }


    // Counts how many times the operation would be written up to today
    public int getMatches(String initialDate, int period, int each, int repeat) {
        // Counts the start date plus each later step that still falls on or before today, stopping
        // early at repeat when repeat is positive; a daily period starting two days ago gives 3
        // with repeat 0 and 2 with repeat 2, and a start after today gives 0.
        String nextDate = initialDate;

        int count = 0;

        if (strDateToInt(nextDate) <= intToday) {
            do {
                count++;
                nextDate = getNextDate(nextDate, period, each);

                boolean repeatForever = repeat <= REPEAT_FOREVER;
                if (!repeatForever && count >= repeat) {
                    break;
                }

            } while (strDateToInt(nextDate) <= intToday);
        }

        return count;
    }

    // Re-runs a single automatic operation from its initial date
    public void runOne(String code) {
        Log.i(TAG, "runOne()");

        // Only enabled rows with exactly this code are read; if none match, nothing is written or
        // updated.
        String selection = "enabled='1' AND code='" + code + "'";
        String order = "_id";

        Cursor cursor = database.getCursorWhere("table_automatics", "*", selection, order);

        if (cursor.moveToFirst()) {
            // Read the selected operation to be run
            readOperation(cursor);

            // The replay starts from initial_date rather than next_date, and the counter restarts
            // at 0, so the [n/m] labels and the repetition cap are recounted; dates that already
            // have a movement are skipped by writeRecord and do not raise the counter.
            String startDate = database.getString(cursor, "initial_date");
            fieldCounter = 0;

            // If the operation starts after today, nothing is written, and the update below still
            // stores initial_date as the next date with counter 0.
            if (intInitial <= intToday) {
                do {
                    writeRecord(cursor, startDate);
                    startDate = getNextDate(startDate, fieldPeriod, fieldEach);
                    intNextDate = strDateToInt(startDate);

                    // if it is equal or maximum repeat allowed, exit to avoid never ending operation
                    boolean repeatForever = fieldForever;
                    // The cap is checked after stepping forward, so when the loop stops, startDate
                    // already holds the date that follows the last one written.
                    if (!repeatForever && (fieldCounter >= fieldRepeat)) {
                        Log.i(TAG, "The maximum number of repetitions was reached.");
                        break;
                    }

                } while (intNextDate <= intToday);
            }
            // Saves the first unwritten date and the number of movements written during this
            // replay.
            database.updateOperation(fieldId, startDate, fieldCounter);
        }
        cursor.close();
    }

    /**
     * For one processed day, writes at most one occurrence per enabled operation, dated with the
     * stored next_date rather than the processed day, then moves next_date forward one period and
     * saves the counter. Several overdue occurrences are only caught up across the successive days
     * of execute's loop.
     */
    private void runAll(Calendar calendar) {
        Log.i(TAG, "runAll() - " + calendarToString(calendar));

        String selection = "enabled='1'";
        String order = "_id";

        Cursor cursor = database.getCursorWhere("table_automatics", "*", selection, order);

        if (cursor.moveToFirst()) {
            do {
                readOperation(cursor);
                // readOperation does not load the counter, so it is read here before
                // meetConditions compares it with repeat.
                fieldCounter = database.getInteger(cursor, "counter");

                if (meetConditions(calendarToInt(calendar))) {
                    writeRecord(cursor, fieldNextDate);
                    String nextDate = getNextDate(fieldNextDate, fieldPeriod, fieldEach);
                    database.updateOperation(fieldId, nextDate, fieldCounter);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * An operation is due when the processed day is on or after both initial_date and next_date,
     * and it is either unlimited or has written fewer than repeat movements; repeat 12 with
     * counter 12 returns false.
     */
    private boolean meetConditions(int intCurrentDate) {

        if (intCurrentDate >= intInitial) {
            if (intCurrentDate >= intNextDate) {
                printLog(intCurrentDate, intNextDate);

                if (fieldForever) {
                    Log.i(TAG, "Operation will repeat forever");
                    return true;

                } else if (fieldCounter < fieldRepeat) {
                    Log.i(TAG, "The operation counter is below the maximum number of repetitions");
                    return true;

                } else {
                    Log.i(TAG, "The counter of the operation has exceeded the maximum number of repetitions");
                }
            }
        }
        return false;
    }

    /**
     * fieldForever is true only when repeat is exactly 0.
     */
    private void readOperation(Cursor cursor) {
        fieldId = database.getInteger(cursor, "_id");
        fieldCode = database.getString(cursor, "code");
        fieldNextDate = database.getString(cursor, "next_date");
        fieldPeriod = database.getInteger(cursor, "period");
        fieldRepeat = database.getInteger(cursor, "repeat");
        fieldEach = database.getInteger(cursor, "each");

        fieldForever = fieldRepeat == REPEAT_FOREVER;

        String sInitialDate = database.getString(cursor, "initial_date");
        intInitial = strDateToInt(sInitialDate);
        intNextDate = strDateToInt(fieldNextDate);
    }

    /**
     * Inserts one movement for the given date unless a movement with the same code and date
     * already exists, so running a day again or replaying through runOne does not duplicate rows.
     */
    private void writeRecord(Cursor cursor, String nextDate) {
        // Verify if record was already written, to avoid duplication.
        // Verify is made using the method exist()
        if (!exist(fieldCode, nextDate)) {
            String account = database.getString(cursor, "account");
            String category = database.getString(cursor, "category");
            String amount = String.valueOf(database.getDouble(cursor, "amount"));
            String sign = database.getString(cursor, "sign");
            String detail = database.getString(cursor, "detail");

            // The counter rises only when a row is actually inserted. Limited operations get an
            // [n/m] suffix: detail Rent on the third of 12 becomes Rent [3/12], and an empty
            // detail becomes just [3/12].
            fieldCounter++;
            if (!fieldForever) {
                if (!detail.isEmpty()) {
                    detail += " ";
                }
                detail += "[" + fieldCounter + "/" + fieldRepeat + "]";
            }

            // Call write operation (from scheduler)
            database.writeMovementFromScheduler(0, account, category, amount, sign, detail, nextDate, functions.getTime(), fieldCode);

            Log.i(TAG, "writeRecord() => " + category + " " + sign + amount + ", nextDate: " + nextDate + ", counter: " + fieldCounter);
        }
    }

    /**
     * Parses dd/MM/yyyy, using the current date when the string is empty, and moves forward one
     * period; for the weekly and month-based periods, each is the target weekday or day of month.
     * A period outside 0 to 7 returns startDate unchanged.
     */
    private String getNextDate(String startDate, int period, int each) {
        // Get Calendar instance of Initial date to be used in adding days.
        Calendar calendar = Calendar.getInstance();
        if (!startDate.isEmpty()) {
            int day = functions.strToInt(startDate.substring(0, 2));
            int month = functions.strToInt(startDate.substring(3, 5)) - 1;
            int year = functions.strToInt(startDate.substring(6, 10));
            calendar.set(year, month, day);
        }

        // Add to Initial date the period (switch structure defined by periods types).
        switch (period) {
            // Daily, fortnightly and annual steps ignore each: daily adds 1 day and fortnightly
            // adds a fixed 15 days.
            case PERIOD_DAILY:
                startDate = addDays(calendar, 1);
                break;
            case PERIOD_WEEKLY:
                startDate = addWeek(calendar, each);
                break;
            case PERIOD_FORTNIGHTLY:
                startDate = addDays(calendar, 15);
                break;
            case PERIOD_MONTHLY:
                startDate = addMonth(calendar, each, 1);
                break;
            case PERIOD_BIMONTHLY:
                startDate = addMonth(calendar, each, 2);
                break;
            case PERIOD_QUARTERLY:
                startDate = addMonth(calendar, each, 3);
                break;
            case PERIOD_BIANNUAL:
                startDate = addMonth(calendar, each, 6);
                break;
            case PERIOD_ANNUALLY:
                startDate = addYear(calendar);
                break;
        }
        return startDate;
    }

    /**
     * Builds yyyyMMdd by joining the year with the zero-padded month and day, so later dates give
     * larger integers: day 5 of month 3 in year Y gives Y*10000 + 305. An empty string gives
     * today's value.
     */
    private int strDateToInt(String stringDate) {
        // Get Calendar instance of Initial date
        Calendar calendar = Calendar.getInstance();
        if (!stringDate.isEmpty()) {
            int day = functions.strToInt(stringDate.substring(0, 2));
            int month = functions.strToInt(stringDate.substring(3, 5)) - 1;
            int year = functions.strToInt(stringDate.substring(6, 10));
            calendar.set(year, month, day);
        }
        String yyyymmdd = calendar.get(Calendar.YEAR)
                + functions.doubleDigit(calendar.get(Calendar.MONTH) + 1)
                + functions.doubleDigit(calendar.get(Calendar.DATE));

        return functions.strToInt(yyyymmdd);
    }

    /**
     * Renumbers Calendar's weekday constants, which start on Sunday, into a Monday-first scale
     * from 1 to 7 so weekdays can be subtracted within one week; unknown input gives 0.
     */
    private int getDayFromCalendar(int dayOfWeek) {
        int i;
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                i = 1;
                break;
            case Calendar.TUESDAY:
                i = 2;
                break;
            case Calendar.WEDNESDAY:
                i = 3;
                break;
            case Calendar.THURSDAY:
                i = 4;
                break;
            case Calendar.FRIDAY:
                i = 5;
                break;
            case Calendar.SATURDAY:
                i = 6;
                break;
            case Calendar.SUNDAY:
                i = 7;
                break;
            default:
                i = 0;
                break;
        }
        return i;
    }

    /**
     * Moves forward to the next occurrence of weekday day, a Calendar.DAY_OF_WEEK value, always 1
     * to 7 days ahead: the same weekday adds 7, Friday to Monday adds 7 - 5 + 1 = 3, and Monday to
     * Friday adds 5 - 1 = 4.
     */
    private String addWeek(Calendar calendar, int day) {
        int today = calendar.get(Calendar.DAY_OF_WEEK);
        if (day == today) {
            calendar.add(Calendar.DATE, 7);
        } else {
            int cDay = getDayFromCalendar(today);
            int fDay = getDayFromCalendar(day);
            // It jumps another week
            if (fDay < cDay) {
                calendar.add(Calendar.DATE, 7 - cDay + fDay);
            } else {
                calendar.add(Calendar.DATE, (fDay - cDay));
            }
        }
        return calendarToString(calendar);
    }

    private String addDays(Calendar calendar, int days) {
        calendar.add(Calendar.DATE, days);
        return calendarToString(calendar);
    }

    /**
     * Moves to day-of-month day, either later in the current month when that day is still ahead or
     * in the month that is months months on. The same day adds the months directly; from day 10
     * with day 25 it adds 15 days; from day 20 with day 5 it adds the months and then goes back 15
     * days.
     */
    private String addMonth(Calendar calendar, int day, int months) {
        int today = calendar.get(Calendar.DATE);
        if (day == today) {
            calendar.add(Calendar.MONTH, months);
        } else {
            // Handles a date that was clamped to a month end: from day 30 of a 30-day month with
            // day 31, a following 31-day month lands on 31, and a shorter month lands on its last
            // day.
            if (day > today && today == calendar.getActualMaximum(Calendar.DATE)) {
                // The date was clamped to the end of a shorter month, so move to the next period
                calendar.add(Calendar.MONTH, months);
                calendar.set(Calendar.DATE, Math.min(day, calendar.getActualMaximum(Calendar.DATE)));
            } else if (day > today) {
                calendar.add(Calendar.DATE, (day - today));
            } else {
                // It jumps another month(s)
                calendar.add(Calendar.MONTH, months);
                calendar.add(Calendar.DATE, ((today - day) * -1));
            }
        }
        return calendarToString(calendar);
    }

    private String addYear(Calendar calendar) {
        calendar.add(Calendar.YEAR, 1);
        return calendarToString(calendar);
    }

    /**
     * Produces the dd/MM/yyyy layout that the parsers read by fixed character positions.
     */
    private String calendarToString(Calendar cal) {
        int day = cal.get(Calendar.DATE);
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);

        String sDay = functions.doubleDigit(day);
        String sMonth = functions.doubleDigit(month);
        String sYear = String.valueOf(year);

        return sDay + "/" + sMonth + "/" + sYear;
    }

    // Convert a string date to Calendar (e.g. the lastDate saved on preferences)
    private Calendar stringToCalendar(String sDate) {
        // Unlike the other parsers this one has no empty-string check, so sDate must be a full
        // dd/MM/yyyy value.
        int day = functions.strToInt(sDate.substring(0, 2));
        int month = functions.strToInt(sDate.substring(3, 5)) - 1;
        int year = functions.strToInt(sDate.substring(6, 10));

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, day);

        return cal;
    }

    private int calendarToInt(Calendar calendar) {
        String date = calendarToString(calendar);
        return strDateToInt(date);
    }

    // Verify if record exists (e.g. when an operation is re-run, we must avoid
    // duplicated records) Called from writeRecord() method.
    private boolean exist(String fieldCode, String nextDate) {
        // Matches the operation's code and the exact date string, so stored movement dates must
        // use the same dd/MM/yyyy layout.
        String selection = "code='" + fieldCode + "' AND date='" + nextDate + "'";
        Cursor cursor = database.getCursorWhere("table_movements", "*", selection, "");
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    private void printLog(int intCurrentDate, int intNextDate) {
        String relation;
        if (intCurrentDate == intNextDate) {
            relation = "==";
        } else if (intCurrentDate > intNextDate) {
            relation = ">";
        } else {
            relation = "<";
        }
        String log = "intCurrentDate: " + intCurrentDate + " " + relation + " intNextDate: " + intNextDate;

        Log.i(TAG, log);
    }

}
