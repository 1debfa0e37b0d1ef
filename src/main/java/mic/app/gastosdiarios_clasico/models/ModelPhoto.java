/*
 * Photo entry with a name and an optional Uri. The one-argument constructor leaves uri null, and
 * fromGallery is false in both constructors.
 */
package mic.app.gastosdiarios_clasico.models;

import android.net.Uri;

public class ModelPhoto
{
    private Uri uri;
    private boolean fromGallery = false;
    private String name;


    public ModelPhoto(String uri)
    {
        this.name = uri;
    }

    public ModelPhoto(String uri, Uri file)
    {
        this.name = uri;
        this.uri = file;
        this.fromGallery = false;
    }



    public String getName()
    {
        return name;
    }

    public Uri getUri()
    {
        return uri;
    }

    public boolean isFromGallery()
    {
        return fromGallery;
    }



    public void setName(String uri)
    {
        this.name = uri;
    }
}
