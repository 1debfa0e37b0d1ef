package mic.app.gastosdiarios_clasico.models;

/**
 * A home section: the title string shown on the tool bar and the tag its fragment is added with.
 */
public class ModelFragment
{
    private final int title;
    private final String tag;



    /**
     * title is a string resource id resolved when shown; tag finds the fragment in the manager.
     */
    public ModelFragment(int title, String tag)
    {
        this.title = title;
        this.tag = tag;
    }



    public String getTag()
    {
        return tag;
    }

    public int getTitle()
    {
        return title;
    }
}
