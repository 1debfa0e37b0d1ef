/*
 * Holds one row's text and whether it is checked; both are fixed at construction, so a changed
 * check needs a new object.
 */
package mic.app.gastosdiarios_clasico.models;

/**
 * A text row with a check mark.
 */
public class ModelSimpleText
{
    private final String text;
    private final boolean isChecked;



    public ModelSimpleText(String text, boolean checked)
    {
        this.text = text;
        this.isChecked = checked;
    }



    public String getText()
    {
        return text;
    }

    public boolean isChecked()
    {
        return isChecked;
    }
}
