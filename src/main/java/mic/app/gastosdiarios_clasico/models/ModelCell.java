package mic.app.gastosdiarios_clasico.models;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * One of the 42 cells of the agenda month grid. id is the container view (r1c1..r6c7) that the
 * cell_agenda view is added to; the cell keeps the day it shows (date, day number, income,
 * expense, running balance), whether it holds a day of the month, is a Sunday or is today, and
 * paints itself with the theme's cell styles.
 */
public class ModelCell
{
    /**
     * Id of the container view, not of the inflated cell, so it stays the same when the cell is
     * cleared for another month.
     */
    private final int id;
    /**
     * theme, layoutCell and the text views are null until setCellView runs; every paint, show and
     * update method needs it called first.
     */
    private Theme theme;
    private View layoutCell;
    private TextView textDay, textIncome, textExpense, textBalance;

    /**
     * Starts empty, not null, so getDate can be compared before any data is set.
     */
    private String date = "";
    private int day;
    private double income, expense, balance;
    private boolean isCalendarDay, isSunday, isToday;



    public ModelCell(int id)
    {
        this.id = id;
    }



    public double getBalance()
    {
        return balance;
    }

    public String getDate()
    {
        return date;
    }

    public int getDay()
    {
        return day;
    }

    public double getExpense()
    {
        return expense;
    }

    public int getId()
    {
        return id;
    }

    public double getIncome()
    {
        return income;
    }

    public View getLayoutCell()
    {
        return layoutCell;
    }

    public boolean isCalendarDay()
    {
        return isCalendarDay;
    }

    public boolean isSunday()
    {
        return isSunday;
    }

    public boolean isToday()
    {
        return isToday;
    }



    public void setCalendarDay(boolean calendarDay)
    {
        this.isCalendarDay = calendarDay;
    }

    public void setSunday(boolean sunday)
    {
        this.isSunday = sunday;
    }

    public void setToday(boolean today)
    {
        this.isToday = today;
    }

    /**
     * Adds the inflated cell view to its container and keeps its text views.
     */
    public void setCellView(Context context, ViewGroup container, View cellView)
    {
        // A view can have only one parent, so adding this cellView to a second container throws.
        container.addView(cellView);
        theme = new Theme(context, cellView);
        layoutCell = cellView;
        textDay = cellView.findViewById(R.id.textDay);
        textIncome = cellView.findViewById(R.id.textIncome);
        textExpense = cellView.findViewById(R.id.textExpense);
        textBalance = cellView.findViewById(R.id.textBalance);
    }

    public void setCellData(String date, int day, double income, double expense, double balance)
    {
        this.date = date;
        this.day = day;
        this.income = income;
        this.expense = expense;
        this.balance = balance;
    }

    /**
     * Forgets the day the cell held, so an unused cell of the next month keeps nothing of it.
     */
    public void clear()
    {
        // Only the stored values are reset; the text views keep their old text until
        // updateCellData is called.
        setCellData("", 0, 0, 0, 0);
        isCalendarDay = false;
        isSunday = false;
        isToday = false;
    }

    /**
     * visibility is a View constant: VISIBLE, INVISIBLE or GONE.
     */
    public void showIncome(int visibility)
    {
        textIncome.setVisibility(visibility);
    }

    public void showExpense(int visibility)
    {
        textExpense.setVisibility(visibility);
    }

    /**
     * Changes only the shown text; the numbers from setCellData are not touched, so both must be
     * set to stay in step.
     */
    public void updateCellData(String day, String income, String expense, String balance)
    {
        textDay.setText(day);
        textIncome.setText(income);
        textExpense.setText(expense);
        textBalance.setText(balance);
    }

    public void setCellNormal()
    {
        paint(theme.getCellNormalResource(), theme.getRowTextColor());
    }

    public void setCellSunday()
    {
        paint(theme.getCellSundayResource(), theme.getCellSundayTextColor());
    }

    public void setCellToday()
    {
        // Today uses the Sunday text colour on the focused background.
        paint(theme.getCellFocusedResource(), theme.getCellSundayTextColor());
    }

    /**
     * A cell outside the month has no background.
     */
    public void setCellUnused()
    {
        // Resource 0 removes the background drawable.
        paint(0, theme.getRowTextColor());
    }

    /**
     * Each style call repaints everything, so when a day is both a Sunday and today, the last call
     * wins.
     */
    private void paint(int background, int textColor)
    {
        layoutCell.setBackgroundResource(background);
        textDay.setTextColor(textColor);
        textIncome.setTextColor(textColor);
        textExpense.setTextColor(textColor);
        textBalance.setTextColor(textColor);
    }
}
