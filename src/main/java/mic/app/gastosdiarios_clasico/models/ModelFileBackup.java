/*
 * Holds one backup entry in one of several shapes. The shapes are a local file whose date and time
 * come from its last-modified stamp, a named entry with a numeric or text id, or an id with a
 * creation date and an origin text. Fields the chosen constructor does not set stay null. isFile
 * is true only when the four-argument id constructor passes true.
 */
package mic.app.gastosdiarios_clasico.models;

import java.io.File;
import java.sql.Date;
import java.sql.Time;

public class ModelFileBackup
{
    private String fileFormat;
    private boolean isFile = false;
    private File file;

    private String fileName, fileDate, fileTime, idBackup, dateCreated, createdIn, fileId;



    public ModelFileBackup(File file, String format)
    {
        // java.sql.Date and Time format the timestamp in the default time zone as yyyy-mm-dd and
        // hh:mm:ss.
        Date date = new Date(file.lastModified());
        Time time = new Time((file.lastModified()));

        this.file = file;
        this.fileName = file.getName();
        this.fileDate = date.toString();
        this.fileTime = time.toString();
        this.fileFormat = format;
    }

    public ModelFileBackup(String fileName, String fileDate, String format, int id)
    {
        this.fileName = fileName;
        this.fileDate = fileDate;
        // Named entries carry no time, so fileTime is empty rather than null.
        this.fileTime = "";
        this.fileFormat = format;
        // The numeric id is stored as text in idBackup, while the text-id constructor stores into
        // fileId; each is read through its own getter.
        this.idBackup = String.valueOf(id);
    }

    public ModelFileBackup(String fileName, String fileDate, String format, String id)
    {
        this.fileName = fileName;
        this.fileDate = fileDate;
        this.fileTime = "";
        this.fileFormat = format;
        this.fileId = id;
    }

    public ModelFileBackup(String id, String dateCreated, String comment, boolean legacyBackup)
    {
        this.idBackup = id;
        this.dateCreated = dateCreated;
        this.createdIn = comment;
        // The only place isFile is set.
        this.isFile = legacyBackup;
    }

    public ModelFileBackup(String idBackup, String dateCreated, String createdIn)
    {
        this.idBackup = idBackup;
        this.dateCreated = dateCreated;
        this.createdIn = createdIn;
    }



    public String getCreatedIn()
    {
        return createdIn;
    }

    public String getDateCreated()
    {
        return dateCreated;
    }

    public File getFile()
    {
        return file;
    }

    public String getFileDate()
    {
        return fileDate;
    }

    public String getFileFormat()
    {
        return fileFormat;
    }

    public String getFileId()
    {
        return fileId;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String getFileTime()
    {
        return fileTime;
    }

    public String getIdBackup()
    {
        return idBackup;
    }

    public boolean isFile()
    {
        return isFile;
    }
}
