/*
 * Bean for one job element, filled through setters and read through getters; it checks nothing, so
 * every value set comes back unchanged.
 */
package com.tormevel.flextask.ui.tempTask.models;

/**
 * Plain holder for one job element, pending (type 100) or stored (type 200). Source and
 * sourceid are set for stored elements only, so source may read null.
 */
public class CustomElement
{
    /**
     * sourceid is kept as text, unlike the int sourceid of CustomTimeManagement, and has only a
     * setter.
     */
    String name, description, source, sourceid;
    long completedate;
    int status, woid, referenceID;
    int __type;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getSource()
    {
        return source;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public void setSourceid(String sourceid)
    {
        this.sourceid = sourceid;
    }

    public long getCompletedate()
    {
        return completedate;
    }

    public void setCompletedate(long completedate)
    {
        this.completedate = completedate;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    /**
     * woid likewise has a setter and no getter, so it cannot be read back from this holder.
     */
    public void setWoid(int woid)
    {
        this.woid = woid;
    }

    public int getReferenceID()
    {
        return referenceID;
    }

    public void setReferenceID(int referenceID)
    {
        this.referenceID = referenceID;
    }

    /**
     * __type is where the 100 or 200 kind is kept; nothing here limits it to those two values.
     */
    public int get__type()
    {
        return __type;
    }

    public void set__type(int __type)
    {
        this.__type = __type;
    }
}
