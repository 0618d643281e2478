/*
 * Holds one file entry as FileAdapter reads it: a path string, filedata, a thumbnail, an image
 * flag, ids and an active value. FileAdapter treats an entry as a picture only when image is 1 and
 * filedata is non-empty. Otherwise it treats the file string as a path.
 */
package com.tormevel.flextask.ui.tempTask.models;

public class CustomFile
{

    /**
     * All three read null until set. FileAdapter calls methods on file, and on filedata when image
     * is 1, so those must be set before an entry reaches it.
     */
    String filedata, file, thumbnail;
    /**
     * image starts at 0, so a new entry is shown as a file row unless setImage(1) is called.
     */
    int woid, lwoid, image=0;
    int referenceID;
    /**
     * FileAdapter joins this with referenceID, for example 2 and 15 become "2_15", to tag the edit
     * and delete buttons.
     */
    int __type;
    int active;

    public int getWoid()
    {
        return woid;
    }

    public void setWoid(int woid)
    {
        this.woid = woid;
    }

    public int getLwoid()
    {
        return lwoid;
    }

    public void setLwoid(int lwoid)
    {
        this.lwoid = lwoid;
    }

    public int getActive() {return active;}

    public void setActive(int active) {this.active = active;}

    public String getFile()
    {
        return file;
    }

    public void setFile(String file)
    {
        this.file = file;
    }

    public int getImage()
    {
        return image;
    }

    public void setImage(int image)
    {
        this.image = image;
    }

    public String getFiledata()
    {
        return filedata;
    }

    public void setFiledata(String filedata)
    {
        this.filedata = filedata;
    }

    public int getReferenceID()
    {
        return referenceID;
    }

    public void setReferenceID(int referenceID)
    {
        this.referenceID = referenceID;
    }

    public int get__type()
    {
        return __type;
    }

    public void set__type(int __type)
    {
        this.__type = __type;
    }

    public String getThumbnail()
    {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail)
    {
        this.thumbnail = thumbnail;
    }
}
