package mic.app.gastosdiarios_clasico.models;

/**
 * A category row for the pickers: the name, the icon drawable and whether it is the category
 * already chosen. The sign and account it belongs to are taken by the constructor but not kept.
 */
public class ModelCategories
{
    private final String category;
    private final int resource;
    private final boolean isSelected;



    /**
     * Because sign and account are dropped, two categories of the same name in different accounts
     * cannot be told apart by this object.
     */
    public ModelCategories(String category, String sign, String account, int resource, boolean selected)
    {
        this.category = category;
        this.resource = resource;
        this.isSelected = selected;
    }



    public String getCategory()
    {
        return category;
    }

    public int getResource()
    {
        return resource;
    }

    public boolean isSelected()
    {
        return isSelected;
    }
}
