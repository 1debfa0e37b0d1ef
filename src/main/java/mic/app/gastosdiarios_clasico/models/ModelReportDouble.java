/*
 * Report row that holds either income and expense for a title, label and date, or an ad
 * placeholder that carries an AdView. getIndex returns the field named by indexColumn.
 */
package mic.app.gastosdiarios_clasico.models;

import com.google.android.gms.ads.AdView;

public class ModelReportDouble
{
    private final boolean isAd;
    private AdView adView;
    private String date, indexColumn, title, label;
    private double expense, income;



    public ModelReportDouble(String index, String concept, String date, double income, double expense)
    {
        this.title = index;
        this.label = concept;
        this.date = date;
        this.income = income;
        this.expense = expense;
        // Data rows start indexed by title.
        indexColumn = "title";
        isAd = false;
    }

    public ModelReportDouble(AdView adView, String index)
    {
        isAd = true;
        this.adView = adView;
        // Ad rows keep their index text in date and leave indexColumn empty, so getIndex falls
        // back to title, which is null here.
        this.date = index;
        indexColumn = "";
    }



    public AdView getAdView()
    {
        return adView;
    }

    public String getDate()
    {
        return date;
    }

    public double getExpense()
    {
        return expense;
    }

    public double getIncome()
    {
        return income;
    }

    public String getIndex()
    {
        // Recognises the keys title, label and date; any other key, including an empty one,
        // returns title.
        return (indexColumn.equals("title")) ? title : (indexColumn.equals("label")) ? label
                : (indexColumn.equals("date")) ? date : title;
    }

    public String getLabel()
    {
        return label;
    }

    public String getTitle()
    {
        return title;
    }

    public boolean isAd()
    {
        return isAd;
    }



    public void setDate(String date)
    {
        this.date = date;
    }

    public void setExpense(double expense)
    {
        this.expense = expense;
    }

    public void setIncome(double income)
    {
        this.income = income;
    }

    /**
     * Takes a column key as read by getIndex, not the index value itself.
     */
    public void setIndex(String index)
    {
        this.indexColumn = index;
    }
}
