package mic.app.gastosdiarios_clasico.models;

/**
 * A category name with the width its text takes when drawn.
 */
public class ModelCategoryWidth
{
    private final String category;
    private final int textWidth;



    /**
     * textWidth is in whatever unit the caller measured; this class does no measuring or scaling.
     */
    public ModelCategoryWidth(String category, int textWidth)
    {
        this.category = category;
        this.textWidth = textWidth;
    }



    public String getCategory()
    {
        return category;
    }

    public int getTextWidth()
    {
        return textWidth;
    }
}
