/*
 * Turns amounts into text using display settings from the "store_values" preferences: the decimal
 * count, the separator style, and whether and where a currency symbol and ISO code appear. The
 * symbol and code come from the account marked selected in table_accounts. They are looked up once
 * in the constructor, and only when one of them is shown; otherwise the getters fall back to the
 * stored symbol preference and the database's default code. Both format methods pass the amount
 * through fixNegativeZero, which uses roundDouble, so an amount that rounds to zero never shows a
 * minus sign.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import mic.app.gastosdiarios_clasico.files.Database;

public class Currency {

    /**
     * Read once in the constructor, so a change to these preferences takes effect only in a new
     * instance.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final boolean isVisibleSymbol, isVisibleIsoCode;
    private final Database database;
    private final SharedPreferences preferences;
    /**
     * Stay empty unless a selected account is found or a setter is called; an empty or null value
     * makes the getters fall back.
     */
    private String isoCode = "", symbol = "";
    private static final int GRAVITY_LEFT = 0, GRAVITY_RIGHT = 1;

    public Currency(Context context){
        database = new Database(context);
        preferences = context.getSharedPreferences("store_values", Context.MODE_PRIVATE);

        isVisibleSymbol = preferences.getBoolean("symbol_visible", false);
        isVisibleIsoCode = preferences.getBoolean("iso_code_visible", false);

        if (isVisibleIsoCode || isVisibleSymbol){
            String whereString = "selected=1";
            Cursor cursor = database.getCursorWhere("table_accounts", "*",
                    whereString, "");
            // Only the first matching row is used; with no selected account, both values stay
            // empty.
            if (cursor.moveToFirst()) {
                String account = database.getString(cursor, "account");
                symbol = database.getSymbolFromAccount(account);
                isoCode = database.getISOCodeFromAccount(account);
                Log.i("CURRENCY_FORMAT", (isoCode + " " + symbol));
            }
            cursor.close();
        }
    }

    /**
     * Builds decimal+1 zeros, or two when decimal is 0; for example, 2 gives "000". The callers
     * then cap the fraction digits at decimal, which also lowers DecimalFormat's minimum, so 2
     * prints exactly two decimals.
     */
    private String getDecimals(int decimal){
        StringBuilder decimals = new StringBuilder();
        for (int i=0; i<=decimal; i++) {
            decimals.append("0");
        }
        if (decimal == 0) decimals.append("0");
        return decimals.toString();
    }

    private String getSymbol(){
        if (symbol == null || symbol.isEmpty()) return preferences
                .getString("currency_symbol", "");
        else return symbol;
    }

    /**
     * Returns the input unchanged unless it rounds to zero at the stored decimal count, in which
     * case it returns an unsigned 0. For example, -0.004 with two decimals rounds to "-0" and
     * becomes 0.0; amounts that do not round to zero are not rounded here.
     */
    public final double fixNegativeZero(double money){
        try {
            String parseString = roundDouble(money);
            if (Double.parseDouble(parseString) == 0){
                money = Double.parseDouble(parseString.replace("-", ""));
            }
        } catch (NumberFormatException ignored){}
        return money;
    }

    /**
     * currency_format 1 gives '.' grouping and ',' decimals, and any other value the reverse, so
     * 1234.5 becomes "1.234,50" or "1,234.50". A shown symbol replaces the ¤ placeholder, on the
     * left for gravity 0 and otherwise on the right. A shown ISO code is added outside it, as in
     * "USD $ 1,234.50".
     */
    public String format(double money) {
        int decimals = preferences.getInt("decimals_number", 2);
        int currencyFormat = preferences.getInt("currency_format", 0);
        int currencyGravity = preferences.getInt("currency_gravity", GRAVITY_LEFT);
        String currencySymbol = getSymbol(), currencyCode = getIsoCode(), format = "";

        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        char grouping, decimal, monetary;
        if (currencyFormat != 1) {
            grouping = ','; decimal = '.'; monetary = '.';
            format = ("#,##0." + getDecimals(decimals));
        } else {
            grouping = '.'; decimal = ','; monetary = ',';
            format = ("#,##0." + getDecimals(decimals));
        }

        if (isVisibleSymbol) {
            decimalFormatSymbols.setCurrencySymbol(currencySymbol);
            if (currencyGravity == GRAVITY_LEFT)
                format = ("\u00A4 #,##0." + getDecimals(decimals));
            else
                format = ("#,##0." + getDecimals(decimals) + " \u00A4");
        }

        decimalFormatSymbols.setGroupingSeparator(grouping);
        decimalFormatSymbols.setDecimalSeparator(decimal);
        decimalFormatSymbols.setMonetaryDecimalSeparator(monetary);

        DecimalFormat decimalFormat = new DecimalFormat(format, decimalFormatSymbols);
        decimalFormat.setMaximumFractionDigits(decimals);

        money = fixNegativeZero(money);

        if (isVisibleIsoCode) {
            if (currencyGravity != GRAVITY_RIGHT) {
                return (currencyCode + " " + decimalFormat.format(money));
            } else {
                return (decimalFormat.format(money) + " " + currencyCode);
            }
        }
        return (decimalFormat.format(money));
    }

    /**
     * Falls back to the database's code when none was loaded or set.
     */
    public String getIsoCode() {
        if (isoCode == null || isoCode.isEmpty()){
            return database.getISOCode();
        } else return isoCode;
    }

    public boolean isCurrencyHidden(){
        return !isVisibleIsoCode && !isVisibleSymbol;
    }

    /**
     * Uses '.' as the separator and no grouping, so Double.parseDouble can read the result.
     * Trailing zeros are dropped, and a decimal count outside 2–6 is treated as 2.
     */
    public String roundDouble(double value){
        int decimals = preferences.getInt("decimals_number", 2);
        String formatString;

        switch (decimals){
            default:
            case 2:
                formatString = "#.##"; break;
            case 3:
                formatString = "#.###"; break;
            case 4:
                formatString = "#.####"; break;
            case 5:
                formatString = "#.#####"; break;
            case 6:
                formatString = "#.######"; break;
        }

        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        DecimalFormat format = new DecimalFormat(formatString, decimalFormatSymbols);
        return (format.format(value));
    }

    /**
     * Follows the same layout rules as format(double) but uses the given symbol, and it always
     * adds the given ISO code whatever the visibility setting. The symbol still appears only when
     * symbols are set to show.
     */
    public String format(double money, String isoCode, String symbol) {
        int decimals = preferences.getInt("decimals_number", 2);
        int currencyFormat = preferences.getInt("currency_format", 0);
        int currencyGravity = preferences.getInt("currency_gravity", GRAVITY_LEFT);
        String format = "";

        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        char grouping, decimal, monetary;
        if (currencyFormat != 1) {
            grouping = ',';
            decimal = '.'; monetary = '.';
            format = ("#,##0." + getDecimals(decimals));
        } else {
            grouping = '.';
            decimal = ','; monetary = ',';
            format = ("#,##0." + getDecimals(decimals));
        }

        if (isVisibleSymbol) {
            decimalFormatSymbols.setCurrencySymbol(symbol);
            if (currencyGravity == GRAVITY_LEFT)
                format = ("\u00A4 #,##0." + getDecimals(decimals));
            else
                format = ("#,##0." + getDecimals(decimals) + " \u00A4");
        }

        decimalFormatSymbols.setGroupingSeparator(grouping);
        decimalFormatSymbols.setDecimalSeparator(decimal);
        decimalFormatSymbols.setMonetaryDecimalSeparator(monetary);

        DecimalFormat decimalFormat = new DecimalFormat(format, decimalFormatSymbols);
        decimalFormat.setMaximumFractionDigits(decimals);

        money = fixNegativeZero(money);

        if (currencyGravity != GRAVITY_RIGHT) {
            return (isoCode + " " + decimalFormat.format(money));
        } else {
            return (decimalFormat.format(money) + " " + isoCode);
        }
    }

    /**
     * Also replaces the symbol with the one the database maps to this code, so later format calls
     * use both.
     */
    public void setIsoCode(String isoCode){
        this.isoCode = isoCode;
        setSymbol(database.getSymbolFromIsoCode(isoCode));
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

}
