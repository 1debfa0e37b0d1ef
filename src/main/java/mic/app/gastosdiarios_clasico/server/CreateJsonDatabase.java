/*
 * Exports the local finance tables as one JSON payload for a server migration request.
 * getParamsDatabase wraps a user block from getJsonUser and a data block from getJsonData.
 * getJsonData walks five tables in a fixed order, and getJsonRecords turns each row into an object
 * keyed by column name, with every value stored as a trimmed string. Movement rows are filtered by
 * the account condition that getSqlAccounts builds. The four money columns are rewritten by
 * formatDouble so their text does not depend on the device locale.
 */
package mic.app.gastosdiarios_clasico.server;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import mic.app.gastosdiarios_clasico.files.Database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateJsonDatabase {

    private final Database db;
    private static final String TAG = "SERVER_RESPONSE";

    public CreateJsonDatabase(Context context) {
        db = new Database(context);
    }

    /**
     * Always gives six decimals, a '.' separator and no grouping, whatever the default locale:
     * 12.5 becomes "12.500000" and 1234.5 becomes "1234.500000".
     */
    private String formatDouble(Double d) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("###0.000000", symbols);
        df.setMaximumFractionDigits(6);
        return df.format(d);
    }

    private JSONArray getJsonRecords(String table) {
        JSONObject obj;
        JSONArray result = new JSONArray();

        // "1" selects every row; movements are limited to the listed accounts
        String sql = "1";

        if (table.equals("table_movements")) {
            sql = getSqlAccounts();
        }

        // The table name always comes from the fixed list in getJsonData. For movements, the
        // condition is the parenthesised account filter; for every other table it is "1".
        Cursor cursor = db.getCursor("SELECT * FROM " + table + " WHERE " + sql);

        // An empty result leaves the array empty, and the cursor is closed in either case.
        if (cursor.moveToFirst()) {
            do {
                obj = new JSONObject();
                int totalFields = cursor.getColumnCount();

                for (int i = 0; i < totalFields; i++) {

                    String val = cursor.getString(i);
                    String key = cursor.getColumnName(i);

                    // Money columns are read back as numbers and reformatted, replacing the string
                    // the cursor gave; for example, 12.5 is sent as "12.500000".
                    if (isDouble(key)) {
                        double d = cursor.getDouble(i);
                        val = formatDouble(d);
                    }

                    insert(key, val, obj);
                }

                result.put(obj);
            }
            while (cursor.moveToNext());
        }

        cursor.close();

        return result;
    }

    /**
     * Values are trimmed before storing. org.json removes the key when the value is null, so NULL
     * columns are left out of the row object.
     */
    private void insert(String key, String val, JSONObject json) {
        try {
            if (val != null) val = val.trim();
            json.put(key, val);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to insert: " + val + " in key: " + key + "\n", e);
        }
    }

    /**
     * Names of the columns that hold amounts and are sent with six decimals.
     */
    private boolean isDouble(String key) {
        return key.equals("amount") || key.equals("initial_balance") ||
                key.equals("positive_max") || key.equals("negative_max");
    }

    private JSONObject getJsonData() {
        JSONObject result = new JSONObject();

        String[] tables = new String[]{
                "table_accounts",
                "table_automatics",
                "table_categories",
                "table_budgets",
                "table_movements"};

        for (String table: tables) {

            // An empty table gets no key at all rather than an empty array. A failure on one table
            // is logged, and the remaining tables still export.
            if (!db.isTableEmpty(table)) {
                try {
                    result.put(table, getJsonRecords(table));
                } catch (JSONException e) {
                    Log.e(TAG, "getParamsDatabase() " + e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * Any put failure discards the partial object and returns an empty one instead.
     */
    private JSONObject getJsonUser(String username, int user_id, int subscription_id) {
        JSONObject result = new JSONObject();

        try {
            result.put("email", username);
            result.put("version", "V2");
            result.put("fk_subscription", subscription_id);
            result.put("fk_user", user_id);
        } catch (JSONException e) {
            Log.e(TAG, "getJsonUser()" +  e.getMessage());
            result = new JSONObject();
        }

        return result;
    }

    /**
     * Builds the top-level request body; reset is passed through unchanged as an integer. If a put
     * fails, the object is returned holding only the keys added before the failure.
     */
    public JSONObject getParamsDatabase(String username, int user_id, int subscription_id, int reset) {
        Log.i(TAG, "getJsonDatabase()");
        JSONObject params = new JSONObject();

        try {
            params.put("request", "migrate_to_version_4");
            params.put("database", "MAIN");
            params.put("reset", reset);
            params.put("user", getJsonUser(username, user_id, subscription_id));
            params.put("data", getJsonData());
        } catch (JSONException e) {
            Log.e(TAG, "getParamsDatabase() " + e.getMessage());
        }

        return params;
    }

    /**
     * Builds a parenthesised WHERE fragment. With no accounts, it is "(account <> '*')". With
     * accounts "Cash" and "Kid's", the loop yields "account='Cash' OR account='Kid''s' OR ",
     * doubling single quotes, and the trailing four-character " OR " is cut to give
     * "(account='Cash' OR account='Kid''s')".
     */
    public String getSqlAccounts() {
        StringBuilder sql = new StringBuilder("account <> '*'");

        ArrayList<String> listAccounts = db.getListAccounts();
        if (!listAccounts.isEmpty()) {
            StringBuilder restrict = new StringBuilder();

            for (String account: listAccounts) {
                restrict.append("account='")
                        .append(account.replace("'", "''"))
                        .append("' OR ");
            }

            sql = new StringBuilder(restrict.substring(0, restrict.length() - 4));
        }

        return "(" + sql + ")";
    }
}
