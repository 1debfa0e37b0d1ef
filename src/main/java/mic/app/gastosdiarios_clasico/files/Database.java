/*
 * Stores all of the app's data in one SQLite file and gives the screens typed reads and writes
 * over it. The TABLES array is the only schema: createTables and addMissingColumns both read it,
 * and onCreate, onUpgrade, onDowngrade and verifyColumns all run them, so a file of any age ends
 * up with every listed table and column. Writes go through writeRow, which inserts on id 0 and
 * otherwise updates by _id. Totals are built by joining three pieces: normalizeWhere for the
 * caller's condition, getSqlAccounts for the shown accounts, and getRates for the factors that
 * convert each account into the app currency.
 */
package mic.app.gastosdiarios_clasico.files;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.models.ModelCurrency;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.IconFactory;

/**
 * The app database, kept in the file "database" that the backups copy. Movements, accounts,
 * categories, budgets, frequent operations (automatics), cards, currencies and preferences each
 * have a table; table_records is an older table that is still renamed and cleaned with the
 * accounts and categories.
 * Dates are stored as dd/MM/yyyy text, flags as 0/1, and the app currency is the row of
 * table_currencies marked selected. Accounts marked selected are the ones the screens show; with
 * none marked, all accounts are shown.
 * Write-ahead logging is off, so the file alone always holds the committed data and a plain copy of
 * it is a complete backup.
 */
public class Database extends SQLiteOpenHelper {

    /**
     * Tag for every log line written by this class.
     */
    private static final String TAG = "DATABASE";
    /**
     * File name handed to SQLiteOpenHelper; the helper creates or opens this file lazily, on the
     * first getReadableDatabase or getWritableDatabase call.
     */
    private static final String DATABASE_NAME = "database";
    /**
     * SQLiteOpenHelper compares this number with the file's stored version. It runs onUpgrade when
     * the stored version is lower and onDowngrade when it is higher.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Each inner array is one table: element 0 is the table name and the rest are column
     * definitions of the form "name TYPE DEFAULT value". addMissingColumns takes the column name
     * as the text before the first space, so every definition must start with the bare name. To
     * add a column, append its definition here. Existing files then gain it through
     * addMissingColumns, with old rows holding the DEFAULT. The _id key is added by createTables
     * and is not listed.
     */
    private static final String[][] TABLES = {
            {"table_movements",
                    "account TEXT DEFAULT ''", "category TEXT DEFAULT ''", "amount REAL DEFAULT 0",
                    "sign TEXT DEFAULT ''", "detail TEXT DEFAULT ''", "date TEXT DEFAULT ''",
                    "time TEXT DEFAULT ''", "picture TEXT DEFAULT ''", "code TEXT DEFAULT ''",
                    "confirmed INTEGER DEFAULT 0", "transfer INTEGER DEFAULT 0",
                    "iso_code TEXT DEFAULT ''", "date_idx TEXT DEFAULT ''", "day INTEGER DEFAULT 0",
                    "week INTEGER DEFAULT 0", "fortnight INTEGER DEFAULT 0", "month INTEGER DEFAULT 0",
                    "year INTEGER DEFAULT 0", "selected INTEGER DEFAULT 0"},
            {"table_accounts",
                    "account TEXT DEFAULT ''", "detail TEXT DEFAULT ''", "initial_balance REAL DEFAULT 0",
                    "sign TEXT DEFAULT '+'", "iso_code TEXT DEFAULT ''", "rate REAL DEFAULT 1",
                    "icon TEXT DEFAULT ''", "income REAL DEFAULT 0", "expense REAL DEFAULT 0",
                    "balance REAL DEFAULT 0", "negative_max REAL DEFAULT 0", "positive_max REAL DEFAULT 0",
                    "value_type INTEGER DEFAULT 1", "include_total INTEGER DEFAULT 1",
                    "selected INTEGER DEFAULT 0"},
            {"table_categories",
                    "account TEXT DEFAULT ''", "category TEXT DEFAULT ''", "icon TEXT DEFAULT ''",
                    "sign TEXT DEFAULT ''", "number INTEGER DEFAULT 0", "selected INTEGER DEFAULT 0"},
            {"table_budgets",
                    "account TEXT DEFAULT ''", "category TEXT DEFAULT ''", "period INTEGER DEFAULT 0",
                    "amount REAL DEFAULT 0", "budget REAL DEFAULT 0", "initial_date TEXT DEFAULT ''",
                    "final_date TEXT DEFAULT ''", "show INTEGER DEFAULT 1", "number INTEGER DEFAULT 0",
                    "selected INTEGER DEFAULT 0"},
            {"table_automatics",
                    "title TEXT DEFAULT ''", "period INTEGER DEFAULT 0", "repeat INTEGER DEFAULT 0",
                    "each INTEGER DEFAULT 0", "enabled INTEGER DEFAULT 0", "account TEXT DEFAULT ''",
                    "category TEXT DEFAULT ''", "amount REAL DEFAULT 0", "sign TEXT DEFAULT ''",
                    "detail TEXT DEFAULT ''", "code TEXT DEFAULT ''", "initial_date TEXT DEFAULT ''",
                    "next_date TEXT DEFAULT ''", "counter INTEGER DEFAULT 0", "selected INTEGER DEFAULT 0"},
            {"table_cardviews",
                    "id_card INTEGER DEFAULT 0", "name TEXT DEFAULT ''", "period INTEGER DEFAULT 0",
                    "sign TEXT DEFAULT ''", "show INTEGER DEFAULT 1", "number INTEGER DEFAULT 0"},
            {"table_currencies",
                    "iso_code TEXT DEFAULT ''", "symbol TEXT DEFAULT ''", "icon TEXT DEFAULT ''",
                    "selected INTEGER DEFAULT 0"},
            {"table_preferences",
                    "key TEXT DEFAULT ''", "value TEXT DEFAULT ''"},
            {"table_records",
                    "account TEXT DEFAULT ''", "category TEXT DEFAULT ''"}
    };

    // Tables holding the user's data, emptied by reset; currencies and preferences stay
    private static final String[] USER_TABLES = {"table_movements", "table_accounts", "table_categories",
            "table_budgets", "table_automatics", "table_cardviews", "table_records"};

    // ISO code and symbol of the currencies offered on first run; the flag icon is "flag_" + code
    private static final String[][] CURRENCIES = {
            {"AED", "د.إ"}, {"ARS", "$"}, {"AUD", "$"}, {"BDT", "৳"}, {"BGN", "лв"}, {"BOB", "Bs"},
            {"BRL", "R$"}, {"CAD", "$"}, {"CHF", "Fr"}, {"CLP", "$"}, {"CNY", "¥"}, {"COP", "$"},
            {"CRC", "₡"}, {"CUP", "$"}, {"CZK", "Kč"}, {"DKK", "kr"}, {"DOP", "RD$"}, {"DZD", "دج"},
            {"EUR", "€"}, {"GBP", "£"}, {"GTQ", "Q"}, {"HKD", "$"}, {"HNL", "L"}, {"HUF", "Ft"},
            {"IDR", "Rp"}, {"ILS", "₪"}, {"INR", "₹"}, {"JPY", "¥"}, {"KES", "KSh"}, {"KRW", "₩"},
            {"MAD", "DH"}, {"MXN", "$"}, {"MYR", "RM"}, {"NGN", "₦"}, {"NIO", "C$"}, {"NOK", "kr"},
            {"NZD", "$"}, {"PAB", "B/."}, {"PEN", "S/"}, {"PHP", "₱"}, {"PKR", "₨"}, {"PLN", "zł"},
            {"PYG", "₲"}, {"QAR", "ر.ق"}, {"RON", "lei"}, {"RUB", "₽"}, {"SAR", "ر.س"}, {"SEK", "kr"},
            {"SGD", "$"}, {"THB", "฿"}, {"TRY", "₺"}, {"TWD", "NT$"}, {"UAH", "₴"}, {"USD", "$"},
            {"UYU", "$"}, {"VES", "Bs"}, {"VND", "₫"}, {"ZAR", "R"}
    };

    /**
     * Used for resource strings (default names, labels) and to look up drawables by name.
     */
    private final Context context;
    /**
     * Derives the date parts in putDate and the date index, parses amount text, and reads the
     * default category list from resources.
     */
    private final Functions functions;
    /**
     * Turns the stored icon names of accounts and categories into drawable resource ids.
     */
    private final IconFactory iconFactory;

    /**
     * The constructor does not open the file; the helper opens it on the first get...Database
     * call.
     */
    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        functions = new Functions(context);
        iconFactory = new IconFactory(context);
        // Set here, before anything opens the file, so the very first connection already uses a
        // rollback journal and never a write-ahead log.
        setWriteAheadLoggingEnabled(false);
    }

    /**
     * Runs only for a file with no stored version, meaning a fresh database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Tables are created before columns are checked. getColumns returns an empty list for a
     * missing table, so addMissingColumns would otherwise try to ALTER a table that does not
     * exist.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTables(db);
        addMissingColumns(db);
    }

    /**
     * A restored file may come from another version; its tables are kept and brought up to date by
     * verifyColumns instead.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The same create-then-add order as onUpgrade, for the same reason.
        createTables(db);
        addMissingColumns(db);
    }

    /*---------------------------------------------------------------------------------------------
                                            TABLES
     ---------------------------------------------------------------------------------------------*/

    private void createTables(SQLiteDatabase db) {
        // For table_preferences this builds "CREATE TABLE IF NOT EXISTS table_preferences (_id
        // INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT DEFAULT '', value TEXT DEFAULT '')". IF NOT
        // EXISTS lets this run on every open without error, and it leaves an existing table
        // untouched even when that table lacks columns.
        for (String[] table : TABLES) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table[0]
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (int i = 1; i < table.length; i++) {
                sql.append(", ").append(table[i]);
            }
            db.execSQL(sql.append(")").toString());
        }
    }

    /**
     * Only adds columns; it never removes or changes them. A column present in the file but absent
     * from TABLES stays as it is. Example: a file whose table_accounts lacks "rate" gets "ALTER
     * TABLE table_accounts ADD COLUMN rate REAL DEFAULT 1", and every existing account then reads
     * rate 1.
     */
    private void addMissingColumns(SQLiteDatabase db) {
        for (String[] table : TABLES) {
            List<String> columns = getColumns(db, table[0]);
            for (int i = 1; i < table.length; i++) {
                String column = table[i].substring(0, table[i].indexOf(' '));
                if (!columns.contains(column)) {
                    Log.i(TAG, "adding column " + column + " to " + table[0]);
                    db.execSQL("ALTER TABLE " + table[0] + " ADD COLUMN " + table[i]);
                }
            }
        }
    }

    private List<String> getColumns(SQLiteDatabase db, String table) {
        List<String> columns = new ArrayList<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext()) {
            columns.add(c.getString(c.getColumnIndexOrThrow("name")));
        }
        c.close();
        return columns;
    }

    /**
     * Closes the helper's open connection. The next get...Database call reopens the file, which is
     * needed after the file has been replaced on disk.
     */
    public void closeDatabase() {
        close();
    }

    /**
     * Reads the file's stored user version. If the file is not yet open, opening it may first run
     * onCreate, onUpgrade or onDowngrade.
     */
    public int getVersion() {
        return getReadableDatabase().getVersion();
    }

    /**
     * The table name goes straight into the SQL through getRowCount, so it must name an existing
     * table.
     */
    public boolean isTableEmpty(String table) {
        return getRowCount(table) == 0;
    }

    /**
     * Uses a bound parameter, so the name is matched exactly and may contain any characters.
     */
    public boolean isTableExists(String table) {
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    /**
     * COUNT(*) always returns exactly one row, so the 0 fallback is only a guard.
     */
    private int getRowCount(String table) {
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null);
        int count = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return count;
    }

    /**
     * "rows" gives the number of rows of the table, "cols" its number of columns.
     */
    public int getCount(String table, String what) {
        // Only the exact text "cols" counts columns; any other value, including "rows", counts
        // rows.
        if (what.equals("cols")) {
            return getColumns(getReadableDatabase(), table).size();
        }
        return getRowCount(table);
    }

    /**
     * Adds to existing tables the columns an older version of the file lacks, and creates the
     * tables it lacks.
     */
    public void verifyColumns() {
        // Opening the file may already have run onUpgrade. Both steps run again regardless, which
        // also repairs a file that carries the current version number but was written by a build
        // with fewer tables or columns.
        SQLiteDatabase db = getWritableDatabase();
        createTables(db);
        addMissingColumns(db);
    }

    /**
     * Drops the tables that are no longer part of the database.
     */
    public void verifyDeleteOldTables() {
        // The names kept are exactly the table names listed in TABLES.
        List<String> known = new ArrayList<>();
        for (String[] table : TABLES) known.add(table[0]);
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        List<String> old = new ArrayList<>();
        while (c.moveToNext()) {
            String name = c.getString(0);
            // Tables whose names start with "sqlite_" are SQLite's own (AUTOINCREMENT keeps its
            // counters in sqlite_sequence), and android_metadata belongs to the Android framework;
            // both are left alone.
            if (!known.contains(name) && !name.startsWith("sqlite_") && !name.equals("android_metadata")) {
                old.add(name);
            }
        }
        c.close();
        // Names are collected first and dropped only after the cursor is closed, so the schema is
        // never changed while sqlite_master is still being read.
        for (String name : old) {
            Log.i(TAG, "dropping old table " + name);
            // The name is quoted as an identifier with inner double quotes doubled, so a name
            // containing spaces or quotes is dropped as one whole name.
            db.execSQL("DROP TABLE IF EXISTS \"" + name.replace("\"", "\"\"") + "\"");
        }
    }

    /**
     * Removes the budgets left behind by deleted accounts; budgets of all accounts stay.
     */
    public void verifyBudgets() {
        // Example: with accounts Cash and Card, a budget on "Bank" is deleted, while budgets on
        // Cash, on Card and on the all-accounts label (R.string.account_all) stay.
        getWritableDatabase().delete("table_budgets",
                "account<>? AND account NOT IN (SELECT account FROM table_accounts)",
                new String[]{context.getString(R.string.account_all)});
    }

    /**
     * Keeps one row per key (the first one written).
     */
    public void cleanTablePreferences() {
        // Ids come from AUTOINCREMENT and only grow, so MIN(_id) is the oldest row of each key.
        // Example: key rows with ids 3, 8 and 12 keep 3 and delete 8 and 12.
        getWritableDatabase().execSQL("DELETE FROM table_preferences WHERE _id NOT IN "
                + "(SELECT MIN(_id) FROM table_preferences GROUP BY key)");
    }

    /**
     * Empties the user's tables. With createDefaults the default accounts, categories and budgets
     * are written again, as on a first start; without it (before a restore) the tables stay empty.
     * Currencies and the app currency are kept.
     */
    public void reset(boolean createDefaults) {
        // All user tables are emptied in one transaction, so either every table is cleared or, if
        // a delete throws, none is.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String table : USER_TABLES) db.delete(table, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The defaults are written after the transaction has committed, each insert on its own.
        // Categories and budgets are tied to the cash account by name; accounts are created with
        // the example card and savings accounts as well.
        if (createDefaults) {
            createCategories(context.getString(R.string.cash));
            createAccounts(true);
            createBudgets();
        }
    }

    /**
     * Empties any table by name, with no check against USER_TABLES.
     */
    public void resetTable(String table) {
        getWritableDatabase().delete(table, null, null);
    }

    /*---------------------------------------------------------------------------------------------
                                      GENERIC READS AND WRITES
     ---------------------------------------------------------------------------------------------*/

    public Cursor getCursor(String sql) {
        // The SQL runs exactly as given, with no bound arguments. The caller owns the returned
        // cursor and must close it.
        return getReadableDatabase().rawQuery(sql, null);
    }

    public Cursor getCursorOrder(String table, String columns, String orderBy) {
        // An empty where is skipped by getCursorWhere, so this reads every row in the given order.
        return getCursorWhere(table, columns, "", orderBy);
    }

    /**
     * Example: ("table_accounts", "account, balance", "selected=1", "account") builds "SELECT
     * account, balance FROM table_accounts WHERE selected=1 ORDER BY account". A blank where or
     * orderBy drops its clause. Both are pasted in as text, and the caller must close the cursor.
     */
    public Cursor getCursorWhere(String table, String columns, String where, String orderBy) {
        String sql = "SELECT " + columns + " FROM " + table;
        if (where != null && !where.trim().isEmpty()) sql += " WHERE " + where;
        if (orderBy != null && !orderBy.trim().isEmpty()) sql += " ORDER BY " + orderBy;
        return getReadableDatabase().rawQuery(sql, null);
    }

    /**
     * The value is bound as text; in a REAL or INTEGER column SQLite's column affinity stores
     * numeric-looking text as a number. A blank where updates every row of the table.
     */
    public void update(String table, String column, String value, String where) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        getWritableDatabase().update(table, values, emptyToNull(where), null);
    }

    /**
     * A blank where becomes null, which deletes every row of the table.
     */
    public void delete(String table, String where) {
        getWritableDatabase().delete(table, emptyToNull(where), null);
    }

    /**
     * SQLiteDatabase.update and delete treat a null where clause as "no filter".
     */
    private String emptyToNull(String where) {
        return (where == null || where.trim().isEmpty()) ? null : where;
    }

    /**
     * Never null: a missing column or a NULL value gives "".
     */
    public String getString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        if (index < 0 || c.isNull(index)) return "";
        return c.getString(index);
    }

    /**
     * A missing column gives 0 instead of the exception that getColumnIndexOrThrow would raise.
     */
    public double getDouble(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? 0 : c.getDouble(index);
    }

    public int getInteger(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? 0 : c.getInt(index);
    }

    /**
     * Flags are stored as 0/1, and any non-zero value counts as true; a missing column counts as
     * false.
     */
    public boolean getBoolean(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index >= 0 && c.getInt(index) != 0;
    }

    /**
     * The largest id currently in the table. Since AUTOINCREMENT never reuses ids, this is lower
     * than the last id handed out whenever the newest row has been deleted. MAX returns one row
     * even for an empty table.
     */
    public int getLastId(String table) {
        Cursor c = getReadableDatabase().rawQuery("SELECT MAX(_id) FROM " + table, null);
        int id = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return id;
    }

    /**
     * Reads the first column of the first row; no row or a NULL value gives "".
     */
    private String queryString(String sql, String... args) {
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        String value = (c.moveToFirst() && !c.isNull(0)) ? c.getString(0) : "";
        c.close();
        return value;
    }

    /**
     * True when the query returns at least one row; only the row count matters, not what it holds.
     */
    private boolean exists(String sql, String... args) {
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        boolean found = c.moveToFirst();
        c.close();
        return found;
    }

    /**
     * Only the columns put into values are written. On insert, the rest take their DEFAULT; on
     * update, the rest keep their current value. An id that matches no row updates nothing and
     * inserts nothing.
     */
    private void writeRow(String table, int id, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        if (id == 0) {
            db.insert(table, null, values);
        } else {
            db.update(table, values, "_id=?", new String[]{String.valueOf(id)});
        }
    }

    /*---------------------------------------------------------------------------------------------
                                            MOVEMENTS
     ---------------------------------------------------------------------------------------------*/

    private void putDate(ContentValues values, String date) {
        // The integer parts are derived from the date text through Functions and stored next to
        // it, so getYears, getMonths and period filters can query plain integers. Every write that
        // changes "date" must go through here so the parts stay in step with the text.
        values.put("date", date);
        values.put("day", functions.getDayInteger(date));
        values.put("week", functions.getWeekInteger(date));
        values.put("fortnight", functions.getBiweekInteger(date));
        values.put("month", functions.getMonthInteger(date));
        values.put("year", functions.getYearInteger(date));
    }

    /**
     * id 0 inserts a new movement, any other id rewrites that row. The movement takes the currency
     * of its account (the app currency when the account has none).
     */
    public void writeMovement(int id, String account, String category, String amount, String sign,
                              String detail, String date, String time, String dateIdx, String picture,
                              String code, boolean confirmed, boolean transfer) {
        // queryString gives "" both for an unknown account and for an account with no currency,
        // and either case falls back to the app currency.
        String isoCode = getISOCodeFromAccount(account);
        if (isoCode.isEmpty()) isoCode = getISOCode();
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("category", category);
        // Stored as a REAL parsed from the amount text, so sums and comparisons work numerically.
        values.put("amount", functions.strToDouble(amount));
        values.put("sign", sign);
        values.put("detail", detail);
        putDate(values, date);
        values.put("time", time);
        values.put("date_idx", dateIdx);
        values.put("picture", picture);
        values.put("code", code);
        // ContentValues stores a boolean as 1 or 0, matching the INTEGER flag columns.
        values.put("confirmed", confirmed);
        values.put("transfer", transfer);
        values.put("iso_code", isoCode);
        writeRow("table_movements", id, values);
    }

    /**
     * A movement posted by a frequent operation: not confirmed, no photos, tagged with the
     * operation's code.
     */
    public void writeMovementFromScheduler(int id, String account, String category, String amount,
                                           String sign, String detail, String date, String time,
                                           String code) {
        // Unlike writeMovement, the date index here is made unique against existing movements, so
        // two operations posting at the same date and time get different indexes.
        writeMovement(id, account, category, amount, sign, detail, date, time,
                getUniqueDateIdx(date, time), "", code, false, false);
    }

    /**
     * The two rows of a transfer share dateIdx. Both take the new detail, date and time; the amount
     * changes only on the rows in the isoCode currency, since a transfer between currencies holds
     * a different amount on each side.
     */
    public void updateTransfer(String amount, String detail, String date, String time, String dateIdx,
                               String isoCode) {
        // Uses two updates because the amount must only touch one side of the transfer. Example: a
        // transfer stored as 100 on the USD row and 90 on the EUR row, updated with amount "120"
        // and isoCode "USD", ends with 120 on the USD row and 90 on the EUR row; both rows get the
        // new detail, date and time.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("detail", detail);
        putDate(values, date);
        values.put("time", time);
        db.update("table_movements", values, "transfer=1 AND date_idx=?", new String[]{dateIdx});
        values = new ContentValues();
        values.put("amount", functions.strToDouble(amount));
        db.update("table_movements", values, "transfer=1 AND date_idx=? AND iso_code=?",
                new String[]{dateIdx, isoCode});
    }

    /**
     * The date index (yyyyMMddHHmmss) of the date and time, moved on by one second at a time until
     * no movement uses it.
     */
    public String getUniqueDateIdx(String date, String time) {
        // The index comes from Functions.getDateIdx. If that text is not a whole number, it is
        // returned unchanged without any uniqueness check.
        String dateIdx = functions.getDateIdx(date, time);
        long value;
        try {
            value = Long.parseLong(dateIdx);
        } catch (NumberFormatException e) {
            return dateIdx;
        }
        // Each existing movement on the candidate index pushes it up by one. Example: if ...00 and
        // ...01 are both taken, the result is ...02.
        while (exists("SELECT _id FROM table_movements WHERE date_idx=?", dateIdx)) {
            value++;
            dateIdx = String.valueOf(value);
        }
        return dateIdx;
    }

    /**
     * Lets callers pass a condition either bare or as a fragment starting with AND, in any letter
     * case. Example: "  and month=3 " becomes "month=3". Null becomes "", which the sums read as
     * "no extra condition".
     */
    private String normalizeWhere(String where) {
        if (where == null) return "";
        String text = where.trim();
        if (text.toUpperCase(Locale.US).startsWith("AND ")) text = text.substring(4).trim();
        return text;
    }

    public double getSum(String sign, String where) {
        // The class tag stands in for the caller's name in the log.
        return getSum(sign, where, TAG);
    }

    /**
     * Sum of the amounts of the movements with this sign that meet where (where holds the account
     * filter when one is wanted). caller only names the screen in the log.
     */
    public double getSum(String sign, String where, String caller) {
        String condition = normalizeWhere(where);
        // The condition is wrapped in parentheses so an OR inside it cannot escape the sign
        // filter. Example: "account='Cash' OR account='Card'" becomes "sign=? AND (account='Cash'
        // OR account='Card')".
        String sql = "SELECT SUM(amount) FROM table_movements WHERE sign=?"
                + (condition.isEmpty() ? "" : " AND (" + condition + ")");
        Cursor c = getReadableDatabase().rawQuery(sql, new String[]{sign});
        // SUM is an aggregate and always returns one row.
        double sum = c.moveToFirst() ? c.getDouble(0) : 0;
        c.close();
        Log.i(TAG, "getSum() " + caller + ": " + sum);
        return sum;
    }

    /**
     * Sum over the shown accounts (see getSqlAccounts) of the movements that meet where, with an
     * empty sign meaning both signs. Amounts of an account in another currency than the app's are
     * multiplied by the account's rate, unless the account has no currency or no positive rate.
     */
    public double getSumMultiCurrency(String sign, String where, String caller) {
        String condition = normalizeWhere(where);
        List<String> args = new ArrayList<>();
        // The shown-accounts condition comes first and is always present, which is why sign and
        // where are appended with AND.
        StringBuilder sql = new StringBuilder("SELECT account, SUM(amount) FROM table_movements WHERE ")
                .append(getSqlAccounts());
        if (!sign.isEmpty()) {
            sql.append(" AND sign=?");
            args.add(sign);
        }
        if (!condition.isEmpty()) sql.append(" AND (").append(condition).append(")");
        // Grouping by account gives one subtotal per account, so each subtotal can be multiplied
        // by that account's own rate.
        sql.append(" GROUP BY account");

        // Factors are read before the movements query; an account missing from the map (one with
        // movements but no row in table_accounts) is counted at factor 1.
        Map<String, Double> rates = getRates();
        double sum = 0;
        Cursor c = getReadableDatabase().rawQuery(sql.toString(), args.toArray(new String[0]));
        while (c.moveToNext()) {
            Double rate = rates.get(c.getString(0));
            // Example: Cash in the app currency sums 200 (factor 1), and Card in EUR with rate 1.1
            // sums 100, giving 200 + 110 = 310.
            sum += c.getDouble(1) * (rate == null ? 1 : rate);
        }
        c.close();
        Log.i(TAG, "getSumMultiCurrency() " + caller + ": " + sum);
        return sum;
    }

    /**
     * The factor that turns each account's amounts into the app currency.
     */
    private Map<String, Double> getRates() {
        // The app currency is read once for the whole map. If two accounts share a name, the later
        // row's factor replaces the earlier one.
        Map<String, Double> rates = new HashMap<>();
        String appCode = getISOCode();
        Cursor c = getReadableDatabase().rawQuery("SELECT account, iso_code, rate FROM table_accounts", null);
        while (c.moveToNext()) {
            String isoCode = c.isNull(1) ? "" : c.getString(1);
            double rate = c.getDouble(2);
            // Example: with the app currency USD, an account in EUR at rate 1.1 gets 1.1. Accounts
            // in USD, with an empty code, or with rate 0 or below all get 1.
            boolean convert = !isoCode.isEmpty() && !isoCode.equals(appCode) && rate > 0;
            rates.put(c.getString(0), convert ? rate : 1);
        }
        c.close();
        return rates;
    }

    public ArrayList<String> getYears(String order) {
        // Only "DESC" in any letter case sorts descending; every other value, null included, sorts
        // ascending. Only these two fixed words ever reach the SQL.
        String direction = "DESC".equalsIgnoreCase(order) ? "DESC" : "ASC";
        ArrayList<String> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT DISTINCT year FROM table_movements ORDER BY year " + direction, null);
        while (c.moveToNext()) list.add(c.getString(0));
        c.close();
        return list;
    }

    /**
     * Months that have at least one movement in the year, ascending; a year with none gives an
     * empty list.
     */
    public ArrayList<Integer> getMonths(int year) {
        ArrayList<Integer> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT DISTINCT month FROM table_movements WHERE year=? ORDER BY month",
                new String[]{String.valueOf(year)});
        while (c.moveToNext()) list.add(c.getInt(0));
        c.close();
        return list;
    }

    /*---------------------------------------------------------------------------------------------
                                            ACCOUNTS
     ---------------------------------------------------------------------------------------------*/

    /**
     * The names of the accounts marked selected, or of all accounts when none is.
     */
    private List<String> getShownAccounts() {
        // Selection by flag decides what the sums and pickers cover; an empty selection means
        // every account.
        List<String> list = getListSelectedAccounts();
        return list.isEmpty() ? getListAccounts() : list;
    }

    /**
     * A complete condition on the account column for the shown accounts, such as
     * (account='Cash' OR account='Card'), to be followed by " AND ...".
     */
    public String getSqlAccounts() {
        // With no accounts at all, the condition "(account <> '*')" matches every movement whose
        // account is not NULL and not the literal "*", so the surrounding query stays valid.
        List<String> accounts = getShownAccounts();
        if (accounts.isEmpty()) return "(account <> '*')";
        StringBuilder sql = new StringBuilder();
        for (String account : accounts) {
            if (sql.length() > 0) sql.append(" OR ");
            // Single quotes are doubled so a name is kept as one SQL string; for example, Travel
            // 'A' becomes 'Travel ''A'''.
            sql.append("account='").append(account.replace("'", "''")).append("'");
        }
        return "(" + sql + ")";
    }

    /**
     * Skipping an existing name keeps repeated calls from creating duplicates. Only the name, icon
     * and selected flag differ between the default accounts.
     */
    private void insertAccount(String account, String icon, boolean selected) {
        if (existAccount(account)) return;
        writeAccount(0, account, "", 0, "+", getISOCode(), 1, icon, 0, 0, 0,
                1000, 1000, true, true, selected);
    }

    /**
     * Writes the cash account, selected; withExamples adds the card and savings accounts. They
     * start like a new account of the accounts screen: income type, rate 1, limits of 1000,
     * included in the totals, in the app currency.
     */
    public void createAccounts(boolean withExamples) {
        // Cash is created selected, so right after a reset the screens show only the cash account.
        insertAccount(context.getString(R.string.cash), "acc_cash", true);
        if (withExamples) {
            insertAccount(context.getString(R.string.account_name_01), "acc_cards", false);
            insertAccount(context.getString(R.string.account_name_02), "acc_savings", false);
        }
    }

    /**
     * Rewrites only the three totals, matched by name, so every row with that name is changed.
     */
    public void writeAccount(String account, double income, double expense, double balance) {
        ContentValues values = new ContentValues();
        values.put("income", income);
        values.put("expense", expense);
        values.put("balance", balance);
        getWritableDatabase().update("table_accounts", values, "account=?", new String[]{account});
    }

    /**
     * Booleans are stored as 1/0. id 0 inserts through writeRow; any other id rewrites all the
     * listed columns of that row.
     */
    public void writeAccount(int id, String account, String detail, double initialBalance, String sign,
                             String isoCode, double rate, String icon, double income, double expense,
                             double balance, double negativeMax, double positiveMax, boolean valueType,
                             boolean includeTotal, boolean selected) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("detail", detail);
        values.put("initial_balance", initialBalance);
        values.put("sign", sign);
        values.put("iso_code", isoCode);
        values.put("rate", rate);
        values.put("icon", icon);
        values.put("income", income);
        values.put("expense", expense);
        values.put("balance", balance);
        values.put("negative_max", negativeMax);
        values.put("positive_max", positiveMax);
        values.put("value_type", valueType);
        values.put("include_total", includeTotal);
        values.put("selected", selected);
        writeRow("table_accounts", id, values);
    }

    /**
     * Exact, case-sensitive name match over all accounts.
     */
    public boolean existAccount(String account) {
        return exists("SELECT _id FROM table_accounts WHERE account=?", account);
    }

    /**
     * Excludes the row being edited, so saving account 5 under its own unchanged name does not
     * count as a duplicate.
     */
    public boolean existAccount(String account, int id) {
        return exists("SELECT _id FROM table_accounts WHERE account=? AND _id<>?", account, String.valueOf(id));
    }

    /**
     * A null account drops the where clause, so the flag is set on every account.
     */
    private void setAccountSelected(String account, boolean selected) {
        ContentValues values = new ContentValues();
        values.put("selected", selected);
        getWritableDatabase().update("table_accounts", values,
                account == null ? null : "account=?", account == null ? null : new String[]{account});
    }

    public void selectAccount(String account) {
        setAccountSelected(account, true);
    }

    public void unSelectAccount(String account) {
        setAccountSelected(account, false);
    }

    public void selectAllAccounts() {
        setAccountSelected(null, true);
    }

    public void unSelectAllAccounts() {
        setAccountSelected(null, false);
    }

    /**
     * The first selected account, or the text of R.string.all when no account is selected.
     */
    public String getFirstSelectedAccount() {
        // The first account by _id among the selected ones.
        List<String> list = getListSelectedAccounts();
        return list.isEmpty() ? context.getString(R.string.all) : list.get(0);
    }

    /**
     * The selected accounts as a label ("Cash, Card"), or the all-accounts text when none is.
     */
    public String getSelectedAccounts() {
        List<String> list = getListSelectedAccounts();
        // Names are joined in _id order.
        return list.isEmpty() ? context.getString(R.string.account_all) : String.join(", ", list);
    }

    public List<String> getListSelectedAccounts() {
        return getAccountNames("SELECT account FROM table_accounts WHERE selected=1 ORDER BY _id");
    }

    public ArrayList<String> getListAccounts() {
        return getAccountNames("SELECT account FROM table_accounts ORDER BY _id");
    }

    /**
     * Collects the first column of each row, in query order.
     */
    private ArrayList<String> getAccountNames(String sql) {
        ArrayList<String> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        while (c.moveToNext()) list.add(c.getString(0));
        c.close();
        return list;
    }

    /**
     * Every account for a picker, the one named account marked.
     */
    public ArrayList<ModelAccounts> getListRowAccounts(String account) {
        // The third ModelAccounts argument is true only for the row whose name equals account
        // exactly.
        ArrayList<ModelAccounts> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT account, icon FROM table_accounts ORDER BY _id", null);
        while (c.moveToNext()) {
            String name = c.getString(0);
            list.add(new ModelAccounts(name, getAccountResource(c.getString(1)), name.equals(account)));
        }
        c.close();
        return list;
    }

    /**
     * Every account with its selected flag; addMultiple appends the "multiple accounts" row and
     * addAll the "all accounts" row after it, so they are the last two rows.
     */
    public List<ModelAccounts> getListRowAccounts(boolean addMultiple, boolean addAll) {
        // Each account carries its own stored selected flag. The two extra rows both use the
        // acc_cards drawable and are never marked.
        List<ModelAccounts> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT account, icon, selected FROM table_accounts ORDER BY _id", null);
        while (c.moveToNext()) {
            list.add(new ModelAccounts(c.getString(0), getAccountResource(c.getString(1)), c.getInt(2) != 0));
        }
        c.close();
        if (addMultiple) {
            list.add(new ModelAccounts(context.getString(R.string.account_multiple), R.drawable.acc_cards, false));
        }
        if (addAll) {
            list.add(new ModelAccounts(context.getString(R.string.account_all), R.drawable.acc_cards, false));
        }
        return list;
    }

    public int getAccountIcon(String account) {
        // An unknown account gives an empty icon name, which is passed to IconFactory as it is.
        return getAccountResource(queryString("SELECT icon FROM table_accounts WHERE account=?", account));
    }

    /**
     * Icons of accounts and categories are stored by their IconFactory names.
     */
    private int getAccountResource(String icon) {
        return iconFactory.getAccountResource(icon);
    }

    /**
     * Currency flags are stored by their drawable names ("flag_usd"); 0 when there is none.
     */
    @SuppressLint("DiscouragedApi")
    private int getDrawable(String name) {
        // getIdentifier looks the drawable up by name at run time and returns 0 when the package
        // has no drawable of that name.
        if (name == null || name.isEmpty()) return 0;
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public String getISOCodeFromAccount(String account) {
        // "" for an unknown account or for an account with no currency.
        return queryString("SELECT iso_code FROM table_accounts WHERE account=?", account);
    }

    public String getSymbolFromAccount(String account) {
        // Resolved through the account's ISO code in table_currencies; an unknown account or code
        // gives "".
        return getSymbolFromIsoCode(getISOCodeFromAccount(account));
    }

    /**
     * An unknown account gives 0 here, unlike getRates, which never gives less than 1.
     */
    public double getRateFromAccount(String account) {
        Cursor c = getReadableDatabase().rawQuery("SELECT rate FROM table_accounts WHERE account=?",
                new String[]{account});
        double rate = c.moveToFirst() ? c.getDouble(0) : 0;
        c.close();
        return rate;
    }

    /**
     * The initial balances of the shown accounts (negative for accounts of sign "-"), in the app
     * currency by the same rule as getSumMultiCurrency.
     */
    public double getInitialBalance() {
        // Example: Cash with 500 and sign "+" in the app currency, and Card with 100 and sign "-"
        // in EUR at rate 1.1, give 500 - 110 = 390.
        Map<String, Double> rates = getRates();
        double total = 0;
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT account, initial_balance, sign FROM table_accounts WHERE " + getSqlAccounts(), null);
        while (c.moveToNext()) {
            // Any sign other than "-" counts as positive.
            double value = c.getDouble(1) * ("-".equals(c.getString(2)) ? -1 : 1);
            Double rate = rates.get(c.getString(0));
            total += value * (rate == null ? 1 : rate);
        }
        c.close();
        return total;
    }

    /**
     * Sets every account to the new currency, without touching rates or amounts.
     */
    public void updateCurrencyAccounts(String isoCode) {
        ContentValues values = new ContentValues();
        values.put("iso_code", isoCode);
        getWritableDatabase().update("table_accounts", values, null, null);
    }

    /**
     * Touches only accounts that have no currency (NULL or empty code), leaving any chosen
     * currency as it is.
     */
    public void updateEmptyCurrencyAccounts(String isoCode) {
        ContentValues values = new ContentValues();
        values.put("iso_code", isoCode);
        getWritableDatabase().update("table_accounts", values, "iso_code IS NULL OR iso_code=''", null);
    }

    /*---------------------------------------------------------------------------------------------
                                            CATEGORIES
     ---------------------------------------------------------------------------------------------*/

    /**
     * Writes the default expense categories and the sales income category for the account,
     * skipping those it already has.
     */
    public void createCategories(String account) {
        // Each entry of the expense array becomes a "-" category with the "empty_image" icon. The
        // existence check keyed on name, account and sign means a re-run adds only what is
        // missing.
        for (String category : functions.getListFromResource(R.array.categories_expense)) {
            if (!existCategory(category, account, "-")) {
                writeCategory(0, account, category, "empty_image", "-", false);
            }
        }
        // The single default income category, with sign "+".
        String income = context.getString(R.string.sales);
        if (!existCategory(income, account, "+")) {
            writeCategory(0, account, income, "empty_image", "+", false);
        }
    }

    /**
     * id 0 inserts; any other id rewrites that row. The "number" column is not written, so it
     * takes its default on insert and keeps its value on update.
     */
    public void writeCategory(int id, String account, String category, String icon, String sign,
                              boolean selected) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("category", category);
        values.put("icon", icon);
        values.put("sign", sign);
        values.put("selected", selected);
        writeRow("table_categories", id, values);
    }

    /**
     * A category is identified by name, account and sign together; the same name may exist once as
     * income and once as expense in one account.
     */
    public boolean existCategory(String category, String account, String sign) {
        return exists("SELECT _id FROM table_categories WHERE category=? AND account=? AND sign=?",
                category, account, sign);
    }

    /**
     * Excludes the row being edited, the same way existAccount(account, id) does.
     */
    public boolean existCategory(String category, String account, String sign, int id) {
        return exists("SELECT _id FROM table_categories WHERE category=? AND account=? AND sign=? AND _id<>?",
                category, account, sign, String.valueOf(id));
    }

    /**
     * Renames the category and sets its icon in every account.
     */
    public void updateCategories(String oldCategory, String category, String icon) {
        // Matches by name alone, so the rename reaches every account and both signs at once.
        ContentValues values = new ContentValues();
        values.put("category", category);
        values.put("icon", icon);
        getWritableDatabase().update("table_categories", values, "category=?", new String[]{oldCategory});
    }

    /**
     * Matched by _id, so exactly one row changes.
     */
    private void setCategorySelected(int id, boolean selected) {
        ContentValues values = new ContentValues();
        values.put("selected", selected);
        getWritableDatabase().update("table_categories", values, "_id=?", new String[]{String.valueOf(id)});
    }

    public void selectCategory(int id) {
        setCategorySelected(id, true);
    }

    public void unSelectCategory(int id) {
        setCategorySelected(id, false);
    }

    /**
     * Alphabetical, for one account and one sign, matched exactly.
     */
    public List<String> getCategories(String account, String sign) {
        List<String> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT category FROM table_categories WHERE account=? AND sign=? ORDER BY category",
                new String[]{account, sign});
        while (c.moveToNext()) list.add(c.getString(0));
        c.close();
        return list;
    }

    /**
     * The categories of the account for a picker ("+" or "-"; any other sign gives both), each name
     * once, the one named selectedCategory marked. When account is not an account name (the label
     * of several or all accounts) the categories of the shown accounts are listed. addAll puts the
     * "all" entry (R.string.all) first.
     */
    public ArrayList<ModelCategories> getListRowCategories(String selectedCategory, String sign,
                                                           String account, boolean addAll) {
        ArrayList<ModelCategories> list = new ArrayList<>();
        List<String> args = new ArrayList<>();
        // GROUP BY merges the same name across accounts and signs into one row, and MIN picks one
        // icon and one sign per name. When no sign filter applies, a name used as both income and
        // expense reports "+", because '+' sorts before '-'.
        String sql = "SELECT category, MIN(icon), MIN(sign) FROM table_categories WHERE ";
        // Labels such as the all-accounts or multiple-accounts text are not account names, so they
        // fall to the shown-accounts condition.
        if (existAccount(account)) {
            sql += "account=?";
            args.add(account);
        } else {
            sql += getSqlAccounts();
        }
        if (sign.equals("+") || sign.equals("-")) {
            sql += " AND sign=?";
            args.add(sign);
        }
        sql += " GROUP BY category ORDER BY category";

        if (addAll) {
            String all = context.getString(R.string.all);
            // The "all" row carries the requested sign and account as given and is marked when
            // selectedCategory equals the "all" text.
            list.add(new ModelCategories(all, sign, account, R.drawable.cat_all, all.equals(selectedCategory)));
        }
        Cursor c = getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
        while (c.moveToNext()) {
            String category = c.getString(0);
            list.add(new ModelCategories(category, c.getString(2), account, getCategoryResource(c.getString(1)),
                    category.equals(selectedCategory)));
        }
        c.close();
        return list;
    }

    /**
     * The icon of the category in that account and sign (or in any account when that one lacks it);
     * transfers have their own icon.
     */
    public int getCategoryIcon(String category, String sign, String account, boolean transfer) {
        // Transfers return their fixed icon before any lookup.
        if (transfer) return R.drawable.settings_transfers;
        String icon = queryString("SELECT icon FROM table_categories WHERE category=? AND sign=? AND account=?",
                category, sign, account);
        // When the account has no such category, the icon of the first match in any account is
        // used. With no match at all, "" goes to IconFactory.
        if (icon.isEmpty()) {
            icon = queryString("SELECT icon FROM table_categories WHERE category=? AND sign=?", category, sign);
        }
        return getCategoryResource(icon);
    }

    private int getCategoryResource(String icon) {
        return iconFactory.getCategoryResource(icon);
    }

    /*---------------------------------------------------------------------------------------------
                                             BUDGETS
     ---------------------------------------------------------------------------------------------*/

    /**
     * The default budgets of the cash account, for three of the default expense categories.
     */
    public void createBudgets() {
        // All three budgets go on the cash account, using entries 2, 3 and 7 of the default
        // expense list. No existence check is made, so each call inserts three new rows; reset
        // empties table_budgets before calling it.
        String account = context.getString(R.string.cash);
        writeBudget(0, account, functions.getElementFromResource(2, R.array.categories_expense), 3, 0.0, 1400, "", "", false);
        writeBudget(0, account, functions.getElementFromResource(3, R.array.categories_expense), 4, 0.0, 1200, "", "", false);
        writeBudget(0, account, functions.getElementFromResource(7, R.array.categories_expense), 4, 0.0, 850, "", "", false);
    }

    /**
     * The "show" and "number" columns are not written, so they default to 1 and 0 on insert and
     * keep their values on update.
     */
    public void writeBudget(int id, String account, String category, int period, double amount, double budget,
                            String initialDate, String finalDate, boolean selected) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("category", category);
        values.put("period", period);
        values.put("amount", amount);
        values.put("budget", budget);
        values.put("initial_date", initialDate);
        values.put("final_date", finalDate);
        values.put("selected", selected);
        writeRow("table_budgets", id, values);
    }

    /**
     * The "amount" column holds the spent total, while "budget" holds the limit set in
     * writeBudget.
     */
    public void setTotalSpent(int id, double amount) {
        ContentValues values = new ContentValues();
        values.put("amount", amount);
        getWritableDatabase().update("table_budgets", values, "_id=?", new String[]{String.valueOf(id)});
    }

    /*---------------------------------------------------------------------------------------------
                                       FREQUENT OPERATIONS
     ---------------------------------------------------------------------------------------------*/

    /**
     * id 0 inserts a new operation with its counter at 0; any other id rewrites that row and keeps
     * its counter.
     */
    public void writeAutomatic(int id, String title, int period, int repeat, int each, boolean enabled,
                               String account, String category, double amount, String sign, String detail,
                               String code, String initialDate, String nextDate) {
        // "counter" and "selected" are not in values, which is what keeps the counter on update
        // and leaves it at its default 0 on insert.
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("period", period);
        values.put("repeat", repeat);
        values.put("each", each);
        values.put("enabled", enabled);
        values.put("account", account);
        values.put("category", category);
        values.put("amount", amount);
        values.put("sign", sign);
        values.put("detail", detail);
        values.put("code", code);
        values.put("initial_date", initialDate);
        values.put("next_date", nextDate);
        writeRow("table_automatics", id, values);
    }

    /**
     * Moves the operation to its next date together with the number of times it has run.
     */
    public void updateOperation(int id, String nextDate, int counter) {
        ContentValues values = new ContentValues();
        values.put("next_date", nextDate);
        values.put("counter", counter);
        getWritableDatabase().update("table_automatics", values, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Enables the operation again from its initial date, with its counter back at 0.
     */
    public void operationActivate(int id, String initialDate) {
        // Resetting next_date to initialDate and counter to 0 makes the operation start over as if
        // new.
        ContentValues values = new ContentValues();
        values.put("enabled", true);
        values.put("next_date", initialDate);
        values.put("counter", 0);
        getWritableDatabase().update("table_automatics", values, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Only the flag changes; next_date and counter are kept for a later activation.
     */
    public void operationDeactivate(int id) {
        ContentValues values = new ContentValues();
        values.put("enabled", false);
        getWritableDatabase().update("table_automatics", values, "_id=?", new String[]{String.valueOf(id)});
    }

    /*---------------------------------------------------------------------------------------------
                                            CURRENCIES
     ---------------------------------------------------------------------------------------------*/

    public void createCurrencies() {
        // The helper hands back the same connection, so the inserts made by writeCurrency join
        // this transaction and are committed together. Codes already present are skipped, so a
        // re-run adds only missing ones.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String[] currency : CURRENCIES) {
                if (!existISOCode(currency[0])) {
                    // The flag icon name is the lower-cased code, for example "USD" gives
                    // "flag_usd". No currency is inserted as selected.
                    writeCurrency(0, currency[0], currency[1], "flag_" + currency[0].toLowerCase(Locale.US));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * "selected" is not written, so a new currency starts unselected and an edited one keeps its
     * state.
     */
    public void writeCurrency(int id, String isoCode, String symbol, String icon) {
        ContentValues values = new ContentValues();
        values.put("iso_code", isoCode);
        values.put("symbol", symbol);
        values.put("icon", icon);
        writeRow("table_currencies", id, values);
    }

    public boolean existISOCode(String isoCode) {
        // Exact, case-sensitive match on the code.
        return exists("SELECT _id FROM table_currencies WHERE iso_code=?", isoCode);
    }

    public boolean existISOCode(String isoCode, int id) {
        // Excludes the row being edited, the same way the account and category checks do.
        return exists("SELECT _id FROM table_currencies WHERE iso_code=? AND _id<>?", isoCode, String.valueOf(id));
    }

    /**
     * The app currency: the ISO code of the selected currency, or "" when none is selected.
     */
    public String getISOCode() {
        // If several rows are marked, the one with the lowest _id wins.
        return queryString("SELECT iso_code FROM table_currencies WHERE selected=1 ORDER BY _id");
    }

    /**
     * Marks the matching row without clearing the others. Because getISOCode prefers the lowest
     * _id, unSelectAllCurrencies must run first for the new code to become the app currency.
     */
    public void setISOCode(String isoCode) {
        ContentValues values = new ContentValues();
        values.put("selected", true);
        getWritableDatabase().update("table_currencies", values, "iso_code=?", new String[]{isoCode});
    }

    /**
     * Follows the same lowest-_id rule as getISOCode.
     */
    public String getSymbol() {
        return queryString("SELECT symbol FROM table_currencies WHERE selected=1 ORDER BY _id");
    }

    public String getSymbolFromIsoCode(String isoCode) {
        // Report rows without a currency (AdapterReportsSimple) ask with null: no symbol.
        return isoCode == null ? "" : queryString("SELECT symbol FROM table_currencies WHERE iso_code=?", isoCode);
    }

    /**
     * Clears the flag on every currency; until setISOCode runs, getISOCode returns "".
     */
    public void unSelectAllCurrencies() {
        ContentValues values = new ContentValues();
        values.put("selected", false);
        getWritableDatabase().update("table_currencies", values, null, null);
    }

    public List<ModelCurrency> getListRowCurrencies(String isoCode) {
        // Sorted by ISO code, with each stored flag name resolved to a drawable (0 when missing)
        // and the row equal to isoCode marked.
        List<ModelCurrency> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT iso_code, symbol, icon FROM table_currencies ORDER BY iso_code", null);
        while (c.moveToNext()) {
            String code = c.getString(0);
            list.add(new ModelCurrency(code, c.getString(1), getDrawable(c.getString(2)), code.equals(isoCode)));
        }
        c.close();
        return list;
    }

    /*---------------------------------------------------------------------------------------------
                                            PREFERENCES
     ---------------------------------------------------------------------------------------------*/

    public void writePreference(int id, String key, String value) {
        // id 0 always inserts, even when the key already has a row, so duplicates can exist;
        // cleanTablePreferences then keeps the oldest row of each key.
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        writeRow("table_preferences", id, values);
    }
}
