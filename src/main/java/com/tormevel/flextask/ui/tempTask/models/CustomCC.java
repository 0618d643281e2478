/*
 * Holds a company name, an employee id, a reference id, a __type value and the woid and lwoid
 * numbers. Each field has a getter and setter that store or return the value with no checks.
 */
package com.tormevel.flextask.ui.tempTask.models;

public class CustomCC
{
    String company;
    /**
     * The int fields read 0 until set, and company reads null.
     */
    int employeeid,referenceID;
    /**
     * Kept apart from referenceID. In CustomFile the same pair is joined into the
     * "__type_referenceID" tags used by FileAdapter.
     */
    int __type;
    int woid,lwoid;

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

    public String getCompany()
    {
        return company;
    }

    public void setCompany(String company)
    {
        this.company = company;
    }

    public int getEmployeeid()
    {
        return employeeid;
    }

    public void setEmployeeid(int employeeid)
    {
        this.employeeid = employeeid;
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
