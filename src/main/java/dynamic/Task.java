/*
 * Serializable unit of work with an id, its input, its result and one of the three TS_ states;
 * TaskGroup moves it from TS_INCOMPLETE to TS_IN_PROGRESS when handing it out, to TS_COMPLETE
 * through setComplete, and back to TS_INCOMPLETE when its recorded worker is lost.
 */
package dynamic;

import java.io.Serializable;

public class Task implements Serializable
{
    public final static int TS_INCOMPLETE = 0;
    public final static int TS_IN_PROGRESS = 1;
    public final static int TS_COMPLETE = 2;
    protected int id;
    protected Object work;
    protected Object result;
    protected int state;
    protected DynamicGroupNode primaryWorker;
    protected String primaryWorkerName;

    void setId(int n)
    {
	id = n;
    }

    public int getId()
    {
	return id;
    }

    public Object getWork()
    {
	return work;
    }
    
    public int getState()
    {
	return state;
    }

    public void setState(int ns)
    {    
	state = ns;
    }

    public void setComplete(Object result)
    {  
	state = TS_COMPLETE;
	this.result = result;
    }

    public void setPrimaryWorker(DynamicGroupNode primaryWorker, String primaryWorkerName)
    {	
	this.primaryWorker = primaryWorker;
	this.primaryWorkerName = primaryWorkerName;
    }

    public String getPrimaryWorkerName()
    {
	return primaryWorkerName;
    }

    public DynamicGroupNode getPrimaryWorker()
    {
	return primaryWorker;
    }

    /**
     * Equality is by id alone, so two tasks with the same id are equal even if their work differs.
     */
    public boolean equals(Object o)
    {
	if (o instanceof Task)
	{
	    return ((Task)o).id == id;
	}
	return false;
    }
   
    public Task(int id, Object work)
    {
	this.id = id;
	this.work = work;
	state = TS_INCOMPLETE;
    }
}
