package mic.app.gastosdiarios_clasico.models;

/**
 * An icon pack of the store: its product id, title string, preview drawable and whether it has
 * been bought.
 */
public class ModelIconStore
{
    private final String id;
    private final int title, image;
    /**
     * The only field that can change after construction, through setPurchased.
     */
    private boolean isPurchased;



    public ModelIconStore(String id, int title, int image, boolean purchased)
    {
        this.id = id;
        this.title = title;
        this.image = image;
        this.isPurchased = purchased;
    }



    public String getId()
    {
        return id;
    }

    public int getImage()
    {
        return image;
    }

    public int getTitle()
    {
        return title;
    }

    public boolean isPurchased()
    {
        return isPurchased;
    }



    public void setPurchased(boolean purchased)
    {
        this.isPurchased = purchased;
    }
}
