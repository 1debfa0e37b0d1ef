/*
 * Restores the local SQLite database from a JSON backup whose content array holds one object per
 * table, each with a table name and a records array. execute sets up a progress dialog, counts the
 * work into maxLines and starts a SaveDatabaseRunnable on a single-thread executor. runRestore
 * resets local data, builds id-sorted lookup lists for accounts, categories and extras, copies
 * each backup table into its local table inside its own transaction, and finally posts a
 * SaveDatabaseRunnable to the main looper. Backup rows refer to accounts and categories by id
 * while local rows store names, so the lookup lists must be filled before the table restores run.
 * Progress counters, the success flag and the last error message are fields shared between the
 * restore steps, showProgress and finishProcess.
 */
package mic.app.gastosdiarios_clasico.server.backups;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.DeferredCallRunnable;
import mic.app.gastosdiarios_clasico.dialogs.DialogLoading;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.server.Services;
import mic.app.gastosdiarios_clasico.server.Value;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveDatabaseFromJson extends Services {
    private static final String TAG = "SERVER_RESPONSE";
    /**
     * Sentinel ids that the name lookups answer from string resources instead of the backup lists:
     * ID_TRANSFER and ID_CATEGORY_ALL in getCategoryName, ID_ACCOUNT_ALL in getAccountName.
     */
    private static final int ID_TRANSFER = 10000;
    private static final int ID_ACCOUNT_ALL = 10001;
    private static final int ID_CATEGORY_ALL = 10002;

    /**
     * Lookup lists filled from the backup and sorted by id; listAccounts and listCategories serve
     * getAccountName and getCategoryName, and listExtras serves both as the fallback.
     */
    private final List<Value> listAccounts = new ArrayList<>();
    private final List<Value> listCategories = new ArrayList<>();
    private final List<Value> listExtras = new ArrayList<>();

    private final Context context;
    private final Activity activity;
    private final JSONObject jsonResponse;
    private final DialogLoading dialogLoading;
    private final Functions functions;
    private final CustomDialog customDialog;
    private final Database database;
    /**
     * One writable handle used for every duplicate check, insert and transaction of the restore.
     */
    private final SQLiteDatabase db;
    private Dialog dialogProgress;
    private ProgressBar progressBar;
    private TextView textProgress;

    /**
     * currentLine counts processed records across all tables and maxLines is the total from
     * getTotalLines, together driving the progress bar; idExtra is the lowest extra id, or 0 when
     * the backup has no extras.
     */
    private int currentLine;
    private int maxLines;
    private int idExtra;
    /**
     * Starts as true; each captureException clears success and overwrites message, so
     * finishProcess reports only the last error recorded.
     */
    private boolean success = true;
    private String message = "";

    public SaveDatabaseFromJson(Context context, JSONObject jsonResponse, DialogLoading dialogLoading) {
        this.context = context;
        // The cast only succeeds when the Context is an Activity, otherwise the constructor throws
        // ClassCastException; the activity is needed for runOnUiThread in updateProgress.
        this.activity = (Activity)context;
        this.jsonResponse = jsonResponse;
        this.dialogLoading = dialogLoading;

        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        database = new Database(context);
        db = database.getWritableDatabase();
    }

    /**
     * Shared failure handler for every JSON step: it records the failure in success and message
     * and logs the given text, and the caller then carries on with the next step.
     */
    private void captureException(String errorMessage, JSONException e) {
        // A table that fails is rolled back, so its open transaction doesn't hold the later ones.
        if (db.inTransaction()) db.endTransaction();
        success = false;
        message = errorMessage;
        Log.e(TAG, errorMessage);
    }

    /**
     * Reads every backup account into listAccounts as an id and name pair and sorts it by id; each
     * record reports one progress step, which is one of the two reasons getTotalLines counts
     * accounts twice.
     */
    private void createAccountList() {
        try {
            JSONArray jsonArray = getRecords("backup_accounts");
            JSONObject jsonRow;

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonRow = jsonArray.getJSONObject(i);
                listAccounts.add(new Value(jsonRow.getInt("id_account"), jsonRow.getString("name")));
                updateProgress(currentLine++, maxLines);
            }
            sortList(listAccounts);
        } catch (JSONException e) {
            captureException("Error getting account list: ", e);
        }
    }

    /**
     * Same as createAccountList for backup_categories; it must run before restoreAutomatics,
     * restoreBudgets and restoreMovements, which resolve category ids through getCategoryName.
     */
    private void createCategoryList() {
        try {
            JSONArray jsonArray = getRecords("backup_categories");
            JSONObject jsonRow;

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonRow = jsonArray.getJSONObject(i);
                listCategories.add(new Value(jsonRow.getInt("id_category"), jsonRow.getString("name")));
                updateProgress(currentLine++, maxLines);
            }
            sortList(listCategories);
        } catch (JSONException e) {
            captureException("Error getting category list: ", e);
        }
    }

    /**
     * Reads backup_extras as id, category and account triples; after the ascending sort the first
     * id becomes idExtra, the boundary at or above which the name lookups skip the main lists. An
     * empty backup_extras leaves idExtra at 0, so every lookup searches the main lists first.
     */
    private void createExtraList() {
        try {
            JSONArray jsonArray = getRecords("backup_extras");
            JSONObject jsonRow;

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonRow = jsonArray.getJSONObject(i);
                listExtras.add(new Value(jsonRow.getInt("id_extra"), jsonRow.getString("category"), jsonRow.getString("account")));
                updateProgress(currentLine++, maxLines);
            }
            sortList(listExtras);
            if (listExtras.size() > 0)
                idExtra = listExtras.get(0).getId();
        } catch (JSONException e) {
            captureException("Error getting extra list: ", e);
        }
    }

    /**
     * Resolves a backup account id to the name stored in local rows. Example with idExtra = 500:
     * id 12 is searched in listAccounts and, if absent there, in listExtras; id 600 goes straight
     * to listExtras. An id found nowhere yields an empty string, which is then stored and used in
     * the duplicate conditions.
     */
    private String getAccountName(int id) {
        if (id == ID_ACCOUNT_ALL)
            return context.getString(R.string.account_all);
        else {
            if (id < idExtra || idExtra == 0) {
                for (Value values : listAccounts) {
                    if (values.getId() == id)
                        return values.getName();
                }
            }
            return getExtraAccount(id);
        }
    }

    /**
     * Same lookup as getAccountName but for categories, with two sentinel ids mapped to localized
     * strings before any list is searched.
     */
    private String getCategoryName(int id) {
        if (id == ID_TRANSFER)
            return context.getString(R.string.transfer);
        else if (id == ID_CATEGORY_ALL)
            return context.getString(R.string.category_all);
        else {
            if (id < idExtra || idExtra == 0) {
                for (Value values : listCategories) {
                    if (values.getId() == id)
                        return values.getName();
                }
            }
            return getExtraCategory(id);
        }
    }

    /**
     * Turns yyyy-mm-dd into dd/mm/yyyy by cutting characters 0-3, 5-6 and 8-9; the separators
     * themselves are not checked. Input shorter than 10 characters falls back to
     * functions.getDate(), and a year of 0000 yields an empty string.
     */
    private String getDate(String date) {
        if (date.isEmpty() || date.length() < 10)
            return functions.getDate();
        else {
            /* Input: yyyy-mm-dd (ISO 8601) */
            String year = date.substring(0, 4);
            String month = date.substring(5, 7);
            String day = date.substring(8, 10);
            if (year.equals("0000"))
                return "";
            else
                return day + "/" + month + "/" + year;
        }
    }

    /**
     * Linear scan of listExtras by id; a missing id gives an empty string rather than null, so
     * callers can always embed the result in SQL.
     */
    private String getExtraAccount(int id) {
        for (Value values : listExtras) {
            if (values.getId() == id)
                return values.getNameAccount();
        }
        return "";
    }

    private String getExtraCategory(int id) {
        for (Value values : listExtras) {
            if (values.getId() == id)
                return values.getName();
        }
        return "";
    }

    /**
     * Uses only the first backup_currencies record, so runRestore can set the ISO code before any
     * table is restored. If the table is missing or empty, getJSONObject(0) throws,
     * captureException marks the whole restore as failed, and USD is returned.
     */
    private String getIsoCode() {
        try {
            JSONArray jsonArray = getRecords("backup_currencies");
            JSONObject jsonRow;
            jsonRow = jsonArray.getJSONObject(0);
            return jsonRow.getString("iso_code");
        } catch (JSONException e) {
            captureException("Error getting records from table accounts: ", e);
        }
        return "USD";
    }

    private String getNumeric(String value) {
        return functions.getFormattedValue(value);
    }

    /**
     * Scans the top-level content array for the first entry whose table field matches and returns
     * its records. A table absent from the backup gives an empty array, so each caller's loop
     * simply runs zero times; a missing content array also marks the restore failed. Every call
     * rescans from the start.
     */
    private JSONArray getRecords(String table) {
        try {
            String name;
            JSONArray jsonArray = jsonResponse.getJSONArray("content");
            JSONObject jsonRow;

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonRow = jsonArray.getJSONObject(i);
                name = jsonRow.getString("table");
                if (name.equals(table))
                    return jsonRow.getJSONArray("records");
            }
        } catch (JSONException e) {
            captureException("Error getting records: ", e);
        }
        return new JSONArray();
    }

    /**
     * Reads the hour from characters 0-1 and the minutes from 3-4, so for 08:45:00 the parts are
     * 08 and 45 and any seconds are dropped. Values shorter than 6 characters fall back to
     * functions.getTime().
     */
    private String getTime(String time) {
        if (time.isEmpty() || time.length() < 6)
            return functions.getTime();
        else {
            int hour = functions.strToInt(time.substring(0, 2));
            int minutes = functions.strToInt(time.substring(3, 5));
            return functions.getTime(hour, minutes);
        }
    }

    /**
     * Must mirror the updateProgress calls: accounts and categories are doubled because each is
     * read once into a lookup list and once restored, extras are only read into a list, and every
     * other table is restored once. Example: 3 accounts, 2 categories and 5 movements give 6 + 4 +
     * 5 = 15. Currencies count once although getIsoCode also reads them, since that read reports
     * no progress.
     */
    private int getTotalLines() {
        int record;
        int totalBackupAccounts = getRecords("backup_accounts").length() * 2;
        int totalBackupAutomatics = getRecords("backup_automatics").length();
        int totalBackupBudgets = getRecords("backup_budgets").length();
        int totalBackupCardviews = getRecords("backup_cardviews").length();
        int totalBackupCategories = getRecords("backup_categories").length() * 2;
        int totalBackupCurrencies = getRecords("backup_currencies").length();
        int totalBackupMovements = getRecords("backup_movements").length();
        int totalBackupPreferences = getRecords("backup_preferences").length();
        int totalBackupExtras = getRecords("backup_extras").length();
        record = totalBackupAccounts + totalBackupAutomatics + totalBackupBudgets + totalBackupCardviews +
                totalBackupCategories + totalBackupCurrencies + totalBackupMovements + totalBackupPreferences +
                totalBackupExtras;
        return record;
    }

    /**
     * Returns true when no row of the table matches the raw SQL condition. insertInto relies on it
     * to skip records that already exist, and because the open transaction sees its own inserts,
     * repeats within one backup are skipped too.
     */
    private boolean notFound(String table, String condition) {
        String sqlQuery = "SELECT * FROM " + table + " WHERE " + condition;
        Cursor cursor = db.rawQuery(sqlQuery, null);
        boolean notFound = !cursor.moveToFirst();
        cursor.close();
        return notFound;
    }

    // Doubles single quotes so the text is safe inside an SQL string literal
    private String escapeQuotes(String value) {
        // Example: car's becomes car''s, which SQLite reads back as car's.
        return value.replace("'", "''");
    }

    /**
     * Builds INSERT INTO table (f1,f2) VALUES ('v1','v2'); by appending a comma after each item
     * and cutting the last one off. Every value is quoted as a text literal. Nothing happens when
     * the two lists differ in length or notFound sees a matching row, and an SQL error is only
     * logged, so the caller's transaction still commits the other rows.
     */
    private void insertInto(String table, String condition, List<String> fieldsNames, List<String> values) {
        StringBuilder sqlQuery = new StringBuilder("INSERT INTO " + table + " (");
        StringBuilder subQuery;

        if (fieldsNames.size() == values.size()) {
            for (int i = 0; i < fieldsNames.size(); i++)
                sqlQuery.append(fieldsNames.get(i)).append(",");
            // Drops the trailing comma of the field list before the VALUES part is opened.
            sqlQuery = new StringBuilder(sqlQuery.substring(0, sqlQuery.length() - 1) + ") VALUES (");

            for (int i = 0; i < fieldsNames.size(); i++) {
                if (fieldsNames.get(i).equals("_id"))
                    continue;
                subQuery = new StringBuilder("'").append(escapeQuotes(values.get(i))).append("',");
                sqlQuery.append(subQuery);
            }

            if (notFound(table, condition)) {
                // Same trailing-comma trim for the value list, closing the statement; done only
                // when the insert will actually run.
                sqlQuery = new StringBuilder(sqlQuery.substring(0, sqlQuery.length() - 1) + ");");
                try {
                    db.execSQL(sqlQuery.toString());
                } catch (SQLiteException ex) {
                    Log.i(TAG, "insertInto(): " + ex.getMessage());
                }
            }
        }
    }

    /**
     * Copies backup accounts into table_accounts, renaming icon_name to icon and final_balance to
     * balance; the value list must stay in the same order as the fields string. Money fields pass
     * through getNumeric first. A record is skipped when an account with the same name already
     * exists.
     */
    private void restoreAccounts() {
        try {
            JSONArray jsonArray = getRecords("backup_accounts");
            JSONObject jsonRow;
            String fields = "account,detail,initial_balance,sign,iso_code,rate,icon,income,expense,balance,negative_max,positive_max,value_type,include_total,selected";
            String condition;
            List<String> fieldsName;
            List<String> values;
            String name;

            // Batches all inserts of this table into one transaction; tables committed before a
            // later failure stay in place.
            db.beginTransaction();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonRow = jsonArray.getJSONObject(i);
                fieldsName = new ArrayList<>(Arrays.asList(fields.split(",")));
                name = jsonRow.getString("name");
                values = new ArrayList<>(Arrays.asList(name,
                        jsonRow.getString("detail"),
                        getNumeric(jsonRow.getString("initial_balance")),
                        jsonRow.getString("sign"),
                        jsonRow.getString("iso_code"),
                        jsonRow.getString("rate"),
                        jsonRow.getString("icon_name"),
                        getNumeric(jsonRow.getString("income")),
                        getNumeric(jsonRow.getString("expense")),
                        getNumeric(jsonRow.getString("final_balance")),
                        getNumeric(jsonRow.getString("negative_max")),
                        getNumeric(jsonRow.getString("positive_max")),
                        jsonRow.getString("value_type"),
                        jsonRow.getString("include_total"),
                        jsonRow.getString("selected")));
                condition = "account='" + escapeQuotes(name) + "'";
                insertInto("table_accounts", condition, fieldsName, values);
                updateProgress(currentLine++, maxLines);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (JSONException e) {
            captureException("Error getting records from table accounts: ", e);
        }
    }

    /**
     * Restores scheduled operations, turning id_account and id_category into names and both dates
     * into dd/mm/yyyy. The title is not taken from the backup: with title text T and id_operation
     * 7 it becomes T 7. selected is always stored as 0, and duplicates are judged by period,
     * account, category, initial date and amount.
     */
    private void restoreAutomatics() {
        try {
            JSONArray jsonArray = getRecords("backup_automatics");
            JSONObject jsonRow;
            String fields = "title,period,repeat,each,enabled,account,category,amount,sign,detail,code,initial_date," +
                    "next_date,counter,selected";
            String condition;
            List<String> fieldsName;
            List<String> values;
            String title;
            String period;
            String account;
            String category;
            String amount;
            String initialDate;

            db.beginTransaction();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonRow = jsonArray.getJSONObject(i);
                fieldsName = new ArrayList<>(Arrays.asList(fields.split(",")));
                period = jsonRow.getString("period");
                account = getAccountName(jsonRow.getInt("id_account"));
                category = getCategoryName(jsonRow.getInt("id_category"));
                amount = getNumeric(jsonRow.getString("amount"));
                initialDate = getDate(jsonRow.getString("initial_date"));
                title = context.getString(R.string.operations_title) + " " + jsonRow.getInt("id_operation");
                values = new ArrayList<>(Arrays.asList(
                        title,
                        period,
                        jsonRow.getString("repeat_number"),
                        jsonRow.getString("each_number"),
                        jsonRow.getString("enabled"),
                        account,
                        category,
                        amount,
                        jsonRow.getString("sign"),
                        jsonRow.getString("detail"),
                        jsonRow.getString("operation_code"),
                        initialDate,
                        getDate(jsonRow.getString("next_date")),
                        jsonRow.getString("counter"),
                        "0"
                ));
                condition = "period='" + escapeQuotes(period) + "' AND " +
                        "account='" + escapeQuotes(account) + "' AND " +
                        "category='" + escapeQuotes(category) + "' AND " +
                        "initial_date='" + escapeQuotes(initialDate) + "' AND " +
                        "amount='" + escapeQuotes(amount) + "'";
                insertInto("table_automatics", condition, fieldsName, values);
                updateProgress(currentLine++, maxLines);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (JSONException e) {
            captureException("Error getting records from table automatics: ", e);
        }
    }

    /**
     * Restores budgets with names resolved from ids; show is fixed to 1 and number and selected to
     * 0 rather than read from the backup. Dates are not part of the duplicate condition, so two
     * budgets differing only in dates keep just the first.
     */
    private void restoreBudgets() {
        try {
            JSONArray jsonArray = getRecords("backup_budgets");
            JSONObject jsonRow;
            String fields = "account,category,period,amount,budget,initial_date,final_date,show,number,selected";
            String condition;
            List<String> fieldsName;
            List<String> values;
            String account;
            String category;
            String period;
            String amount;
            String budget;

            db.beginTransaction();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonRow = jsonArray.getJSONObject(i);
                fieldsName = new ArrayList<>(Arrays.asList(fields.split(",")));
                period = jsonRow.getString("period");
                account = getAccountName(jsonRow.getInt("id_account"));
                category = getCategoryName(jsonRow.getInt("id_category"));
                amount = getNumeric(jsonRow.getString("amount"));
                budget = getNumeric(jsonRow.getString("budget"));
                values = new ArrayList<>(Arrays.asList(
                        account,
                        category,
                        period,
                        amount,
                        budget,
                        getDate(jsonRow.getString("initial_date")),
                        getDate(jsonRow.getString("final_date")),
                        "1",
                        "0",
                        "0"
                ));
                condition = "period='" + escapeQuotes(period) + "' AND " +
                        "account='" + escapeQuotes(account) + "' AND " +
                        "category='" + escapeQuotes(category) + "' AND " +
                        "amount='" + escapeQuotes(amount) + "' AND " +
                        "budget='" + escapeQuotes(budget) + "'";
                insertInto("table_budgets", condition, fieldsName, values);
                updateProgress(currentLine++, maxLines);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (JSONException e) {
            captureException("Error getting records from table budgets: ", e);
        }
    }

    /**
     * Restores card settings keyed by id_card, mapping show_card to show; id_card is stored as a
     * quoted text literal like every other value.
     */
    private void restoreCardviews() {
        try {
            JSONArray jsonArray = getRecords("backup_cardviews");
            JSONObject jsonRow;
            String fields = "id_card,name,period,sign,show,number";
            String condition;
            List<String> fieldsName;
            List<String> values;
            String idCard;

            db.beginTransaction();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonRow = jsonArray.getJSONObject(i);
                fieldsName = new ArrayList<>(Arrays.asList(fields.split(",")));
                idCard = jsonRow.getString("id_card");
                values = new ArrayList<>(Arrays.asList(
                        idCard,
                        jsonRow.getString("name"),
                        jsonRow.getString("period"),
                        jsonRow.getString("sign"),
                        jsonRow.getString("show_card"),
                        jsonRow.getString("number")
                ));
                condition = "id_card='" + escapeQuotes(idCard) + "'";
                insertInto("table_cardviews", condition, fieldsName, values);
                updateProgress(currentLine++, maxLines);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (JSONException e) {
            captureException("Error getting records from table cardviews: ", e);
        }
    }

    /**
     * Restores categories with the owning account stored as a name from getAccountName, so
     * createAccountList must have run first. A category counts as existing when account, name and
     * sign all match; number and selected start at 0.
     */
    private void restoreCategories() {
        try {
            JSONArray jsonArray = getRecords("backup_categories");
            JSONObject jsonRow;
            String fields = "account,category,icon,sign,number,selected";
            String condition;
            List<String> fieldsName;
            List<String> values;
            String account;
            String category;
            String sign;

            db.beginTransaction();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonRow = jsonArray.getJSONObject(i);
                fieldsName = new ArrayList<>(Arrays.asList(fields.split(",")));
                account = getAccountName(jsonRow.getInt("id_account"));
                category = jsonRow.getString("name");
                sign = jsonRow.getString("sign");
                values = new ArrayList<>(Arrays.asList(
                        account,
                        category,
                        jsonRow.getString("icon_name"),
                        sign,
                        "0",
                        "0"
                ));
                condition = "account='" + escapeQuotes(account) + "' AND " +
                        "category='" + escapeQuotes(category) + "' AND " +
                        "sign='" + escapeQuotes(sign) + "'";
                insertInto("table_categories", condition, fieldsName, values);
                updateProgress(currentLine++, maxLines);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (JSONException e) {
            captureException("Error getting records from table categories: ", e);
        }
    }

    /**
     * Restores currencies keyed by iso_code and keeps the backup's selected flag; runRestore has
     * already called unSelectAllCurrencies and setISOCode beforehand.
     */
    private void restoreCurrencies() {
        try {
            JSONArray jsonArray = getRecords("backup_currencies");
            JSONObject jsonRow;
            String fields = "iso_code,symbol,icon,selected";
            String condition;
            List<String> fieldsName;
            List<String> values;
            String isoCode;

            db.beginTransaction();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonRow = jsonArray.getJSONObject(i);
                fieldsName = new ArrayList<>(Arrays.asList(fields.split(",")));
                isoCode = jsonRow.getString("iso_code");
                values = new ArrayList<>(Arrays.asList(
                        jsonRow.getString("iso_code"),
                        jsonRow.getString("symbol"),
                        jsonRow.getString("icon_name"),
                        jsonRow.getString("selected")
                ));
                condition = "iso_code='" + escapeQuotes(isoCode) + "'";
                insertInto("table_currencies", condition, fieldsName, values);
                updateProgress(currentLine++, maxLines);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (JSONException e) {
            captureException("Error getting records from table currencies: ", e);
        }
    }

    /**
     * Restores movements: ids become names, date and time are reformatted, amount goes through
     * getNumeric, and the remaining fields, including date_idx, day, week, fortnight, month and
     * year, are copied as received. A movement counts as existing when date_idx, account, detail
     * and amount match.
     */
    private void restoreMovements() {
        try {
            JSONArray jsonArray = getRecords("backup_movements");
            JSONObject jsonRow;
            String fields = "account,category,amount,sign,detail,date,time,picture,code,confirmed,transfer,iso_code," +
                    "date_idx,day,week,fortnight,month,year,selected";
            String condition;
            List<String> fieldsName;
            List<String> values;
            String account;
            String category;
            String detail;
            String amount;
            String sign;
            String date;
            String time;
            String picture;
            String code;
            String confirmed;
            String transfer;
            String isoCode;
            String dateIdx;
            String day;
            String week;
            String fortnight;
            String month;
            String year;

            db.beginTransaction();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonRow = jsonArray.getJSONObject(i);
                fieldsName = new ArrayList<>(Arrays.asList(fields.split(",")));
                account = getAccountName(jsonRow.getInt("id_account"));
                category = getCategoryName(jsonRow.getInt("id_category"));
                amount = jsonRow.getString("amount");
                sign = jsonRow.getString("sign");
                detail = jsonRow.getString("detail");
                date = getDate(jsonRow.getString("date_record"));
                time = getTime(jsonRow.getString("time_record"));
                picture = jsonRow.getString("picture");
                code = jsonRow.getString("operation_code");
                confirmed = jsonRow.getString("confirmed");
                transfer = jsonRow.getString("transfer");
                isoCode = jsonRow.getString("iso_code");
                dateIdx = jsonRow.getString("date_idx");
                day = jsonRow.getString("day");
                week = jsonRow.getString("week");
                fortnight = jsonRow.getString("fortnight");
                month = jsonRow.getString("month");
                year = jsonRow.getString("year");
                values = new ArrayList<>(Arrays.asList(
                        account,
                        category,
                        getNumeric(amount),
                        sign,
                        detail,
                        date,
                        time,
                        picture,
                        code,
                        confirmed,
                        transfer,
                        isoCode,
                        dateIdx,
                        day,
                        week,
                        fortnight,
                        month,
                        year,
                        "0"
                ));
                condition = "date_idx='" + escapeQuotes(dateIdx) + "' AND " +
                        "account='" + escapeQuotes(account) + "' AND " +
                        "detail='" + escapeQuotes(detail) + "' AND " +
                        "amount='" + escapeQuotes(amount) + "'";
                insertInto("table_movements", condition, fieldsName, values);
                updateProgress(currentLine++, maxLines);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (JSONException e) {
            captureException("Error getting records from table movements: ", e);
        }
    }

    /**
     * Restores preferences from key_name and value; since runRestore empties table_preferences
     * first, only keys repeated within the backup are skipped.
     */
    private void restorePreferences() {
        try {
            JSONArray jsonArray = getRecords("backup_preferences");
            JSONObject jsonRow;
            String fields = "key,value";
            String condition;
            List<String> fieldsName;
            List<String> values;
            String key;

            db.beginTransaction();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonRow = jsonArray.getJSONObject(i);
                fieldsName = new ArrayList<>(Arrays.asList(fields.split(",")));
                key = jsonRow.getString("key_name");
                values = new ArrayList<>(Arrays.asList(key, jsonRow.getString("value")));
                condition = "key='" + escapeQuotes(key) + "'";
                insertInto("table_preferences", condition, fieldsName, values);
                updateProgress(currentLine++, maxLines);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (JSONException e) {
            captureException("Error getting records from table preferences: ", e);
        }
    }

    /**
     * Runs in a fixed order: reset local data, pick the ISO code, build the lookup lists, then
     * restore tables, because restoreAutomatics, restoreBudgets, restoreCategories and
     * restoreMovements resolve ids through lists that must already be full. A failure in one step
     * is recorded but does not stop the later steps.
     */
    private void runRestore(OnProcessEnd process) {
        // Reset database
        currentLine = 0;
        database.reset(false);
        database.resetTable("table_preferences");
        database.unSelectAllCurrencies();
        database.setISOCode(getIsoCode());
        // Build lookup lists and restore tables
        createAccountList();
        createCategoryList();
        createExtraList();
        restoreAccounts();
        restoreAutomatics();
        restoreBudgets();
        restoreCardviews();
        restoreCategories();
        restoreCurrencies();
        restoreMovements();
        restorePreferences();
        // Finish
        new Handler(Looper.getMainLooper()).post(new SaveDatabaseRunnable(this, process, 1));
    }

    /**
     * Builds the non-cancelable success dialog with a single text line; its OK button dismisses
     * it.
     */
    private void showDialogMessage() {
        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_information, false);
        dialog.setCancelable(false);
        TextView textLine1 = customDialog.setTextDialog(R.id.textLine1);
        TextView textLine2 = customDialog.setTextDialog(R.id.textLine2);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        textLine1.setText(R.string.message_information_02);
        textLine2.setVisibility(View.GONE);
        buttonOk.setText(R.string.button_ok);
        buttonOk.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * The percentage is computed in integer arithmetic before the conversion to double, so 7 of 15
     * steps gives 700 / 15 = 46, not 46.67. It writes to the widgets created in execute, so it
     * relies on execute having run first.
     */
    private void showProgress(int currentLine, int maxLines) {
        double percent = (currentLine * 100) / maxLines;
        String message = functions.roundDouble(percent) + " %";
        textProgress.setText(message);
        progressBar.setProgress(currentLine);
    }

    /**
     * Ascending by id; createExtraList relies on this order to read the lowest id at index 0.
     */
    private void sortList(List<Value> listValues) {
        Collections.sort(listValues, (value1, value2) -> Integer.compare(value1.getId(), value2.getId()));
    }

    /**
     * Progress widgets belong to the UI thread, so each update is posted there through the
     * activity; the two numbers are passed as values at call time, so later increments do not
     * change them.
     */
    private void updateProgress(int currentLine, int maxLines) {
        activity.runOnUiThread(new DeferredCallRunnable(currentLine, maxLines, 2, this));
    }

    /**
     * Entry point: builds the progress dialog, sets the bar's maximum from getTotalLines, then
     * starts the work on a new single-thread executor so the caller returns at once. textProgress
     * and progressBar are assigned here, which is why progress updates depend on execute having
     * run.
     */
    public void execute(OnProcessEnd process) {
        dialogProgress = customDialog.buildDialog(R.layout.dialog_progress_line, true);
        dialogProgress.setCancelable(false);
        progressBar = customDialog.setProgress(R.id.progressBar, R.drawable.progressbar_blue);
        textProgress = customDialog.setTextDialog(R.id.textProgress);
        customDialog.setTextDialog(R.id.textMessage1);
        customDialog.setTextDialog(R.id.textMessage2);
        // Counted before the background work starts; a backup without a content array is already
        // marked failed here through getRecords.
        maxLines = getTotalLines();
        progressBar.setMax(maxLines);
        textProgress.setText("0%");
        Executors.newSingleThreadExecutor().execute(new SaveDatabaseRunnable(this, process, 0));
    }

    /**
     * Runs the caller's callback first, then closes the progress dialog and the optional loading
     * dialog, and shows either the success message or the last error stored by captureException.
     */
    private void finishProcess(OnProcessEnd process) {
        process.onEnd();
        dialogProgress.dismiss();
        if (dialogLoading != null)
            dialogLoading.dismiss();
        if (success)
            showDialogMessage();
        else
            customDialog.showDialog(R.string.message_attention_04, message, R.layout.dialog_attention);
    }

    /**
     * Orders two values by ascending id, the same ordering sortList applies.
     */
    public static int compareById(Value v1, Value v2) {
        return Integer.compare(v1.getId(), v2.getId());
    }

    /**
     * Static forwarders to the private finishProcess, runRestore and showProgress, so other
     * classes holding an instance can invoke them.
     */
    public static void finishProcess(SaveDatabaseFromJson obj, OnProcessEnd process) {
        obj.finishProcess(process);
    }

    public static void runRestore(SaveDatabaseFromJson obj, OnProcessEnd process) {
        obj.runRestore(process);
    }

    public static void showProgress(SaveDatabaseFromJson obj, int currentLine, int maxLines) {
        obj.showProgress(currentLine, maxLines);
    }

    /**
     * Dismisses the given dialog and ignores the view argument, which gives it the shape of a
     * click handler.
     */
    public static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }
}
