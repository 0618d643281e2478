/*
 * Bean for one time record with an employee, a source, a company and start and end times; sourceid
 * and companyid can only be set, not read back.
 */
package com.tormevel.flextask.ui.tempTask.models;

/**
 * Plain holder for one time record. Times are in milliseconds; an end of 0 means still running.
 */
public class CustomTimeManagement
{
    int employeeid, sourceid, companyid;
    /**
     * Kept as long, because millisecond times overflow an int.
     */
    long start_time, end_time;

    public int getEmployeeid()
    {
        return employeeid;
    }

    public void setEmployeeid(int employeeid)
    {
        this.employeeid = employeeid;
    }

    public void setSourceid(int sourceid)
    {
        this.sourceid = sourceid;
    }

    public void setCompanyid(int companyid)
    {
        this.companyid = companyid;
    }

    public long getStart_time()
    {
        return start_time;
    }

    public void setStart_time(long start_time)
    {
        this.start_time = start_time;
    }

    public long getEnd_time()
    {
        return end_time;
    }

    public void setEnd_time(long end_time)
    {
        this.end_time = end_time;
    }
}
