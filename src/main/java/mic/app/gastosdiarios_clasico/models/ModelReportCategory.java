package mic.app.gastosdiarios_clasico.models;

/**
 * A row of the report by category: the category with its sign and account, the amount added up
 * so far, the period total for the sign, how many movements were added (counter), whether it
 * holds transfers, and the title shown ("Food (3)").
 */
public class ModelReportCategory
{
    private final String category, sign, account;
    private final double total;
    private final boolean isTransfer;
    private String title;
    private double amount;
    /**
     * amount and counter grow as movements are added; category, sign, account, total and
     * isTransfer stay fixed.
     */
    private int counter;



    public ModelReportCategory(String category, String sign, String account, double amount,
                               double total, int counter, boolean isTransfer)
    {
        this.category = category;
        this.sign = sign;
        this.account = account;
        this.amount = amount;
        this.total = total;
        this.counter = counter;
        this.isTransfer = isTransfer;
        // The title starts as the bare name until the report adds the counter.
        this.title = category;
    }



    public String getAccount()
    {
        return account;
    }

    public double getAmount()
    {
        return amount;
    }

    public String getCategory()
    {
        return category;
    }

    public int getCounter()
    {
        return counter;
    }

    public String getSign()
    {
        return sign;
    }

    public String getTitle()
    {
        return title;
    }

    public double getTotal()
    {
        // The period total for the sign, so amount / total gives this row's share, e.g. 150 / 600
        // = 25%.
        return total;
    }

    public boolean isTransfer()
    {
        return isTransfer;
    }



    public void setAmount(double amount)
    {
        this.amount = amount;
    }

    public void setCounter(int counter)
    {
        this.counter = counter;
    }

    /**
     * Callers build the full title, e.g. "Food (3)"; setCounter does not update it.
     */
    public void setTitle(String title)
    {
        this.title = title;
    }
}
