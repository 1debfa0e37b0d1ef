/*
 * Sums transaction amounts from the database into balances. getBalancePrevious gives the balance
 * before the current month, and getTotal gives the total for one sign, limited to the current
 * month in some modes. Each builds a SQL WHERE fragment from the current date and passes it,
 * through getSum or directly, to the database's multi-currency sum. In getSum, the account
 * selection stored in preferences decides whether the transfer filter is appended.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.content.SharedPreferences;

import mic.app.gastosdiarios_clasico.files.Database;

public class BalanceCalculator {
    private final Database database;
    private final int balanceMode;
    private final SharedPreferences preferences;
    private final Functions functions;
    private static final int SELECTION_ALL_ACCOUNTS = 3;
    private static final int SELECTION_ONE_ACCOUNT = 1;

    public BalanceCalculator(Context context, int mode) {
        this.balanceMode = mode;
        this.database = new Database(context);
        this.functions = new Functions(context);
        this.preferences = functions.getSharedPreferences();
    }

    public double getBalancePrevious() {
        StringBuilder builder = new StringBuilder();
        final String today = functions.getDate();
        final int month = functions.getMonthInteger(today);
        final int year = functions.getYearInteger(today);
        final String sign = "+";
        // Rows from earlier years count in full, summed separately for the + and - signs.
        double total = getSum(sign, "year<'" + year + "'");
        final String noSign = "-";
        double subtraction = getSum(noSign, "year<'" + year + "'");
        // Builds an OR list of the months before the current one; in month 3 this gives month='1'
        // OR month='2' OR with a trailing OR.
        for (int i = 1; i <= 12; i++) {
            if (i < month) {
                builder.append("month").append("='").append(i).append("' OR ");
            }
        }
        // In January no earlier month exists and the builder stays empty, so only earlier years
        // count. Otherwise the 4-character trailing " OR " is cut and the list is wrapped in
        // parentheses so it binds as one term under AND.
        if (builder.length() > 4) {
            StringBuilder s = new StringBuilder();
            String str = "(" + builder.substring(0,builder.length() - 4)+")";
            s.append(str);
            total += getSum(sign, "year='" + year + "' AND " + s);
            subtraction += getSum(noSign, "year='" + year + "' AND " + s);
        }
        double result = total - subtraction;
        // The stored initial balance is added to the net of the + rows minus the - rows.
        return database.getInitialBalance() + result;
    }

    public double getSum (String sign, String where) {
        final int selection = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
        final String sqlTransfer = functions.getSqlTransfer("transfers_summaries");
        // With all accounts selected the transfer filter is left out; otherwise it is appended
        // after the caller's condition.
        if (selection == SELECTION_ALL_ACCOUNTS) {
            final String c = getClass().getSimpleName();
            return database.getSumMultiCurrency(sign, where,c + " (632)");
        } else {
            final String c = getClass().getSimpleName();
            return database.getSumMultiCurrency(sign, where + " " + sqlTransfer, c + " (634)");
        }
    }

    public double getTotal(String sign) {
        String where = "sign='" + sign + "' ";
        final int month = functions.getMonthInteger(functions.getDate());
        final int year = functions.getYearInteger(functions.getDate());
        final String columnYear = "year";
        final String columnMonth = "month";
        // modes 0 and 1 restrict the total to the current month
        if (balanceMode == 0 || balanceMode == 1) {
            where += "AND " + columnMonth + "='" + month + "' " + "AND " + columnYear + "='" + year + "'";
        }
        // Unlike in getSum, the transfer filter is appended here whatever the account selection.
        String sqlTransfer = functions.getSqlTransfer("transfers_summaries");
        sqlTransfer = " " + sqlTransfer;
        final String c = getClass().getSimpleName();
        return database.getSumMultiCurrency(sign, where + sqlTransfer, c + " (227)");
    }
}
