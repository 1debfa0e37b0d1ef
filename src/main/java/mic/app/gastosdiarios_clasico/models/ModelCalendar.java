package mic.app.gastosdiarios_clasico.models;

/**
 * A day of the agenda in list style: the date (dd/MM/yyyy) and the day's income, expense and
 * running balance. The account, category, text size, month and year it was read for are taken by
 * the constructor but not kept. The day number is the row position, set after the list is built.
 */
public class ModelCalendar
{
    private final String date;
    private final double dayIncome, dayExpense, dayBalance;
    /**
     * Stays 0 until setDay is called, since the constructor does not take it.
     */
    private int day;



    /**
     * Only date, income, expense and balance are stored; the other six arguments are ignored.
     */
    public ModelCalendar(String account, String category, String date, int textSize, int month, int year,
                         double income, double expense, double balance)
    {
        this.date = date;
        this.dayIncome = income;
        this.dayExpense = expense;
        this.dayBalance = balance;
    }



    public String getDate()
    {
        return date;
    }

    public int getDay()
    {
        return day;
    }

    /**
     * The running balance through this day, not this day's income minus expense.
     */
    public double getDayBalance()
    {
        return dayBalance;
    }

    public double getDayExpense()
    {
        return dayExpense;
    }

    public double getDayIncome()
    {
        return dayIncome;
    }



    public void setDay(int day)
    {
        this.day = day;
    }
}
