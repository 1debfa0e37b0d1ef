package mic.app.gastosdiarios_clasico.server;

/**
 * An id and name read from a server backup, used to turn the backup's ids back into names. Extras
 * carry the category as name and its account as nameAccount.
 */
public class Value
{
    private final int id;
    private final String name;
    /**
     * Null when built with the two-argument constructor.
     */
    private String nameAccount;



    public Value(int id, String name)
    {
        this.id = id;
        this.name = name;
    }

    /**
     * Used for extras: name is the category and nameAccount is its account.
     */
    public Value(int id, String name, String nameAccount)
    {
        this.id = id;
        this.name = name;
        this.nameAccount = nameAccount;
    }



    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getNameAccount()
    {
        return nameAccount;
    }
}
