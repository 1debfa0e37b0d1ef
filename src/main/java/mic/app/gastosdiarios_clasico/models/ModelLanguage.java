package mic.app.gastosdiarios_clasico.models;

/**
 * A language of the settings list: the locale code ("" follows the system), the string resource of
 * its name (key), that name as text (value) and whether it is the language in use.
 */
public class ModelLanguage
{
    private final String code, value;
    private final int key;
    private boolean isSelected;



    public ModelLanguage(String code, int key, String value)
    {
        this.code = code;
        this.key = key;
        this.value = value;
        // Every language starts unselected; the one in use is marked afterwards with setSelected.
        this.isSelected = false;
    }



    public String getCode()
    {
        return code;
    }

    /**
     * key is a string resource id; value is the text already resolved from it.
     */
    public int getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }

    public boolean isSelected()
    {
        return isSelected;
    }



    public void setSelected(boolean selected)
    {
        this.isSelected = selected;
    }
}
