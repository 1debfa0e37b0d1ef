package mic.app.gastosdiarios_clasico.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterSimpleText;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelImageText;
import mic.app.gastosdiarios_clasico.models.ModelSimpleText;

public class Functions {

     /*--------------------------------------------------------------------------------------------------------------------------
                                                        GLOBAL VARIABLES
      --------------------------------------------------------------------------------------------------------------------------*/

    // TAG_ global variable,
    private static final String TAG = "FUNCTIONS";

    // Global selection types,
    private static final int SELECTION_ONE_ACCOUNT = 1;// One account,
    private static final int SELECTION_MULTIPLE = 2; // Multiple accounts,
    private static final int SELECTION_ALL_ACCOUNTS = 3;// All accounts,

    // Gravity, to show the correct icon,
    private static final int GRAVITY_LEFT = 0;// Currency symbol on the left side,
    private static final int GRAVITY_RIGHT = 1;// Currency symbol on the right side,

    // Global variables,
    private final SharedPreferences preferences;// shared preferences variable,
    private final Context context;// local context, app main context,


     /*--------------------------------------------------------------------------------------------------------------------------
                                                        PRIVATE METHODS
      --------------------------------------------------------------------------------------------------------------------------*/

    @NonNull
    private Calendar getCalendarInstance() {

        // The US locale is used for every calendar here, so first-day-of-week and week numbering
        // follow US rules unless they are set explicitly.
        return Calendar.getInstance(Locale.US);
    }

    /**
     * Get a list to ignore texts and names.
     * @return list of strings,
     * */
    private List<String> getListExceptions() {

        // Init list,
        List<String> exceptions = new ArrayList<>();
        exceptions.add(context.getString(R.string.text_empty));
        exceptions.add(context.getString(R.string.language));
        exceptions.add(context.getString(R.string.date_picker_text));
        exceptions.add(context.getString(R.string.time_picker_text));
        exceptions.add(context.getString(R.string.edit_amount));
        exceptions.add(context.getString(R.string.support_email));
        exceptions.add(context.getString(R.string.website));
        exceptions.add(context.getString(R.string.number));
        exceptions.add(context.getString(R.string.contact_translation_01));
        exceptions.add(context.getString(R.string.contact_translation_02));
        exceptions.add(context.getString(R.string.contact_translation_03));
        exceptions.add(context.getString(R.string.contact_translation_04));
        exceptions.add(context.getString(R.string.contact_translation_05));
        exceptions.add(context.getString(R.string.contact_translation_06));
        exceptions.add(context.getString(R.string.contact_translation_07));
        exceptions.add(context.getString(R.string.contact_translation_08));
        exceptions.add(context.getString(R.string.contact_translation_09));
        exceptions.add(context.getString(R.string.contact_translation_10));

        // Returns,
        return exceptions;
    }

    /**
     * Get a list of the months short names.
     * @return returns a list with the months short names,
     * */
    private List<String> getListMonthsShortNames() {

        // Local variables,
        String language = context.getString(R.string.language);
        List<String> listMonths = getListFromResource(R.array.months);

        // For,
        for (int i = 0; i < listMonths.size(); i++) {

            // Global variable,
            String month = listMonths.get(i);
            String monthSwitch = (month.length() >= 3) ? month.substring(0, 3) : month;

            // Switch by language,
            if (language.equals("french")) {
                if (month.equals("Juin")) {
                    listMonths.set(i, "Juin");
                }
                if (month.equals("Juillet")) {
                    listMonths.set(i, "Juil");
                }
            } else {
                listMonths.set(i, monthSwitch);
            }
        }

        // Returns,
        return listMonths;
    }

    /**
     * Generates a pseudo-random number to end the unique ID of the records.
     * The generated value ranges from 0 to 99.
     * @return  Return the generated integer number.
     */
    private int getRandomCode2() {

        // Generates a pseudo-random number that will end the identifier of the record.
        Random rand = new Random();

        // Returns,
        return rand.nextInt(100);
    }

    /**
     * Generates a pseudo-random four digit number.
     * The generated value ranges from 1000 to 9999.
     * @return  Return the generated integer number.
     */
    private int getRandomCode4() {

        // Generates a pseudo-random number,
        Random rand = new Random();

        // Returns,
        return rand.nextInt(9000) + 1000;
    }

    /**
     * Get pro version due to the last version of the specific pro license.
     * @param lastVersion   information to compare with license version,
     * @return  validate pro version,
     * */
    private boolean licenseVersion(@NonNull String lastVersion) {

        // Global variable,
        boolean validPackage;
        PackageInfo pinfo = null;

        // Get package info,
        try {

            // Try get pro package,
            pinfo = context.getPackageManager().getPackageInfo("mic.app.gastosdiarios_licencia", 0);
            // Any versionName other than lastVersion counts as not valid. A missing package is
            // handled below as false.
            validPackage = pinfo.versionName.equals(lastVersion);

        } catch (PackageManager.NameNotFoundException e) {

            // Launch string error,
            Log.i(TAG, "Error: " + e.getMessage());
            validPackage = false;
        }

        // Returns,
        return validPackage;
    }


     /*--------------------------------------------------------------------------------------------------------------------------
                                                        PUBLIC METHODS
      --------------------------------------------------------------------------------------------------------------------------*/

    /**
     * Constructor, to link context an preferences,
     * @param context, local context, app main context,
     * */
    public Functions(@NonNull Context context) {

        // Link context,
        this.context = context;

        // Init shared preferences,
        preferences = getSharedPreferences();
    }

    /**
     * Create a key.
     * @return  generate a pseudo-random code, 15 characters,
     * */
    public String createCode() {

        // Local variables,
        Random RANDOM = new SecureRandom();
        // There are 62 symbols and 15 characters, drawn with SecureRandom. Characters can repeat.
        String KEY_VALUES = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        int KEY_LENGUAGE = 15;

        // Builder process,
        StringBuilder builder = new StringBuilder(KEY_LENGUAGE);
        for (int i = 0; i < KEY_LENGUAGE; i++) {
            // The index is always inside the alphabet because nextInt is bounded by its length.
            builder.append(KEY_VALUES.charAt(RANDOM.nextInt(KEY_VALUES.length())));
        }

        // Returns,
        return builder.toString();
    }

    /**
     * Create and set the list to choose one or several elements.
     * @param dialog    dialog contain its own listview,
     * @param selection indicate selcetion,
     * @param list      list of data,
     * @return  list to show elements,
     * */
    public ListView createListToChoose(@NonNull Dialog dialog,
                                       @NonNull String selection,
                                       @NonNull List<String> list) {

        // Local variables,
        List<ModelSimpleText> data = new ArrayList<>();

        // For configurate select element,
        for (String item : list) {

            // Control data,
            if (selection.equals(item)) {
                data.add(new ModelSimpleText(item, true));
            } else {
                data.add(new ModelSimpleText(item, false));
            }

        }

        // Get selection index,
        Window window = dialog.getWindow();
        // This is -1 when the selection is not in the list.
        int selectionIndex = list.indexOf(selection);

        // Get root view,
        Objects.requireNonNull(window);
        // requireNonNull throws right away if the dialog has no window yet.
        View rootView = window.getDecorView().findViewById(android.R.id.content);

        // Theme,
        Theme theme = new Theme(context, rootView);

        // Set list view,
        ListView listView = theme.setListView(R.id.listView);

        // Final configurations,
        listView.setAdapter(new AdapterSimpleText(dialog.getContext(), data));
        listView.setSelection(selectionIndex);

        // Returns,
        return listView;
    }

    /**
     * Convert single number to double string, saves a simple value to that double value.
     * @param value value raw,
     * @return  double digit,
     * */
    public String doubleDigit(int value) {

        // Local variables,
        String[] doubleDigits = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09"};
        String doubleDigit = String.valueOf(value);

        // Control value,
        if ((value >= 0) && (value <= 9)) {
            doubleDigit = doubleDigits[value];
        }

        // Returns,
        return doubleDigit;
    }

    /**
     * Search the package to the pro license, this to find out if the user has already installed it on his device.
     * @return true, if user has package license.
     * */
    @SuppressLint("QueryPermissionsNeeded")
    public boolean existPackageLicence() {

        // Get list application,
        List<ApplicationInfo> listPackages =
                context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

        // For with valid package,
        for (ApplicationInfo packageInfo : listPackages) {
            if (packageInfo.packageName.equals("mic.app.gastosdiarios_licencia")) return true;
        }

        // Returns,
        return false;
    }

    /**
     * Provides the animation delay time.
     */
    public int getAnimationDelay() {

        return context.getResources().getInteger(R.integer.animation_delete_delay);
    }

    /**
     * Get the application's name and version.
     * @return returns a stringcontaining the name and version,
     * */
    public String getAppNameAndVersion() {

        // Local variable,
        String version;
        String nameApp = context.getString(R.string.app_folder_old);
        PackageInfo pinfo = null;

        // Get package info,
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "Error: " + e.getMessage());
            version = "?";
        }

        // Returns,
        return nameApp + " " + version;
    }

    /**
     * Get the application package version.
     * @return returns a string containing the version,
     * */
    public String getAppVersion() {

        // Local variables,
        String version;
        PackageInfo pInfo;

        // Trt to read the package version,
        try {

            // Package information,
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {

            // Error,
            Log.i(TAG, "Error: " + e.getMessage());
            version = "?";
        }

        // Returns,
        return version;
    }

    /**
     * Get biweek integer from a string date.
     * @param date  date selected, month, 16,
     * @return  biweek integer,
     * */
    public int getBiweekInteger(@NonNull String date) {

        // Local variables,
        int BIWEEK;

        // Get day integer,
        int day = getDayInteger(date);
        int month = getMonthInteger(date);

        // Control,
        if ((day > 0) && (month > 0)) {

            // Basic,
            BIWEEK = (day > 15) ? 2 : 1;

            // Configure index,
            BIWEEK = ((month - 1) * 2) + BIWEEK;
        } else {
            // The range is 1 to 24. A day or month that does not parse to a positive number gives
            // 0.
            BIWEEK = 0;
        }

        // Returns,
        return BIWEEK;
    }

    /**
     * Get the list of the biweek.
     * @param year  specific year,
     * @return  list containing al biweek,
     * */
    public List<String> getBiweekList(int year) {

        // Local variable,
        String[] months = context.getResources().getStringArray(R.array.months);
        List<String> biweek = new ArrayList<>();

        // Local variables,
        Calendar calendarSelect = getCalendarInstance();

        // Get list biweek,
        for (int index = 0; index < months.length; index++) {

            // Configuration,
            calendarSelect.set(year, index, 1);
            // The month's real last day is used in the label. February in a leap year shows
            // "(16-29)".
            int lastDay = calendarSelect.getActualMaximum(Calendar.DAY_OF_MONTH);

            // Saves data to a list,
            biweek.add(months[index] + " (1-15)");
            // There are two entries per month in month order. Entry i matches getBiweekInteger
            // value i+1.
            biweek.add(months[index] + " (16-" + lastDay + ")");
        }

        // return,
        return biweek;
    }

    /**
     * Convert date to a complete visible format.
     * @param date  date to process,
     * @return  format 2 decembre 2021,
     * */
    public String getCompleteDate(String date) {

        // Local variables,
        String CURRENT_DATE_FORMAT =
                preferences.getString("date_format", "dd/mm/yyyy");
        int day = getDayInteger(date);
        int year = getYearInteger(date);
        String month = getMonthName(date);
        String initDate = day + " " + month + " " + year;

        // Control date format and convert to a visible string format,
        if (CURRENT_DATE_FORMAT.equals("dd/mm/yyyy")) {

            // Concatenate string,
            initDate = day + " " + month + " " + year;

        } else if (CURRENT_DATE_FORMAT.equals("mm/dd/yyyy")) {

            // Concatenate string,
            initDate = month + " " + day + ", " + " " + year;

        } else if (CURRENT_DATE_FORMAT.equals("yyyy/mm/dd")) {

            // Concatenate string,
            initDate = year + " " + month + " " + day;
        }

        // Return,
        return initDate;
    }

    /**
     * Get actual date dd/mm/yyyy.
     * @return  actual date,
     * */
    public String getDate() {

        // Local varibale,
        Calendar calendar = getCalendarInstance();

        // Return,
        return doubleDigit(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + doubleDigit(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
    }

    /**
     * Obtain numerical index, to identify and order dates and times.
     * @param date      date dd/mm/yyyy,
     * @param time      time (hh: mm am), convert to 24 hours,
     * @return          date and time converted to a numeric string,
     * */
    public String getDateIdx(String date, String time) {

        // Date values,
        int day = getDayInteger(date);
        int month = getMonthInteger(date);
        int year = getYearInteger(date);

        // Get actual date,
        Calendar calendar = getCalendarInstance();

        // Local variables,
        String timeIdx;
        // The time must be "hh:mm" followed by " am"/" pm" or ":ss". Positions 0-1, 3-4 and 6-7
        // are read directly, so a shorter string throws.
        int intHour = strToInt(time.substring(0, 2));
        int intMinute = strToInt(time.substring(3, 5));
        int intSecond;

        // Convert to valid hour to 24 int,
        if ((time.contains("am")) || (time.contains("pm"))) {

            // Second,
            intSecond = calendar.get(Calendar.SECOND);

            // Local variables,
            String stringAmPm = time.substring(6, 8);

            // Swtich for read am and pm,
            if ((stringAmPm.equals("am")) && (intHour == 12)) {
                intHour = 0;
            } else if ((stringAmPm.equals("pm")) && (intHour != 12)) {
                intHour = intHour + 12;
            }

        } else {
            // Second,,
            intSecond = strToInt(time.substring(6, 8));
        }

        // Get the date and time as an index,
        timeIdx = year + doubleDigit(month) + doubleDigit(day) +
                doubleDigit(intHour) + doubleDigit(intMinute) + doubleDigit(intSecond);

        // Returns,
        return timeIdx;
    }

    /**
     * Obtain numerical index, to identify and order dates and times. Randomly generated,
     * @param date      date dd/mm/yyyy,
     * @param time      time (hh: mm am), convert to 24 hours,
     * @return          date and time converted to a numeric string with a random end,
     * */
    public String getDateIdxRandom(String date, String time) {

        // Local,
        int day = getDayInteger(date);
        int month = getMonthInteger(date);
        int year = getYearInteger(date);

        // Get actual date,
        Calendar calendar = getCalendarInstance();

        // Local variables,
        String timeIdx;
        int intHour = strToInt(time.substring(0, 2));
        int intMinute = strToInt(time.substring(3, 5));

        // Get the date as an index to create the record identifier,
        String anoIdx = year + "";
        String mesIdx = doubleDigit(month);
        String diaIdx = doubleDigit(day);

        // Convert to valid hour to 24 int,
        if ((time.contains("am")) || (time.contains("pm"))) {

            // Local variables,
            String stringAmPm = time.substring(6, 8);

            // Swtich for read am and pm,
            if ((stringAmPm.equals("am")) && (intHour == 12)) {
                intHour = 0;
            } else if ((stringAmPm.equals("pm")) && (intHour != 12)) {
                intHour = intHour + 12;
            }
        }

        // Get the date and time as an index,
        timeIdx = anoIdx + mesIdx + diaIdx + doubleDigit(intHour) + doubleDigit(intMinute) + getRandomCode2();

        // Returns,
        return timeIdx;
    }

    /**
     * Get the date with a special format to show.
     * @param date  regular date to process,
     * @return  special date format to show,
     * */
    public String getDateToDisplay(String date) {

        // Control date,
        if (date == null) {
            return "";
        } else {
            if (date.length() != 10) {
                return "";
            }
        }

        // Get date values,
        String day = date.substring(0, 2);
        String month = getMonthName(date);
        String year = date.substring(6, 10);
        String format = preferences.getString("date_format", "dd/mm/yyyy");

        // In French, June and July keep their own short forms. All other months, in every
        // language, are cut to 3 letters.
        if (context.getString(R.string.language).equals("french")) {
            // Control value french,
            if (month.equals("Juin")) {
                month = "Juin";
            } else if (month.equals("Juillet")) {
                month = "Juil";
            } else if (month.length() >= 3) {
                month = month.substring(0, 3);
            }
        } else {
            if (month.length() >= 3) {
                month = month.substring(0, 3);
            }
        }

        // Final string formatted,
        if (format.equals("yyyy/mm/dd")) {
            date = year + "/" + month + "/" + day;
        } else if (format.equals("mm/dd/yyyy")) {
            date = month + "/" + day + "/" + year;
        } else {
            date = day + "/" + month + "/" + year;
        }

        // Returns,
        return date;
    }

    /**
     * Get the day integer from the date selected.
     * @param date  date selected, dd/mm/yyyy,
     * @return  value integer for the date,
     * */
    public int getDayInteger(@NonNull String date) {

        // Local variables,
        String dayString = date.substring(0, 2);

        // Returns,
        return strToInt(dayString);
    }

    /**
     * Get the day name from the day selected.
     * @param day   instance of day,
     * @return  day name,
     * */
    public String getDayName(int day) {

        // Sources,
        String[] weekDays = context.getResources().getStringArray(R.array.week_days);
        Calendar calendar = getCalendarInstance();

        // Local variables,
        String dayName = "";
        // The three-argument set takes year, month and day, so these constants are used as those
        // numbers. Only the resulting DAY_OF_WEEK is used.
        calendar.set(Calendar.YEAR, Calendar.MARCH, day);

        // Get day number,
        int dayNumber = calendar.get(Calendar.DAY_OF_WEEK);

        // Control,
        if ((dayNumber > 0) && (dayNumber < 8)) {
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the week_days array is read in that order,
            // starting at Sunday.
            dayName = weekDays[dayNumber - 1];
        }

        // Returns,
        return dayName;
    }

    /**
     * Get the day selected.
     * @param date  date selected, dd/mm/yyyy,
     * @return  day specific string,
     * */
    public String getDayString(String date) {

        return date.substring(0, 2);
    }

    /**
     * To obtain the basic information of the device to identify bugs, users and others.
     * @return  returns a string with all device information,
     * */
    public String getDeviceInfo() {

        // API variables,
        String appID = "mic.app.gastosdiarios";

        // Control preferences,
        boolean preferencesLicense = preferences.getBoolean("daily_expenses_license", false);
        boolean preferencesProLicense = preferences.getBoolean("is_pro", false);

        // Control,
        if ((preferencesLicense) || (preferencesProLicense)) {
            appID = "mic.app.gastosdiarios_licencia";
        }

        // Device,
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceCountry = (telephonyManager != null) ? telephonyManager.getSimCountryIso() : "";

        // if isTablet then use the current location of the system,
        boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);

        // Control tablet location information,
        if (isTablet) deviceCountry = context.getResources().getConfiguration().locale.getCountry();

        // Saves all the information in a string,
        return "Device: " + Build.DEVICE + "\n" +
                "Model: " + Build.MODEL + "\n" +
                "ID: " + Build.ID + "\n" +
                "Display: " + Build.DISPLAY + "\n" +
                "Android: " + Build.VERSION.RELEASE + "\n" +
                "Country: " + deviceCountry + "\n" +
                "Package: " + appID;
    }

    /**
     * Get the current size of the screen.
     * @param activity  the reference to the activity,
     * @return  value, size of the screen,
     * */
    public int getDisplayWidth(Activity activity) {

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Retrieves a specific element from the specific list of a specific resource.
     * @param i     index or position to get from the list,
     * @param list  resource id,
     * @return  string specific element,
     * */
    public String getElementFromResource(int i, int list) {

        String text = "";

        // Get specific element,
        List<String> listElements = getListFromResource(list);

        // Get specific value using index,
        if (i < listElements.size()) text = listElements.get(i);

        // Returns,
        return text;
    }

    /**
     * Formate a score value.
     * @param value value in string,
     * @return  value formateado,
     * */
    public String getFormattedValue(@NonNull String value) {

        // Control value and convert string to double,
        double valueDouble = strToDouble(value);

        // Returns, convert final value to string format,
        return String.valueOf(valueDouble);
    }

    /**
     * Based on the resource, get the header to show.
     * @param id    string resource id,
     * @return  string,
     * */
    public String getHeader(int id) {

        // Local variable,
        String stringHeader = context.getString(id);

        // Get colon index,
        int colonIndex = stringHeader.indexOf(":");

        // Control colon index,
        if (colonIndex >= 0) stringHeader = stringHeader.substring(0, stringHeader.indexOf(":"));

        // Returns,
        return stringHeader;
    }

    /**
     * Get the string value of hrs (hours).
     * @return  string,
     * */
    public String getHrs() {

        return context.getString(R.string.hrs);
    }

    /**
     * Get max day of month from string date.
     * @param date  date format Day/Month/Year,
     * @return  maximum day,
     * */
    public int getLastDayOfMonth(String date) {

        // Get data original date,
        int day = strToInt(date.substring(0, 2));
        int month = strToInt(date.substring(3, 5)) - 1;
        int year = strToInt(date.substring(6, 10));

        // Get calendar date,
        Calendar calendar = getCalendarInstance();

        // Set values in new calendar to configurate date,
        calendar.set(year, month, day);

        // Returns,
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Configures LinearLayout parameters to the view.
     * @param left      margin left in value int,
     * @param top       margin top in value int,
     * @param right     margin right in value int,
     * @param bottom    margin bottom in value int,
     * @return LinearLayout parameters,
     * */
    public LinearLayout.LayoutParams getLayoutParams(int left, int top, int right, int bottom) {

        // Layout,
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(getPix(left), getPix(top), getPix(right), getPix(bottom));

        // Returns,
        return params;
    }

    /**
     * Get a list of objects with the action options, edit, delete and optionally detail.
     * @param enableViewPhotos  enable the detail action,
     * @return  list object with some options.
     * */
    public List<ModelImageText> getListActions(boolean enableViewPhotos) {

        // Local variables,
        List<ModelImageText> imageTextArrayList = new ArrayList<>();

        // Add items,
        imageTextArrayList.add(new ModelImageText(R.drawable.option_edit, R.string.edit));
        imageTextArrayList.add(new ModelImageText(R.drawable.option_delete, R.string.delete));
        if (enableViewPhotos) {
            imageTextArrayList.add(new ModelImageText(R.drawable.option_details, R.string.detail));
        }

        // Returns,
        return imageTextArrayList;
    }

    /**
     * Get a list of strings with a specific resource list.
     * @param resourceList  the desired resource of the list,
     * @return              list of strings,
     * */
    public List<String> getListFromResource(int resourceList) {

        // Local variables,
        String[] nameSources = context.getResources().getStringArray(resourceList);
        List<String> list = new ArrayList<>();

        // Add all to a list,
        Collections.addAll(list, nameSources);

        // Returns,
        return list;
    }

    /**
     * Get the list of checking to check account's configuration for the check list.
     * @param dataBase  reference to the database class object,
     * @return  list of accounts with a state selected,
     * */
    public List<ModelAccounts> getListRowAccounts(Database dataBase) {

        // Get selection,
        int selection = preferences.getInt("account_selection", Functions.SELECTION_ONE_ACCOUNT);

        // Control empty,
        List<ModelAccounts> modelList = dataBase.getListRowAccounts(true, true);

        // Control selections accounts,
        if ((selection == Functions.SELECTION_ALL_ACCOUNTS) && (!modelList.isEmpty())) {

            // For,
            for (int index = 0; index < modelList.size(); index++) {

                // Element,
                ModelAccounts item = modelList.get(index);

                // Control and redefine value,
                boolean selected = item.getAccount().equals(context.getString(R.string.account_all));
                item.setSelected(selected);
            }

        }

        // Returns,
        return modelList;
    }

    /**
     * Get the sorted list of the application's own strings, without library strings.
     * @return list to translate,
     * */
    public List<String> getListStrings() {

        // Local variables,
        Class<R.string> stringResources = R.string.class;
        // Every field of R.string is read through reflection. The prefix checks skip resources
        // that come from libraries.
        Field[] fields = stringResources.getDeclaredFields();
        List<String> names = new ArrayList<>();
        List<String> exceptions = getListExceptions();
        int value;
        String resourceName;
        String resourceString;

        // Try,
        try {

            // Configure string,
            for (Field field : fields) {

                // Control data,
                resourceName = field.getName();

                // Control item,
                int index = exceptions.indexOf(resourceName);

                // Location string with the value,
                if (!resourceName.isEmpty()) {
                    if (!resourceName.startsWith("abc_") && !resourceName.startsWith("appbar") &&
                            !resourceName.startsWith("android") && !resourceName.startsWith("bottom") &&
                            !resourceName.startsWith("character") && !resourceName.startsWith("common") &&
                            !resourceName.startsWith("fui") && !resourceName.startsWith("generic") &&
                            !resourceName.startsWith("google") && !resourceName.startsWith("m3_") &&
                            !resourceName.startsWith("material_") && !resourceName.startsWith("mtrl_")) {

                        // Get resource string,
                        value = field.getInt(R.string.class);
                        resourceString = context.getString(value);

                        // Control empty values,
                        if (!resourceString.isEmpty()) {

                            // Control values,
                            if (!resourceString.startsWith("%1") && !resourceString.startsWith("+") &&
                                    !resourceString.startsWith("0") && !resourceString.startsWith("1") &&
                                    !resourceString.startsWith("2") && !resourceString.contains("3") &&
                                    !resourceString.contains("4") && !resourceString.startsWith("5") &&
                                    !resourceString.startsWith("6") && !resourceString.startsWith("5251") &&
                                    !resourceString.startsWith("999") && !resourceString.startsWith(":") &&
                                    !resourceString.startsWith("Alza")) {

                                // Log resource name,
                                Log.i(Functions.TAG, resourceName);

                                // Add name locate,
                                names.add(resourceString);
                            }
                        }
                    }
                }
            }
        } catch (Exception error) {

            // Launch an error and show the message,
            Log.e(Functions.TAG, "error: " + error.getMessage());
        }

        // New list,
        Set set = new HashSet<>(names);

        // Clean list,
        names.clear();

        // Re-save to duplicate,
        names.addAll(set);

        // Sort,
        Collections.sort(names);

        // Returns,
        return names;
    }

    /**
     * Get max day of month, actual month.
     * @param month     actual month, jan 1,
     * @param year      actual year, 2019,
     * @return  max day of month,
     * */
    public int getMaxDayOfMonth(int month, int year) {

        // Local variables,
        Calendar calendarSelect = getCalendarInstance();
        // Month is 1-based here and converted to Calendar's 0-based MONTH.
        calendarSelect.set(Calendar.MONTH, month - 1);
        calendarSelect.set(Calendar.YEAR, year);
        // DAY_OF_MONTH is set to 1 so getActualMaximum works on the chosen month and year. The day
        // carried over from today is not used.
        calendarSelect.set(Calendar.DAY_OF_MONTH, 1);

        // Returns,
        return calendarSelect.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Get max day of month, preview month.
     * @param month     actual month, jan 1,
     * @param year      actual year, 2019,
     * @return  max day of month,
     * */
    public int getMaxDayOfPreviewMonth(int month, int year) {

        // Local variables,
        Calendar calendarSelect = getCalendarInstance();
        int previewMonth = month - 1;
        int previewYear = year;

        // Re-define date and time,
        if (previewMonth == 0) {
            previewYear = previewYear - 1;
            previewMonth = 12;
        }

        // Re-saves,
        calendarSelect.set(Calendar.MONTH, previewMonth - 1);
        calendarSelect.set(Calendar.YEAR, previewYear);
        calendarSelect.set(Calendar.DAY_OF_MONTH, 1);

        // Returns,
        return calendarSelect.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Get maximum number of characters according to visual convenience.
     * @return integer value, characters,
     * */
    public int getMaxLength() {

        return context.getResources().getInteger(R.integer.max_char);
    }

    /**
     * Get max week of year.
     * @return  week number of the last day of the year,
     * */
    public int getMaxWeeksOfYear(int year) {

        // Local variables,
        Calendar calendar = getCalendarInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        // This returns the week of December 31 under US rules. It can be 1 when that day falls in
        // the first week of the next year.
        calendar.set(Calendar.DAY_OF_MONTH, 31);

        // Returns,
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Get the month integer from the date selected.
     * @param date  date selected, dd/mm/yyyy,
     * @return  value integer for the month,
     * */
    public int getMonthInteger(@NonNull String date) {

        // Local variables,
        String monthString = date.substring(3, 5);

        // Returns,
        return strToInt(monthString);
    }

    /**
     * Obtain the name corresponding to the selected month.
     * @param date  date, 01/01/2019,
     * @return  month name,
     * */
    public String getMonthName(String date) {

        // Local variables,
        String dateMonth;
        String[] months = context.getResources().getStringArray(R.array.months);
        String month = date.substring(3, 5);
        int monthNumber = (strToInt(month)) - 1;

        // Settings, configure value,
        if (monthNumber < 0) {
            monthNumber = 0;
        } else if (monthNumber > 11) {
            monthNumber = 11;
        }

        // Get value,
        dateMonth = months[monthNumber];

        // Returns,
        return dateMonth;
    }

    /**
     * Configure the identifier of the application's download.
     */
    public String getPackageApp() {

        return "details?id=mic.app.gastosdiarios_clasico";
    }

    /**
     * Configure the identifier to download the license.
     */
    public String getPackageLicense() {

        return "details?id=mic.app.gastosdiarios_licencia";
    }

    /**
     * Get pending intent, always immutable,
     * @param intent    intent representation,
     * @param flag      mode of pending intent,
     * @return  new pending intent,
     * */
    public PendingIntent getPendingIntent(Intent intent, int flag) {

        // FLAG_IMMUTABLE is always added to the caller's flags, because Android 12 and later
        // require an explicit mutability flag.
        return PendingIntent.getActivity(context, 0, intent, flag | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Convert dp to px.
     */
    public int getPix(int dp) {

        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Allows the correct rotation of the image, take the EXIF flag.
     * @param photoPath location of the saved photo,
     * @return rotation value, to rotate the photo,
     * */
    public int getRotation(String photoPath) {

        // Local variables,
        int rotate = 0;
        ExifInterface exif;

        // Try get rotation value,
        try {

            // Get image rotation,
            exif = new ExifInterface(photoPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Control orientation,
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                default:

                    // Variables of height and width,
                    int imageHeight = strToInt(exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
                    int imageWidth = strToInt(exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));

                    // Control proportion,
                    if (imageWidth > imageHeight) {
                        rotate = 90;
                    }
                    break;
            }

        } catch (IOException error) {

            // Launch an error and show the message,
            Log.i(TAG, "Error: " + error.getMessage());
        }

        // Returns,
        return rotate;
    }

    /**
     * Get name selected, control selection options,
     * @param dataBase  reference to the database class object,
     * @return  name selected,
     * */
    public String getSelectedAccounts(Database dataBase) {

        // Get data from SQLite,
        String accounts = dataBase.getSelectedAccounts();

        // Get selected options,
        int selection = preferences.getInt("account_selection", Functions.SELECTION_ONE_ACCOUNT);

        // Control,
        if (selection == Functions.SELECTION_ALL_ACCOUNTS) {
            accounts = context.getString(R.string.account_all);
        }

        // Returns,
        return accounts;
    }

    /**
     * Get SharedPreferences instanced,
     * @return  reference to the shared preferences,
     * */
    public SharedPreferences getSharedPreferences() {

        // Init preferences,
        return context.getSharedPreferences("store_values", Context.MODE_PRIVATE);
    }

    /**
     * Obtain the name corresponding to the selected month with short name.
     * @param date  date, 01/01/2019,
     * @return  month name,
     * */
    public String getShortMonthName(String date) {

        // Local variables,
        String dateMonth;
        String language = context.getString(R.string.language);
        String[] months = context.getResources().getStringArray(R.array.months);
        int monthNumber = (strToInt(date.substring(3, 5))) - 1;

        // Set,
        if (monthNumber < 0) {
            monthNumber = 0;
        } else if (monthNumber > 11) {
            monthNumber = 11;
        }

        // Get value for month,
        dateMonth = months[monthNumber];

        // Create short name,
        String monthSwitch = (dateMonth.length() >= 3) ? dateMonth.substring(0, 3) : dateMonth;

        // Switch method,
        if (language.equals("french")) {
            if (dateMonth.equals("Juin")) {
                monthSwitch = "Juin";
            } else if (dateMonth.equals("Juillet")) {
                monthSwitch = "Juil";
            }
        }

        // Returns,
        return monthSwitch;
    }

    /**
     * Configure an SQL expression according to the conditions chosen in the application.
     * @param keyWord querie variable as key in preferences,
     * @return querie,
     * */
    public String getSqlTransfer(String keyWord) {

        // Local variables,
        String querie;

        // Control selection,
        int selection = preferences.getInt("account_selection", Functions.SELECTION_ONE_ACCOUNT);

        // Default,
        querie = "";

        // Using boolean for configurate querie,
        if (selection == Functions.SELECTION_ALL_ACCOUNTS) {
            querie = "AND transfer='0'";
        } else {
            // Transfers are left out when all accounts are selected, or when the given preference
            // is false. A missing preference counts as true.
            if (!preferences.getBoolean(keyWord, true)) {
                querie = "AND transfer='0'";
            }
        }

        // Returns,
        return querie;
    }

    /**
     * Get the current time in the Calendar instantiated.
     * @return  return instance of current time,
     * */
    public String getTime() {

        // Calendar local,
        Calendar calendar = getCalendarInstance();

        // Local variables,
        String hourDate;
        String amOrPm;

        // Get,
        String hour = doubleDigit(calendar.get(Calendar.HOUR));
        String minute = doubleDigit(calendar.get(Calendar.MINUTE));

        // Control time format,
        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            amOrPm = "am";
        } else if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
            amOrPm = "pm";
        } else {
            amOrPm = "";
        }

        // Configure,
        if (amOrPm.equals("pm") && hour.equals("00")) hour = "12";

        // Return,
        hourDate = hour + ":" + minute + " " + amOrPm;

        // Returns,
        return hourDate;
    }

    /**
     * Obtain the time according to the format of the application.
     * @param time  time to process,
     * @return  time converted to 12 hours when the 24 hours format is set,
     * */
    public String getTimeApp(@NonNull String time) {

        // Local variables,
        String TIME_FORMAT = preferences.getString("time_format", "12:00 pm");

        // Control,
        if (TIME_FORMAT.equals("24:00 hrs")) {

            // Convert string,
            time = time24to12(time);
        }

        // Returns,
        return time;
    }

    /**
     * Obtain the numerical index of the time, it is not reversed, this to line with the date using the
     * same query in the database.
     * @param time  regular time to convert 12 to 24 hours,
     * @return  time numeric type 23:59:59,
     * */
    public String getTimeIdx(String time) {

        // Local variables,
        String timeIdx;
        int intHour;
        int intMinute;
        int intSecond;

        // Control,
        if (time.length() == 8) {

            // Local variable,
            Calendar calendar = getCalendarInstance();

            // Local variable,
            intHour = strToInt(time.substring(0, 2));
            intMinute = strToInt(time.substring(3, 5));
            // Seconds come from the current clock because the input has none. For example, "04:25
            // pm" gives "16:25:ss".
            intSecond = calendar.get(Calendar.SECOND);

            // Get value locate,
            String StringAmOrPm = time.substring(6, 8);

            // Configurate for edit value 12 hours,
            if (StringAmOrPm.equals("am") && (intHour == 12)) {
                intHour = 0;
            }
            if (StringAmOrPm.equals("pm") && (intHour != 12)) {
                intHour = intHour + 12;
            }

            // Set hour, minute, second,
            timeIdx = doubleDigit(intHour) + ":" + doubleDigit(intMinute) + ":" + doubleDigit(intSecond);
        } else {

            // Simple value,
            timeIdx = "12:00:00";
        }

        // Returns,
        return timeIdx;
    }

    /**
     * Obtain the time in a special format, show to the user.
     * @param time  format, 12 hours,
     * @return  time converted to 24 hours when the 24 hours format is set,
     * */
    public String getTimeToDisplay(String time) {

        // Local variables,
        String TIME_FORMAT = preferences.getString("time_format", "12:00 pm");

        // Control value,
        if (TIME_FORMAT.equals("24:00 hrs")) {
            time = time12to24(time);
        }

        // Returns,
        return time;
    }

    /**
     * Get a text watcher to control the text inside the edit text. The watcher will control
     * the sequence of an edit text, and according to the existence of text will control a button to enable
     * or disable.
     * This condition enables the permits button only when we have to typed some text.
     * @param editText text object with the text,
     * @param button   button to control,
     * @return updated watcher, use this in the text view to control it,
     * */
    public TextWatcher getWatcher(EditText editText, Button button) {

        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Nothing,
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Nothing,
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Get text, validate string length.
                String stringText = editText.getText().toString();
                // The control is enabled only while the text is not empty.
                boolean enable = !stringText.isEmpty();

                // Show, button,
                button.setEnabled(enable);
            }
        };
    }

    /**
     * Get the date of the week, according with the week of year.
     * @param week      week number,
     * @param year      specific year,
     * @return  date in valid string format,
     * */
    public String getWeekDate(int week, int year) {

        // Local variables,
        Calendar calendarWeek = getCalendarInstance();

        // Configure calendar instance,
        calendarWeek.set(Calendar.WEEK_OF_YEAR, week);
        calendarWeek.set(Calendar.YEAR, year);
        // The week start is changed after WEEK_OF_YEAR and YEAR have been set. The fields are only
        // resolved when DAY_OF_MONTH is read below.
        calendarWeek.setFirstDayOfWeek(Calendar.MONDAY);

        // Get date and time,
        int day = calendarWeek.get(Calendar.DAY_OF_MONTH);
        int month = calendarWeek.get(Calendar.MONTH) + 1;
        int dateYear = calendarWeek.get(Calendar.YEAR);

        // Configure string,
        return doubleDigit(day) + "/" + doubleDigit(month) + "/" + dateYear;
    }

    /**
     * Get the selected weekly value in integer format. The value 11 will tell us that it is week 11.
     * @param date  string date, Day/Month/Year,
     * @return  value integer,
     * */
    public int getWeekInteger(@NonNull String date) {

        // Cal,
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        int weekNumber;

        // Get values,
        int year = getYearInteger(date);
        int month = getMonthInteger(date);
        int day = getDayInteger(date);

        // Configure,
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        // MONTH is zero-based, so one is taken off the parsed month. The week uses Monday as its
        // first day with ENGLISH locale rules.
        cal.set(year, month - 1, day);

        // Get week,
        weekNumber = cal.get(Calendar.WEEK_OF_YEAR);

        // Control value for 2017,
        if (year == 2017) weekNumber = weekNumber - 1;

        // Last days of December 2022 belong to week 52,
        if ((year == 2022) && (month == 12) && (weekNumber == 1)) {
            weekNumber = 52;
        }

        // Returns,
        return weekNumber;
    }

    /**
     * Get the weekly values in an arrayList, up to 52 weeks,
     * and provides the period of time to the dimension.
     * @param year  specific year, select year,
     * @return  list of weeks,
     * */
    public List<String> getWeekList(int year) {

        // Configuration,
        Calendar calendarSelect = getCalendarInstance();

        // Local variables,
        List<String> weeks = new ArrayList<>();
        int lastDay;
        final int MAX_INDEX = 52;
        String day;
        String month;

        // Loop extern,
        for (int indexExtern = 0; indexExtern < 12; indexExtern++) {

            // Get calendar config,
            calendarSelect.set(year, indexExtern, 1);
            lastDay = calendarSelect.getActualMaximum(Calendar.DAY_OF_MONTH);

            // Loop intern,
            for (int indexIntern = 1; indexIntern <= lastDay; indexIntern++) {

                // Set values,
                calendarSelect.set(year, indexExtern, indexIntern);

                // Get values,
                day = doubleDigit(indexIntern);
                month = doubleDigit(indexExtern + 1);

                // Get week value,
                String sDate = day + "/" + month + "/" + year;
                String week = getWeekPeriod(sDate);

                // Control not contain item,
                if (!weeks.contains(week)) weeks.add(week);

                // Control,
                if (weeks.size() >= MAX_INDEX) break;
            }

        }

        // Control value for 2017,
        if (year == 2017) weeks.remove(0);

        // Returns,
        return weeks;
    }

    /**
     * Get string value of weekly from selected index of weekly.
     * @param index     index to get, 1 to 52,
     * @param year      specific year, select year,
     * @return  String of week period,
     * */
    public String getWeekPeriod(int index, int year) {

        // Week list,
        List<String> weekList = getWeekList(year);

        // Control value,
        if ((index - 1) >= 0 && ((index - 1) < weekList.size())) {
            String week = weekList.get(index - 1);
            // Logs the week number, its label and the list size.
            Log.i("WEEK_NUMBER", "week: " + index + ", " + week + " (" + weekList.size() + ")");

            return week;
        } else {
            return "";
        }
    }

    /**
     * Get from label date, the year.
     * @param date  date selected, dd/mm/yyyy,
     * @return  year integer,
     * */
    public int getYearInteger(String date) {

        // Local variables,
        String yearString = "";
        int size = 10;

        // Control date,
        if (date.length() == size) yearString = date.substring(6, 10);

        // Returns,
        return strToInt(yearString);
    }

    /**
     * Display mode of the number with the format of the application.
     * @return status of the mode, 24 hours or 12 hours,
     * */
    public boolean is24HoursMode() {

        // Local variables,
        String TIME_FORMAT = preferences.getString("time_format", "12:00 pm");

        // Returns,
        return !TIME_FORMAT.equals("12:00 pm");
    }

    /**
     * Get status orientation.
     * @return true if the orientation is landscape,
     * */
    public boolean isLandscape() {

        // Control,
        int orientation = context.getResources().getConfiguration().orientation;

        // Returns,
        return (orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Validate year like a leap year.
     * @param year  youe current in calendar,
     * @return  true, if year example, 2020,
     * */
    public boolean isLeapYear(int year) {

        // Returns, validate if the selected year indeed a leap year,
        return new GregorianCalendar().isLeapYear(year);
    }

    /**
     * Validate if a string value is valid. Evaluate decimals and long numbers.
     * @param value double or integer value,
     * @return  true, if is not valid, is contain an error,
     * */
    public boolean isNotValidDouble(String value) {

        // Local variables,
        boolean iQuantityNotNumeric;
        String newValue = "";

        try {

            // Parse, the subtitle value,
            Double.parseDouble(value.trim());
            iQuantityNotNumeric = false;

        } catch (NumberFormatException e) {

            // Find by coma,
            if (value.contains(",")) {

                // Replace coma,
                newValue = value.replace(",", ".");

                try {
                    // Double, to validate value double,
                    Double.parseDouble(newValue);
                    iQuantityNotNumeric = false;

                } catch (NumberFormatException error) {
                    iQuantityNotNumeric = true;
                }

            } else {
                iQuantityNotNumeric = true;
            }

        }

        // Returns,
        return iQuantityNotNumeric;
    }

    /**
     * Validate country region.
     * @return  status, true, is Russia,
     * */
    public boolean isRussia() {

        // Local variables,
        String COUNTRY_CODE = preferences.getString("user_country_code", "");

        // Control country and return,
        if (COUNTRY_CODE.isEmpty()) {
            return context.getString(R.string.language).equals("russian");
        } else {
            return COUNTRY_CODE.equals("RUS");
        }
    }

    /**
     * Control flag for control if screen is set, pro, clean or lite.
     * @return  si: full screen pro,
     * */
    public boolean isScreenPRO() {

        // Get screen information,
        String flag = preferences.getString("is_screen_pro", "no");

        // Returns,
        return flag.equals("si");
    }

    /**
     * Whether the device is a tablet.
     **/
    public boolean isTablet() {

        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Simple support, validate a string values,
     * @return status, true if is tablet and if support landscape.
     * */
    public boolean isTabletLandscape() {

        // Local variables,
        boolean IS_TABLET = context.getResources().getBoolean(R.bool.isTablet);
        int orientation = context.getResources().getConfiguration().orientation;

        // Control,
        return IS_TABLET && (orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Validate the date or the value found, the value serves to control the license.
     * @return status of the validation of the license, true if date is valid,
     * */
    public boolean isValidDate() {

        // Calendar,
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // MONTH is zero-based here and is not shifted, so March gives "02". This id does not match
        // the one getDate produces.
        int month = (calendar.get(Calendar.MONTH));
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Get format value date,
        String date = year + doubleDigit(month) + doubleDigit(day);

        // Returns,
        return (strToInt(date) <= 20211931);
    }

    /**
     * Get pro version due to the last version of the specific pro license.
     * @return boolean, status of package license.
     * */
    public boolean isValidLicense() {

        // Get pro version,
        return licenseVersion("1.6.28") || licenseVersion("1.6.29") ||
                licenseVersion("1.6.30") || licenseVersion("1.6.31");
    }

    /**
     * Convert list string to a string with coma separated.
     * @param list  list of data,
     * @return  string containing data from list,
     * */
    public String listToString(@NonNull List<String> list) {

        // String builder,
        StringBuilder builder = new StringBuilder();

        // For,
        for (String item : list) {
            builder.append(item);
            builder.append(",");
        }

        // Returns,
        return (builder.length() > 0) ? builder.substring(0, builder.length() - 1) : builder.toString();
    }

    /**
     * Open browser to go to the application's support page
     */
    public void openFAQ() {

        // Control,
        try {

            // Local variable,
            String FAQ_LINK = "https://app-site.example/daily-expenses-2?section=faq";

            // Goto site, to review, download, etc
            Uri uri = Uri.parse(FAQ_LINK);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // If no app can open the link, a toast is shown and nothing else happens.
            context.startActivity(intent);

        } catch (ActivityNotFoundException error) {

            // Show message,
            Toast.makeText(context, R.string.message_attention_35, Toast.LENGTH_LONG).show();

            // Launch string error,
            Log.i(TAG, "Error: " + error.getMessage());
        }

    }

    /**
     * Open a browser to redirect the user to the application manual.
     */
    public void openManual() {

        // Control,
        try {

            // Read language,
            String LANGUAGE = context.getString(R.string.language);
            String LINK_MANUAL_EN = "daily-expenses-2/manual/?lang=en";
            String LINK_MANUAL_ES = "gastos-diarios-2/manual/";
            String LINK_MANUAL_PT = "gastos-diarios-2/manual/?lang=pt-br";
            String SITE = context.getString(R.string.website);

            // Local variables,
            String LINK_MANUAL;

            // Switch,
            if (LANGUAGE.equals("portuguese")) {
                LINK_MANUAL = LINK_MANUAL_PT;
            } else if (LANGUAGE.equals("spanish")) {
                LINK_MANUAL = LINK_MANUAL_ES;
            } else {
                LINK_MANUAL = LINK_MANUAL_EN;
            }

            // Go to site,
            Uri uri = Uri.parse("https://" + SITE + "/" + LINK_MANUAL);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);

        } catch (ActivityNotFoundException error) {

            // Show message,
            Toast.makeText(context, R.string.message_attention_35, Toast.LENGTH_LONG).show();

            // Launch string error,
            Log.i(TAG, "Error: " + error.getMessage());
        }

    }

    /**
     * Get a percent value based on the actual value provided. The sign position follows the currency gravity.
     * @param value actual value provided,
     * @return  value formated: % 48.28 or 48.28 %,
     * */
    public String percentDouble(double value) {

        // Local variables,
        int CURRENCY_GRAVITY = preferences.getInt("currency_gravity", GRAVITY_LEFT);
        String VALUE = roundDouble(value);

        // Control value gravity,
        if (CURRENCY_GRAVITY == GRAVITY_LEFT) {

            // Configure gravity left,
            VALUE = "% " + VALUE;

        } else {

            // Configure gravity right,
            VALUE = VALUE + " %";
        }

        // Returns,
        return VALUE;
    }

    /**
     * Round a double value to at most two decimals, using a point as decimal separator.
     * @param value double value,
     * @return  rounded value as string,
     * */
    public String roundDouble(double value) {

        // Decimal separator,
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');

        // Returns,
        return new DecimalFormat("#.##", symbols).format(value);
    }

    /**
     * Round a string value to at most two decimals.
     * @param value string value,
     * @return  rounded value as string,
     * */
    public String roundString(String value) {

        return roundDouble(strToDouble(value));
    }

    /**
     * Set screen flag preference on pro state.
     * @param enable    enable or disable preference.
     */
    public void setScreenPRO(boolean enable) {

        // Local variables,
        String FLAG_PREFERENCE = "no";

        // Control,
        if (enable) FLAG_PREFERENCE = "si";

        // Control screen key value,
        preferences.edit().putString("is_screen_pro", FLAG_PREFERENCE).apply();
    }

    /**
     * Convert to valid string date, using (00/00/2000) format.
     * @param date  date in string,
     * @return      date formatted,
     * */
    public Date strToDate(String date) {

        // Local variables,
        int year;
        int month;
        int day;

        // Get date values,
        day = strToInt(date.substring(0, 2));
        // Calendar months are zero-based, so one is taken off the parsed month.
        month = strToInt(date.substring(3, 5)) - 1;
        year = strToInt(date.substring(6, 10));

        // Returns,
        return new Date(year - 1900, month, day);
    }

    /**
     * Convert a string value to double, a comma is accepted as decimal separator.
     * @param value     string value,
     * @return          final double value, 0.0 if not valid,
     * */
    public double strToDouble(String value) {

        // Returns, value,
        double valueFinal = 0.0;

        // Local variables,
        if (!value.isEmpty()) {

            try {

                // Parse, the subtitle value,
                valueFinal = Double.parseDouble(value.trim());

            } catch (NumberFormatException e) {

                // Find by coma,
                if (value.contains(",")) {

                    // Replace coma,
                    String newValue = value.replace(",", ".");

                    try {
                        // Double, to validate value double,
                        valueFinal = Double.parseDouble(newValue);
                    } catch (NumberFormatException error) {
                        valueFinal = 0.0;
                    }
                }
            }

        }

        // Returns,
        return valueFinal;
    }

    /**
     * Convert from String to int data type,
     * @param value value in string,
     * @return            String, value, final int value,
     * */
    public int strToInt(String value) {

        // Returns,
        int resultado = 0;

        // Local variables,
        try {

            // Trim remove spaces,
            resultado = (value != null && !value.isEmpty()) ? Integer.parseInt(value.trim()) : 0;

        } catch (NumberFormatException error) {

            // Message error,
            if (error.getMessage() != null) {
                Log.e(TAG, error.getMessage());
            }

        }

        // Returns,
        return resultado;
    }

    /**
     * Convert string to list and return values contained.
     * @param text  value with coma separated,
     * @return  list of data inside the string,
     * */
    public List<String> stringToList(String text) {

        // A null or empty text gives a new empty list. Otherwise the returned list can be changed,
        // because it is copied out of the split array.
        if (text == null){

            // Returns,
            return new ArrayList<>();

        } else {
            // Control,
            if (text.isEmpty()){
                return new ArrayList<>();
            }

        }

        // Local variables,
        String[] data;
        List<String> list;

        // String split,
        data = text.split(",");

        // Configure,
        list = new ArrayList<>(Arrays.asList(data));

        // Returns,
        return list;
    }

    /**
     * Convert to 24 hours.
     * @param time          format 12 hours, for example, 04:25 pm,
     * @return              String, time converted to 24 hours,
     * */
    public String time12to24(String time) {

        // Local variables,
        int intHour;
        int intMinute;

        // Control,
        if (time.length() == 7) {
            // A 7-character time such as "4:25 pm" gets a leading zero so the fixed positions
            // below line up.
            time = "0" + time;
        }

        // Local variables,
        intHour = strToInt(time.substring(0, 2));
        intMinute = strToInt(time.substring(3, 5));

        // Get value locate,
        String StringAmOrPm = time.substring(6, 8);

        // Configurate for edit value 12 hours,
        if (StringAmOrPm.equals("am") && (intHour == 12)) {
            intHour = 0;
        }
        if (StringAmOrPm.equals("pm") && (intHour != 12)) {
            intHour = intHour + 12;
        }

        // Control,
        return doubleDigit(intHour) + ":" + doubleDigit(intMinute) + " " + getHrs();
    }

    /**
     * Convert to 12 hours.
     * @param time          format 24 hours, for example, 16:25,
     * @return              String, valide time format string,
     * */
    public String time24to12(String time) {

        // Local variables,
        int intHour;
        int intMinute;
        String stringAmOrPm;

        intHour = strToInt(time.substring(0, 2));
        intMinute = strToInt(time.substring(3, 5));

        // Configurate for edit value 12 hours
        if (intHour > 12) {
            intHour = intHour - 12;
            stringAmOrPm = "pm";
        } else if (intHour == 12) {
            stringAmOrPm = "pm";
        } else {
            stringAmOrPm = "am";
        }

        // Configurate,
        return doubleDigit(intHour) + ":" + doubleDigit(intMinute) + " " + stringAmOrPm;
    }

    /**
     * Toast technique for viewing information, using toast.
     * @param idMessage     message id to show in toast,
     * */
    public void toast(final int idMessage) {

        // Create the toast,
        Toast.makeText(context, idMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Remove spaces at the end of a string.
     * @param originalInput Source text
     * @return Input without trailing spaces
     */
    public String trimEnd(String originalInput) {

        // Local variables,
        String finalInput = originalInput;

        // For check the string and remove spaces on the right,
        for (int i = finalInput.length() - 1; i >= 0; i--) {

            // Control character and add end,
            if (finalInput.charAt(i) != ' ') {

                // Get final string format,
                finalInput = finalInput.substring(0, i + 1);
                break;

            } else {
                Log.i("INFORMATION", "...");
            }

        }

        // Returns,
        return finalInput;
    }

    /**
     * Get a text watcher to control the text inside the edit text. The watcher will control
     * the sequence of an edit text, and according to the existence of text will control a button to enable
     * or disable.
     * This condition enables the permits button only when we have to typed some text.
     * @param editText text object with the text,
     * @param view   view to control,
     * @return updated watcher, use this in the text view to control it,
     * */
    public TextWatcher getWatcher(EditText editText, TextView view) {

        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Nothing,
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Nothing,
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Get text, validate string length.
                String stringText = editText.getText().toString();
                // The control is enabled only while the text is not empty.
                boolean enable = !stringText.isEmpty();

                // Show, button,
                view.setEnabled(enable);
            }
        };
    }

    /**
     * Get the format of the time, according to the graphical mode that the user has chosen.
     * @param hour      hour format 24,
     * @param minute    minute format 00,
     * @return  time formatted string,
     * */
    public String getTime(int hour, int minute) {

        // Local variables,
        boolean   IS_24_TIME_FORMAT = is24HoursMode();
        String result;

        // Control time format,
        if (IS_24_TIME_FORMAT) {

            // Configure string, 24 hours format,
            result = doubleDigit(hour) + ":" + doubleDigit(minute) + " " + getHrs();

        } else {

            // Swtich,
            String amOrPm = "pm";

            // Control value,
            if (hour > 12){
                hour = hour - 12;
            } else if (hour == 12) {
                amOrPm = "pm";
            } else {
                amOrPm = "am";
            }

            // Configure string, 12 hours format,
            result = doubleDigit(hour) + ":" + doubleDigit(minute) + " " + amOrPm;

        }

        // Returns,
        return result;
    }

    /**
     * Get the weekly period, find out the date range (Monday to Sunday) to which it belongs
     * @param date  date selected, to process,
     * @return  request string week range,
     * */
    public String getWeekPeriod(@NonNull String date) {

        // Local variables,
        List<String> monthsShortName = getListMonthsShortNames();

        // Values default,
        int daysAdelante = 0;
        int daysPertenece = 0;
        Calendar calendarWeek;
        Calendar calendarDate;

        int day = strToInt(date.substring(0, 2));
        int month = strToInt(date.substring(3, 5)) - 1;
        int year = strToInt(date.substring(6, 10));

        // Configurate values,
        calendarWeek = getCalendarInstance();
        calendarDate = getCalendarInstance();
        calendarWeek.setFirstDayOfWeek(Calendar.MONDAY);
        calendarDate.setFirstDayOfWeek(Calendar.MONDAY);
        calendarWeek.set(year, month, day);
        calendarDate.set(year, month, day);

        // Get days week,
        int dayOfWeekStart = calendarWeek.get(Calendar.DAY_OF_WEEK);
        int dayOfWeekEnd = calendarDate.get(Calendar.DAY_OF_WEEK);

        // The range always runs Monday to Sunday. Sunday steps back 6 days and stays put. Any
        // other day counts back to Monday and forward to Sunday.
        if (dayOfWeekStart == Calendar.SUNDAY) {// Sunday
            daysPertenece = 6;
        } else {
            // Count the days back to Monday,
            if (dayOfWeekStart != Calendar.MONDAY) {
                // The do-while adds one day per step back to Monday, which is 2 in DAY_OF_WEEK.
                // Wednesday (4) gives 2 and Tuesday (3) gives 1. Monday skips the loop and gives
                // 0.
                do {
                    daysPertenece++;
                } while (--dayOfWeekStart > 2);
            }

            // Count the days ahead to Sunday,
            if (dayOfWeekEnd != Calendar.SATURDAY) {
                // The forward count lands on Sunday. Monday (2) gives 6 and Wednesday (4) gives 4.
                // Friday (6) gives 2 through the "== 7" branch, which adds 2 on the last step.
                while (true) {
                    dayOfWeekEnd++;
                    if (dayOfWeekEnd >= 7) {
                        daysAdelante = (dayOfWeekEnd == 7) ? daysAdelante + 2 : daysAdelante + 1;
                        break;
                    }
                    daysAdelante++;
                }
            } else {
                // Saturday (7) is one day before Sunday.
                daysAdelante = 1;
            }

        }

        // Configure days ago and ahead,
        calendarWeek.add(Calendar.DAY_OF_YEAR, -daysPertenece);
        calendarDate.add(Calendar.DAY_OF_YEAR, daysAdelante);

        // Swtich,
        String language = Locale.getDefault().getDisplayLanguage();
        String firstDay;
        String lastDay;

        // Format,
        if (language.equals("English")) {

            // Format US,
            firstDay = (monthsShortName.get(calendarWeek.get(Calendar.MONTH)) + "-" + calendarWeek.get(Calendar.DAY_OF_MONTH));
            lastDay = (monthsShortName.get(calendarDate.get(Calendar.MONTH)) + "-" + calendarDate.get(Calendar.DAY_OF_MONTH));

        } else {

            // Format active,
            firstDay = (calendarWeek.get(Calendar.DAY_OF_MONTH) + "-" + monthsShortName.get(calendarWeek.get(Calendar.MONTH)));
            lastDay = (calendarDate.get(Calendar.DAY_OF_MONTH) + "-" + monthsShortName.get(calendarDate.get(Calendar.MONTH)));
        }

        // Returns,
        return firstDay + " " + context.getString(R.string.to) + " " + lastDay;
    }

    /**
     * Returns a value to determine if the time is PM or AM.
     * @param hour  hour selected,
     * @return          integer value, 1 for pm, 0 for am,
     * */
    public int getAmPm(int hour) {

        // Local variables,
        int value = 0;

        // Control portion,
        if (hour >= 12){
            value = 1;
        }

        // Returns,
        return value;
    }

}
