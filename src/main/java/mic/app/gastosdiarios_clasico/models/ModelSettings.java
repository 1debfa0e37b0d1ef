/*
 * Settings list entry that is either a header holding only an index and a title resource, or an
 * item that also holds icon and details resources. isHeader records which constructor ran, and
 * icon and details stay 0 for headers.
 */
package mic.app.gastosdiarios_clasico.models;

public class ModelSettings
{
    private final boolean isHeader;
    private final int index, title;
    private int icon, details;



    public ModelSettings(int index, int title)
    {
        this.index = index;
        this.title = title;
        isHeader = true;
    }

    public ModelSettings(int index, int icon, int title, int details)
    {
        this.index = index;
        this.icon = icon;
        this.title = title;
        this.details = details;
        isHeader = false;
    }



    public int getDetails()
    {
        return details;
    }

    public int getIcon()
    {
        return icon;
    }

    public int getIndex()
    {
        return index;
    }

    public int getTitle()
    {
        return title;
    }

    public boolean isHeader()
    {
        return isHeader;
    }
}
