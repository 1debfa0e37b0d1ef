/*
 * Export record whose four constructors fill different subsets of fields, each tagged with a
 * period. getDate reads the date string by fixed character positions. It combines that with a
 * 12-hour time string, or with the current hour and minute when no usable time is set.
 */
package mic.app.gastosdiarios_clasico.models;

import java.util.Calendar;
import java.util.Date;

public class ModelExport
{
    private final int period;

    private String concept, date, time, account, category, detail;
    private double income, amount, balance, expense;



    public ModelExport(int period, String date, String time, String account, String category,
                       String detail, double amount, double balance)
    {
        this.period = period;
        this.date = date;
        this.time = time;
        this.account = account;
        this.category = category;
        this.detail = detail;
        this.amount = amount;
        this.balance = balance;

        // This shape also copies amount into income and balance into expense, so getIncome and
        // getExpense return those same values.
        income = amount;
        expense = balance;
    }

    public ModelExport(int period, double data, double data2, double data3)
    {
        this.period = period;
        this.income = data;
        this.expense = data2;
        this.balance = data3;
    }

    public ModelExport(int period, String date, double amount)
    {
        this.period = period;
        // Here the string goes to concept while date stays null, so getDate cannot parse this
        // shape.
        this.concept = date;
        this.amount = amount;
    }

    public ModelExport(int period, String concept, double income, double expense, String date)
    {
        this.period = period;
        this.concept = concept;
        this.income = income;
        this.expense = expense;
        this.date = concept;
        this.detail = date;
    }



    public String getAccount()
    {
        return account;
    }

    public double getAmount()
    {
        return amount;
    }

    public double getBalance()
    {
        return balance;
    }

    public String getCategory()
    {
        return category;
    }

    public String getConcept()
    {
        return concept;
    }

    public Date getDate()
    {
        // Positions assume a two-digit day, a two-digit month and a four-digit year, each followed
        // by one separator. For example, day "07" and month "03" give day 7 and month index 2,
        // because Calendar months start at 0. A shorter string throws
        // StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        int day = Integer.parseInt(date.substring(0, 2));
        int month = Integer.parseInt(date.substring(3, 5)) - 1;
        int year = Integer.parseInt(date.substring(6, 10));

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minut = calendar.get(Calendar.MINUTE);
        int seconds = 0;

        // The time must hold at least 8 characters in the form "hh:mm am"; otherwise the current
        // hour and minute remain. For example, "07:30 pm" becomes 19:30 and "12:15 am" becomes
        // 0:15.
        if (time != null && time.length() >= 8)
        {
            hour = Integer.parseInt(time.substring(0, 2));
            minut = Integer.parseInt(time.substring(3, 5));

            if (time.substring(6, 8).equals("pm"))
            {
                // 12 pm stays 12. 12 am becomes 0, which is midnight.
                if (hour != 12)
                {
                    hour += 12;
                }
            }
            else if (hour == 12 && time.substring(6, 8).equals("am"))
            {
                hour = 0;
            }
        }

        // Seconds are set to 0, but milliseconds keep the value taken from Calendar.getInstance.
        calendar.set(year, month, day, hour, minut, seconds);

        return calendar.getTime();
    }

    public String getDetail()
    {
        return detail;
    }

    public double getExpense()
    {
        return expense;
    }

    public double getIncome()
    {
        return income;
    }

    public int getPeriod()
    {
        return period;
    }

    /**
     * Returns the same combined date and time as getDate.
     */
    public Date getTime()
    {
        return getDate();
    }
}
