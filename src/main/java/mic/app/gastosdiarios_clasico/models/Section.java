package mic.app.gastosdiarios_clasico.models;

import java.util.List;

/**
 * A titled group of icons in the gallery (one icon pack).
 */
public class Section
{
    private final String title;
    private final List<ModelIcon> items;



    public Section(String title, List<ModelIcon> items)
    {
        this.title = title;
        // The list is kept as passed, not copied, so later changes to it show in the section.
        this.items = items;
    }



    public List<ModelIcon> getItems()
    {
        return items;
    }

    public String getTitle()
    {
        return title;
    }
}
