/*
 * Row model for an account list. One constructor fills the name, image resource and selection
 * state; the other fills a total with its ISO code and symbol. Each constructor leaves the other
 * group null, 0 or false.
 */
package mic.app.gastosdiarios_clasico.models;

public class ModelAccounts
{
    /**
     * isoCode and symbol have getters but no setters, so they keep their constructor values.
     */
    private String account, isoCode, symbol;
    private int resource;
    private boolean isSelected;
    private double total;



    public ModelAccounts(String account, int picture, boolean selected)
    {
        this.account = account;
        this.resource = picture;
        this.isSelected = selected;
    }

    public ModelAccounts(double total, String isoCode, String symbol)
    {
        this.isoCode = isoCode;
        this.symbol = symbol;
        this.total = total;
    }



    public String getAccount()
    {
        return account;
    }

    public String getIsoCode()
    {
        return isoCode;
    }

    public int getResource()
    {
        return resource;
    }

    public String getSymbol()
    {
        return symbol;
    }

    public double getTotal()
    {
        return total;
    }

    public boolean isSelected()
    {
        return isSelected;
    }



    public void setAccount(String account)
    {
        this.account = account;
    }

    public void setResource(int resource)
    {
        this.resource = resource;
    }

    public void setSelected(boolean selected)
    {
        this.isSelected = selected;
    }

    public void setTotal(double total)
    {
        this.total = total;
    }
}
