/*
 * List item that pairs an image resource with either a string resource id or literal text. It also
 * carries a checked flag that starts false unless passed in, and only setChecked changes it later.
 */
package mic.app.gastosdiarios_clasico.models;

public class ModelImageText
{
    private boolean isChecked;
    private final int resource;
    /**
     * Stays 0 when the item is built from literal text; text stays null when it is built from a
     * resource id.
     */
    private int string;
    private String text;


    public ModelImageText(int res, int text)
    {
        this.string = text;
        this.resource = res;
        this.isChecked = false;
    }

    public ModelImageText(String text, int res)
    {
        this.text = text;
        this.resource = res;
        this.isChecked = false;
    }

    public ModelImageText(String text, int res, boolean isChecked)
    {
        this.text = text;
        this.resource = res;
        this.isChecked = isChecked;
    }



    public int getResource()
    {
        return resource;
    }

    public int getString()
    {
        return string;
    }

    public String getText()
    {
        return text;
    }

    public boolean isChecked()
    {
        return isChecked;
    }



    public void setChecked(boolean isChecked)
    {
        this.isChecked = isChecked;
    }
}
