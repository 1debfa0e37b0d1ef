/*
 * Builds the JSON content of a server backup from the local tables, with one private reader per
 * table, run in the order getJsonDatabase calls them. getAccounts and getCategories run first and
 * fill the name-to-id maps, and every later reader turns each row's account, sign and category
 * into ids through getIds. getIds makes an extra on demand whenever a name has no row id, so the
 * extras array only grows while the tables are read and is added to the content after all of them.
 * The maps, the extras, the next extra id and the backup id are instance state shared by all the
 * readers, so calls on one object must not overlap.
 */
package mic.app.gastosdiarios_clasico.server.backups;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.server.Services;
import mic.app.gastosdiarios_clasico.utils.Functions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the local database as the content of a server backup: one {"table", "records"} entry per
 * backup table, in the form SaveDatabaseFromJson reads back. Accounts and categories are sent
 * with their row ids, and the other tables name them by those ids. A name that has no account or
 * category row (a deleted category still used by movements, for example) is sent as an extra,
 * with an id above every account and category id. Dates go as yyyy-mm-dd (an empty date as
 * 0000-00-00) and times as hh:mm:ss on the 24-hour clock.
 */
public class CreateJsonBackup {

    private static final String TAG = "SERVER_RESPONSE";
    // Reserved ids that SaveDatabaseFromJson turns into the localized names
    private static final int ID_TRANSFER = 10000;
    private static final int ID_ACCOUNT_ALL = 10001;
    private static final int ID_CATEGORY_ALL = 10002;

    private final Context context;
    private final Database database;
    private final Functions functions;

    /**
     * Account name to row id, filled by getAccounts; a name repeated in table_accounts keeps the
     * id of its last row, since put overwrites.
     */
    private final Map<String, Integer> accountIds = new HashMap<>();
    // keyed by account, sign and name, and by name alone
    private final Map<String, Integer> categoryIds = new HashMap<>();
    /**
     * One extra id per account and category pair, keyed as account, newline, category, so every
     * record naming the same missing pair reuses the same extra.
     */
    private final Map<String, Integer> extraIds = new HashMap<>();
    /**
     * Records of the extras table, appended by getExtraId while the other tables are read.
     */
    private final JSONArray extras = new JSONArray();
    /**
     * Next id to hand to an extra; getCategories sets it just above the largest account and
     * category id before any extra can be made.
     */
    private int nextExtraId;
    /**
     * Backup id stamped on every record by newRecord; set at the start of getJsonDatabase.
     */
    private String idBackup;

    public CreateJsonBackup(Context context) {
        this.context = context;
        database = new Database(context);
        functions = new Functions(context);
    }

    /**
     * The calls below must keep their order: getCategories needs accountIds, the dependent tables
     * need both maps and the next extra id, and extras is only complete once every table that
     * calls getIds has been read.
     */
    public JSONArray getJsonDatabase(String idBackup) {
        this.idBackup = idBackup;
        // Ids from an earlier call are dropped so this backup names rows only by this read;
        // nextExtraId is reset inside getCategories.
        accountIds.clear();
        categoryIds.clear();
        extraIds.clear();
        JSONArray content = new JSONArray();
        // Accounts and categories are read into locals ahead of the other tables, so both maps are
        // complete when the automatics, budgets and movements call getIds.
        JSONArray accounts = getAccounts();
        JSONArray categories = getCategories();
        addTable(content, Services.BACKUP_ACCOUNTS, accounts);
        addTable(content, Services.BACKUP_CATEGORIES, categories);
        addTable(content, Services.BACKUP_AUTOMATICS, getAutomatics());
        addTable(content, Services.BACKUP_BUDGETS, getBudgets());
        addTable(content, Services.BACKUP_CARDVIEWS, getCardviews());
        addTable(content, Services.BACKUP_CURRENCIES, getCurrencies());
        addTable(content, Services.BACKUP_MOVEMENTS, getMovements());
        addTable(content, Services.BACKUP_PREFERENCES, getPreferences());
        // Added last, after every reader that can append an extra.
        addTable(content, Services.BACKUP_EXTRAS, extras);
        return content;
    }

    /**
     * Wraps one table's records under the table name; on a JSONException that table is logged and
     * left out while the rest of the content is kept.
     */
    private void addTable(JSONArray content, String table, JSONArray records) {
        try {
            JSONObject object = new JSONObject();
            object.put("table", table);
            object.put("records", records);
            content.put(object);
        } catch (JSONException e) {
            Log.e(TAG, "getJsonDatabase() " + table + ": " + e.getMessage());
        }
    }

    /**
     * Largest value in the map, or 0 when it is empty, so with no accounts and no categories the
     * first extra gets id 1.
     */
    private int maxValue(Map<String, Integer> map) {
        int max = 0;
        for (int value : map.values()) max = Math.max(max, value);
        return max;
    }

    private JSONObject newRecord() throws JSONException {
        JSONObject record = new JSONObject();
        record.put(Services.KEY_ID_BACKUP, idBackup);
        return record;
    }

    /**
     * All columns ordered by _id, so records go out in row order and the name-only category key
     * keeps the lowest id.
     */
    private Cursor getCursor(String table) {
        return database.getCursorOrder(table, "*", "_id");
    }

    private String text(Cursor c, String column) {
        return database.getString(c, column);
    }

    /**
     * The double as Double.toString gives it, e.g. 12.5 becomes "12.5" and 3 becomes "3.0".
     */
    private String number(Cursor c, String column) {
        return String.valueOf(database.getDouble(c, column));
    }

    private String integer(Cursor c, String column) {
        return String.valueOf(database.getInteger(c, column));
    }

    /**
     * Booleans go to the server as "1" or "0".
     */
    private String flag(Cursor c, String column) {
        return database.getBoolean(c, column) ? "1" : "0";
    }

    /**
     * dd/mm/yyyy to yyyy-mm-dd; anything else (an empty date) becomes 0000-00-00.
     */
    private String toServerDate(String date) {
        // Only the length is checked: characters 6 to 9 give the year, 3 to 4 the month and 0 to 1
        // the day, so any 10-character string is rearranged without validation.
        if (date.length() != 10) return "0000-00-00";
        return date.substring(6, 10) + "-" + date.substring(3, 5) + "-" + date.substring(0, 2);
    }

    /**
     * Times ending in am or pm with at least 7 characters are first turned to the 24-hour clock by
     * time12to24; the first five characters then get ":00" as seconds, e.g. "14:30" becomes
     * "14:30:00", and a string shorter than five is sent as it is.
     */
    private String toServerTime(String time) {
        if (time.length() >= 7 && (time.endsWith("am") || time.endsWith("pm"))) {
            return functions.time12to24(time).substring(0, 5) + ":00";
        }
        return time.length() >= 5 ? time.substring(0, 5) + ":00" : time;
    }

    /**
     * Newlines separate the parts so different triples do not join into the same key, e.g. account
     * Cash, sign "-" and category Food give Cash, newline, "-", newline, Food.
     */
    private String categoryKey(String account, String sign, String category) {
        return account + "\n" + sign + "\n" + category;
    }

    /**
     * The ids of an account and category as the backup names them: the row ids, the reserved ids
     * of "all accounts", "all categories" and transfers, or an extra holding both names.
     */
    private int[] getIds(String account, String sign, String category) {
        // The localized "all accounts" name takes its reserved id; any other name takes its row
        // id, or null when table_accounts has no row of that name.
        Integer idAccount = account.equals(context.getString(R.string.account_all))
                ? Integer.valueOf(ID_ACCOUNT_ALL) : accountIds.get(account);
        Integer idCategory;
        if (category.equals(context.getString(R.string.transfer))) {
            idCategory = ID_TRANSFER;
        } else if (category.equals(context.getString(R.string.category_all))) {
            idCategory = ID_CATEGORY_ALL;
        } else {
            // An exact account, sign and name match comes first; failing that, the name alone
            // gives the id of the lowest-numbered row with that name in any account.
            idCategory = categoryIds.get(categoryKey(account, sign, category));
            if (idCategory == null) idCategory = categoryIds.get(category);
        }
        // When either id is missing, one extra for the account and category pair supplies it and
        // the id that was found keeps its own value, e.g. a known account with a deleted category
        // sends the account's row id and the extra's id.
        if (idAccount == null || idCategory == null) {
            int idExtra = getExtraId(account, category);
            if (idAccount == null) idAccount = idExtra;
            if (idCategory == null) idCategory = idExtra;
        }
        return new int[]{idAccount, idCategory};
    }

    /**
     * Returns the extra id of the pair, making one the first time the pair is seen.
     */
    private int getExtraId(String account, String category) {
        String key = account + "\n" + category;
        Integer id = extraIds.get(key);
        // The loop below skips the three reserved ids, e.g. nextExtraId 10000 hands out 10003, so
        // an extra never reads back as a transfer or an "all" name.
        if (id == null) {
            while (nextExtraId >= ID_TRANSFER && nextExtraId <= ID_CATEGORY_ALL) nextExtraId++;
            id = nextExtraId++;
            extraIds.put(key, id);
            try {
                JSONObject record = newRecord();
                record.put("id_extra", id);
                record.put("category", category);
                record.put("account", account);
                extras.put(record);
            } catch (JSONException e) {
                Log.e(TAG, "backup_extras: " + e.getMessage());
            }
        }
        return id;
    }

    /**
     * Fills accountIds while writing the records, renaming columns for the server: icon becomes
     * icon_name and balance becomes final_balance.
     */
    private JSONArray getAccounts() {
        JSONArray records = new JSONArray();
        Cursor c = getCursor("table_accounts");
        while (c.moveToNext()) {
            try {
                String name = text(c, "account");
                int id = database.getInteger(c, "_id");
                accountIds.put(name, id);
                JSONObject record = newRecord();
                record.put("id_account", id);
                record.put("name", name);
                record.put("detail", text(c, "detail"));
                record.put("initial_balance", number(c, "initial_balance"));
                record.put("sign", text(c, "sign"));
                record.put("iso_code", text(c, "iso_code"));
                record.put("rate", number(c, "rate"));
                record.put("icon_name", text(c, "icon"));
                record.put("income", number(c, "income"));
                record.put("expense", number(c, "expense"));
                record.put("final_balance", number(c, "balance"));
                record.put("negative_max", number(c, "negative_max"));
                record.put("positive_max", number(c, "positive_max"));
                record.put("value_type", flag(c, "value_type"));
                record.put("include_total", flag(c, "include_total"));
                record.put("selected", flag(c, "selected"));
                records.put(record);
            } catch (JSONException e) {
                Log.e(TAG, "backup_accounts: " + e.getMessage());
            }
        }
        c.close();
        return records;
    }

    /**
     * Two passes over one cursor: the first only fills categoryIds, the second writes the records,
     * whose id_account comes from getIds and so may create an extra.
     */
    private JSONArray getCategories() {
        JSONArray records = new JSONArray();
        Cursor c = getCursor("table_categories");
        // Ids are kept first, so that an orphan category's extra gets an id above all of them
        while (c.moveToNext()) {
            String category = text(c, "category");
            int id = database.getInteger(c, "_id");
            categoryIds.put(categoryKey(text(c, "account"), text(c, "sign"), category), id);
            // The name-only key keeps the first, lowest _id row of each name; later rows with that
            // name do not replace it.
            if (!categoryIds.containsKey(category)) categoryIds.put(category, id);
        }
        // E.g. account ids up to 4 and category ids up to 37 make the first extra 38.
        nextExtraId = Math.max(maxValue(accountIds), maxValue(categoryIds)) + 1;
        // moveToFirst rewinds the cursor for the second pass and is false on an empty table, which
        // then writes no records.
        if (c.moveToFirst()) {
            do {
                try {
                    String account = text(c, "account");
                    String sign = text(c, "sign");
                    String category = text(c, "category");
                    JSONObject record = newRecord();
                    record.put("id_category", database.getInteger(c, "_id"));
                    // Only the account id is used here; a category whose account has no row gets
                    // an extra's id as id_account.
                    record.put("id_account", getIds(account, sign, category)[0]);
                    record.put("name", category);
                    record.put("icon_name", text(c, "icon"));
                    record.put("sign", sign);
                    records.put(record);
                } catch (JSONException e) {
                    Log.e(TAG, "backup_categories: " + e.getMessage());
                }
            } while (c.moveToNext());
        }
        c.close();
        return records;
    }

    private JSONArray getAutomatics() {
        JSONArray records = new JSONArray();
        Cursor c = getCursor("table_automatics");
        while (c.moveToNext()) {
            try {
                // Account and category names go out as ids; id_operation is the local row id.
                int[] ids = getIds(text(c, "account"), text(c, "sign"), text(c, "category"));
                JSONObject record = newRecord();
                record.put("id_operation", database.getInteger(c, "_id"));
                record.put("period", integer(c, "period"));
                record.put("id_account", ids[0]);
                record.put("id_category", ids[1]);
                record.put("amount", number(c, "amount"));
                record.put("repeat_number", integer(c, "repeat"));
                record.put("each_number", integer(c, "each"));
                record.put("enabled", flag(c, "enabled"));
                record.put("sign", text(c, "sign"));
                record.put("detail", text(c, "detail"));
                record.put("operation_code", text(c, "code"));
                // Both dates go through toServerDate, so an empty date is sent as 0000-00-00.
                record.put("initial_date", toServerDate(text(c, "initial_date")));
                record.put("next_date", toServerDate(text(c, "next_date")));
                record.put("counter", integer(c, "counter"));
                records.put(record);
            } catch (JSONException e) {
                Log.e(TAG, "backup_automatics: " + e.getMessage());
            }
        }
        c.close();
        return records;
    }

    private JSONArray getBudgets() {
        JSONArray records = new JSONArray();
        Cursor c = getCursor("table_budgets");
        while (c.moveToNext()) {
            try {
                // Budgets are always of expenses
                int[] ids = getIds(text(c, "account"), "-", text(c, "category"));
                JSONObject record = newRecord();
                record.put("period", integer(c, "period"));
                record.put("id_account", ids[0]);
                record.put("id_category", ids[1]);
                record.put("amount", number(c, "amount"));
                record.put("budget", number(c, "budget"));
                record.put("initial_date", toServerDate(text(c, "initial_date")));
                record.put("final_date", toServerDate(text(c, "final_date")));
                records.put(record);
            } catch (JSONException e) {
                Log.e(TAG, "backup_budgets: " + e.getMessage());
            }
        }
        c.close();
        return records;
    }

    /**
     * Card settings carry no account or category, so they are copied without getIds; the show
     * column goes out as show_card.
     */
    private JSONArray getCardviews() {
        JSONArray records = new JSONArray();
        Cursor c = getCursor("table_cardviews");
        while (c.moveToNext()) {
            try {
                JSONObject record = newRecord();
                record.put("id_card", integer(c, "id_card"));
                record.put("name", text(c, "name"));
                record.put("period", integer(c, "period"));
                record.put("sign", text(c, "sign"));
                record.put("show_card", flag(c, "show"));
                record.put("number", integer(c, "number"));
                records.put(record);
            } catch (JSONException e) {
                Log.e(TAG, "backup_cardviews: " + e.getMessage());
            }
        }
        c.close();
        return records;
    }

    /**
     * The app currency goes first, since the restore takes the first currency as the app's.
     */
    private JSONArray getCurrencies() {
        JSONArray records = new JSONArray();
        // selected DESC puts the selected row first, then the rest in _id order.
        Cursor c = database.getCursorOrder("table_currencies", "*", "selected DESC, _id");
        while (c.moveToNext()) {
            try {
                JSONObject record = newRecord();
                record.put("iso_code", text(c, "iso_code"));
                record.put("symbol", text(c, "symbol"));
                record.put("icon_name", text(c, "icon"));
                record.put("selected", flag(c, "selected"));
                records.put(record);
            } catch (JSONException e) {
                Log.e(TAG, "backup_currencies: " + e.getMessage());
            }
        }
        c.close();
        return records;
    }

    private JSONArray getMovements() {
        JSONArray records = new JSONArray();
        Cursor c = getCursor("table_movements");
        while (c.moveToNext()) {
            try {
                // Movements use their own sign when looking up the category, so an income and an
                // expense category of the same name in one account map to different ids.
                int[] ids = getIds(text(c, "account"), text(c, "sign"), text(c, "category"));
                JSONObject record = newRecord();
                record.put("id_account", ids[0]);
                record.put("id_category", ids[1]);
                record.put("amount", number(c, "amount"));
                record.put("sign", text(c, "sign"));
                record.put("detail", text(c, "detail"));
                // The date is rearranged for the server while date_idx is copied as stored.
                record.put("date_record", toServerDate(text(c, "date")));
                record.put("time_record", toServerTime(text(c, "time")));
                record.put("picture", text(c, "picture"));
                record.put("operation_code", text(c, "code"));
                record.put("confirmed", flag(c, "confirmed"));
                record.put("transfer", flag(c, "transfer"));
                record.put("iso_code", text(c, "iso_code"));
                record.put("date_idx", text(c, "date_idx"));
                record.put("day", integer(c, "day"));
                record.put("week", integer(c, "week"));
                record.put("fortnight", integer(c, "fortnight"));
                record.put("month", integer(c, "month"));
                record.put("year", integer(c, "year"));
                records.put(record);
            } catch (JSONException e) {
                Log.e(TAG, "backup_movements: " + e.getMessage());
            }
        }
        c.close();
        return records;
    }

    /**
     * Each preference row is sent as key_name and value, both as stored text.
     */
    private JSONArray getPreferences() {
        JSONArray records = new JSONArray();
        Cursor c = getCursor("table_preferences");
        while (c.moveToNext()) {
            try {
                JSONObject record = newRecord();
                record.put("key_name", text(c, "key"));
                record.put("value", text(c, "value"));
                records.put(record);
            } catch (JSONException e) {
                Log.e(TAG, "backup_preferences: " + e.getMessage());
            }
        }
        c.close();
        return records;
    }
}
