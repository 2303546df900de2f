/*
 * Pool of Tasks kept in insertion order and guarded by this object's monitor. Workers take tasks
 * with getTask or getTasks and report results with setTaskComplete, whose notifyAll wakes a caller
 * blocked in waitForCompletion until every task is complete. checkWorkers and
 * setWorkerTasksIncomplete return tasks held by lost workers to the incomplete state, so later
 * getTask calls hand them out again.
 */
package dynamic;

import java.rmi.RemoteException;
import java.util.Vector;

public class TaskGroup
{
    private static final boolean trace = false;
    protected Vector tasks = new Vector();
    protected int nextTaskId;
    protected boolean verbose;
    protected boolean allowRedundantTasks;

    public void setAllowRedundantTasks(boolean f)
    {
	allowRedundantTasks = f;
    }

    /**
     * Ids come from a counter starting at 0, so the first three calls create tasks 0, 1 and 2;
     * addTask keeps whatever id the caller set.
     */
    public synchronized void addWork(Object w)
    {
	tasks.addElement(new Task(nextTaskId++, w));
    }
    
    public synchronized void addTask(Task task)
    {
	tasks.addElement(task);
    }

    /**
     * Pings the worker of each unfinished task with checkChildren(0) while holding the lock, so
     * other synchronized calls wait for these remote calls; returns false if any ping threw, and
     * true for an empty pool.
     */
    public synchronized boolean checkWorkers()
    {
	boolean ok = true;
	for (int i = 0; i < tasks.size(); ++i)
	{
	    Task task = getTaskAt(i);
	    if (task.getState() != Task.TS_COMPLETE)
	    {
		DynamicGroupNode node = task.getPrimaryWorker();
		if (node != null)
		{
		    try
		    {
			node.checkChildren(0);
		    }
		    catch (RemoteException ex)
		    {
			ok = false;
			task.setState(Task.TS_INCOMPLETE);
			task.setPrimaryWorker(null, null);
			if (verbose)
			{
			    System.out.println("setting incomplete: " + task.getId());
			}
		    }
		}
	    }
	}
	return ok;
    }

    public synchronized void setWorkerTasksIncomplete(String name)
    {
	for (int i = 0; i < tasks.size(); ++i)
	{
	    Task task = getTaskAt(i);
	    if (task.getState() != Task.TS_COMPLETE)
	    {
		if (name.equals(task.getPrimaryWorkerName()))
		{
		    task.setState(Task.TS_INCOMPLETE);
		    task.setPrimaryWorker(null, null);

		    if (verbose)
		    {
			System.out.println("setting incomplete: " + task.getId());
		    }
		}
	    }
	}
    }

    /**
     * Scans in insertion order for the first incomplete task; when none is left and redundancy is
     * on, it returns the first in-progress task without changing its worker, so two workers can
     * run the same task.
     */
    public synchronized Task getTask(DynamicGroupNode worker, String workerName)
    {
	for (int i = 0; i < tasks.size(); ++i)
	{
	    Task task = getTaskAt(i);
	    if (task.getState() == Task.TS_INCOMPLETE)
	    {
		task.setState(Task.TS_IN_PROGRESS);
		task.setPrimaryWorker(worker, workerName);
		if (verbose)
		{
		    System.out.println("getTask returning: " + task.getId() + " to: " + workerName);
		}
		return task;
	    }
	}
	if (allowRedundantTasks)
	{
	    for (int i = 0; i < tasks.size(); ++i)
	    {
		Task task = getTaskAt(i);
		if (task.getState() == Task.TS_IN_PROGRESS)
		{
		    if (verbose)
		    {
			System.out.println("getTask returning dup. for: " + task.getId());
		    }
		    return task;
		}
	    }
	}
	return null;
    }

    public synchronized Vector getTasks(int n, DynamicGroupNode worker, String workerName)
    {
	Vector alloc = new Vector();
	// Stops at the first null; with redundancy on, repeated getTask calls can return the same
	// in-progress task, so n=3 with a single incomplete task A yields A three times.
	for (int i = 0; i < n; ++i)
	{
	    Task task = getTask(worker, workerName);
	    if (task == null)
	    {
		break;
	    }
	    alloc.addElement(task);
	}
	return alloc;
    }

    public synchronized void setTaskComplete(int id, Object result)
    {
	Task t = getTaskById(id);
	if (t != null)
	{
	    if (verbose)
	    {
		System.out.println("taskComplete: " + id);
	    }
	    t.setComplete(result);
	}
	else
	{
	    System.out.println("igoring completion of non-member task");
	}
	this.notifyAll();
    }

    private Task getTaskById(int id)
    {
	for (int i = 0; i < tasks.size(); ++i)
	{
	    Task task = getTaskAt(i);
	    if (task.getId() == id)
	    {
		return task;
	    }
	}
	return null;
    }

    private Task getTaskAt(int i)
    {
	return (Task)tasks.elementAt(i);
    }

    public void waitForCompletion()
    {
	synchronized (this)
	{
	    boolean done = false;
	    while (!done)
	    {
		if (verbose)
		{
		    System.out.println("checking for completion...");
		}
		done = true;
		for (int i = 0; i < tasks.size(); ++i)
		{
		    Task task = getTaskAt(i);
		    if (task.getState() != Task.TS_COMPLETE)
		    {
			System.out.println("task " + task.getId() + " is still incomplete");
			done = false;
			break;
		    }
		}
		if (!done)
		{
		    try
		    {
			// wait releases the monitor so setTaskComplete can run; an interrupt is ignored and
			// the loop checks again.
			this.wait();
		    }
		    catch (InterruptedException e)
		    {
		    }
		}
	    }
	}
	return;
    }
    
    public void setVerbose(boolean v)
    {
	verbose = v;
    }

}
