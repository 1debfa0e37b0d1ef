/*
 * Makes sure the currency table holds a fixed set of extra currencies. The constructor first seeds
 * the table through the database when it is empty. Then, for each of six ISO codes, it checks
 * whether a row exists and writes one only when none does, so running it again adds no duplicate
 * rows.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.database.Cursor;

import mic.app.gastosdiarios_clasico.files.Database;

public class AddNewCurrencies {
    private final Database database;

    public AddNewCurrencies(Context context) {
        database = new Database(context);
        boolean isTableEmpty = database.isTableEmpty("table_currencies");
        // Seeding runs first so the checks below see the default rows, and any code already seeded
        // is skipped.
        if (isTableEmpty) {
            database.createCurrencies();
        }
        // The variable holds true when the code is absent and must be inserted.
        boolean existCurrency = notExistCurrency("BHD");
        if (existCurrency) {database.writeCurrency(0, "BHD", "\t.د.ب", "flag_bhd");}
        existCurrency = notExistCurrency("EGP");
        if (existCurrency) {database.writeCurrency(0, "EGP", "ج.م", "flag_egp");}
        existCurrency = notExistCurrency("KWD");
        if (existCurrency) {database.writeCurrency(0, "KWD", "\tد.ك", "flag_kwd");}
        existCurrency = notExistCurrency("KZT");
        if (existCurrency) {database.writeCurrency(0, "KZT", "T", "flag_kzt");}
        existCurrency = notExistCurrency("RWF");
        if (existCurrency) {database.writeCurrency(0, "RWF", "R₣", "flag_rwf");}
        existCurrency = notExistCurrency("TND");
        if (existCurrency) {database.writeCurrency(0, "TND", "د.ت", "flag_tnd");}
    }

    private boolean notExistCurrency(String isoCode) {
        // The ISO code is spliced into the SQL text, so it must not contain a quote; the fixed
        // codes passed here do not.
        String where = "iso_code='" + isoCode + "'";
        Cursor c = database.getCursorWhere("table_currencies",
                "iso_code", where, "");
        // moveToFirst is false on an empty result, so any matching row counts the code as present.
        boolean exist = c.moveToFirst();
        c.close();
        return !exist;
    }
}
