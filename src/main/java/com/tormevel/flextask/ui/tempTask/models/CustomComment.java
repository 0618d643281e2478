/*
 * Bean for one comment, filled field by field through setters and read back through getters; woid
 * can be set but has no getter.
 */
package com.tormevel.flextask.ui.tempTask.models;

/**
 * Plain holder for one comment. Unlike CustomCC, company is an int: 0 for own staff, else the
 * subcontractor id.
 */
public class CustomComment
{
    String comment;
    long date;
    int company, poster, woid, referenceID;
    int __type;

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public long getDate()
    {
        return date;
    }

    public void setDate(long date)
    {
        this.date = date;
    }

    public int getCompany()
    {
        return company;
    }

    public void setCompany(int company)
    {
        this.company = company;
    }

    public int getPoster()
    {
        return poster;
    }

    public void setPoster(int poster)
    {
        this.poster = poster;
    }

    /**
     * There is no matching getter, so woid can be written to this holder but not read back from
     * it.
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

    public int get__type()
    {
        return __type;
    }

    public void set__type(int __type)
    {
        this.__type = __type;
    }
}
