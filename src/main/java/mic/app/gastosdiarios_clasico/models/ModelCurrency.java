package mic.app.gastosdiarios_clasico.models;

/**
 * A row of the currency picker: ISO code, symbol, flag drawable and whether it is the currency
 * already chosen.
 */
public class ModelCurrency
{
    private final String isoCode, symbol;
    private final int resource;
    private final boolean isSelected;



    /**
     * isSelected is fixed at construction, so a change of the chosen currency needs new rows.
     */
    public ModelCurrency(String isoCode, String symbol, int resource, boolean selected)
    {
        this.isoCode = isoCode;
        this.symbol = symbol;
        this.resource = resource;
        this.isSelected = selected;
    }



    /**
     * The three-letter code, e.g. "MXN", which is distinct from the display symbol.
     */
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

    public boolean isSelected()
    {
        return isSelected;
    }
}
