/*
 * Two-field bean with a getter and setter for each; it checks nothing, so a null name is stored
 * and returned as is.
 */
package com.tormevel.flextask.ui.tempTask.models;

/**
 * Plain holder for one spinner choice: the stored value as id and its label as name.
 */
public class CustomDisplay
{
    int id;
    String name;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
