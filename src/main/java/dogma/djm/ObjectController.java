package dogma.djm;

import dynamic.DynamicGroupNode;

import java.net.MalformedURLException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Creates, tracks and stops the objects of the jobs that run on one node. Each object runs on
 * its own Starter thread; the last thread of a job to end tells the Configuration Manager.
 */
public class ObjectController {
    // Threads of the current job that have ended; Starter counts them under termCountSynch
    static int terminationCount;
    static final Object termCountSynch = new Object();

    private NodeManagerImpl nm;
    private JobAttrib reserved;
    private JobAttrib lastCreatedJob;
    private boolean shutDown;
    // JobAttrib -> Vector of Thread, and JobAttrib -> Vector of the objects
    private Hashtable jobThreads = new Hashtable();
    private Hashtable jobObjects = new Hashtable();

    /**
     * Loads a class from the codebase through the node's DJMClassLoader.
     */
    public static Class loadClass(String codebase, String className) throws ClassNotFoundException {
        DJMClassLoader cl;
        synchronized (ObjectController.class) {
            cl = DJMClassLoader.getDJMClassLoader2();
            // A node started without NodeBoot has no loader yet
            if (cl == null)
                cl = DJMClassLoader.getDJMClassLoader(codebase);
        }
        Class c;
        try {
            c = cl.loadClass(codebase, className);
        } catch (MalformedURLException e) {
            throw new ClassNotFoundException(className, e);
        }
        // The loader gives null when running as an applet
        return (c != null) ? c : Class.forName(className);
    }

    /**
     * Creates termCount objects of the class (at least one), each started on its own thread.
     * @return the first object if it is Remote, else null
     */
    Remote createObject(String code, String className, JobAttrib jAttrib, int uniqueID,
                        String args[], int termCount) throws CreationException {
        if (shutDown)
            throw new CreationException("Node is shut down");
        Class c;
        try {
            c = loadClass(code, className);
        } catch (Exception e) {
            throw new CreationException("Unable to load " + className + " from " + code, e);
        }
        Vector ended = null;
        synchronized (this) {
            if (lastCreatedJob == null || !jAttrib.equals(lastCreatedJob)) {
                synchronized (termCountSynch) {
                    terminationCount = 0;
                }
                // A job that ended by itself was never stopped: its objects go now
                if (lastCreatedJob != null && !isRunning(lastCreatedJob))
                    ended = forget(lastCreatedJob);
                lastCreatedJob = jAttrib;
            }
        }
        unexport(ended);
        Object first = null;
        for (int i = 0; i < Math.max(termCount, 1); i++) {
            Object obj;
            try {
                obj = c.newInstance();
            } catch (Exception e) {
                throw new CreationException("Unable to create " + className, e);
            }
            if (!(obj instanceof DJMApplication))
                throw new CreationException(className + " is not a DJMApplication");
            if (obj instanceof StaticProcess) {
                ((StaticProcess)obj).setNodeManagerImpl(nm);
                ((StaticProcess)obj).setProcessInfo((int)jAttrib.getJobId(), i, termCount, uniqueID);
            }
            if (obj instanceof MessengerUser)
                ((MessengerUser)obj).setMessenger(nm.getMessenger());
            Thread t = new Starter(obj, jAttrib, i, args, nm, termCount).startObject();
            record(jobThreads, jAttrib, t);
            record(jobObjects, jAttrib, obj);
            if (first == null)
                first = obj;
        }
        return (first instanceof Remote) ? (Remote)first : null;
    }

    private synchronized void record(Hashtable table, JobAttrib job, Object o) {
        Vector v = (Vector)table.get(job);
        if (v == null) {
            v = new Vector();
            table.put(job, v);
        }
        v.addElement(o);
    }

    /**
     * Reserves the node for a job; null frees it. A node still running another job refuses.
     */
    synchronized boolean reserve(JobAttrib a) {
        if (a == null) {
            reserved = null;
            return true;
        }
        boolean newJob = (reserved == null || !reserved.equals(a));
        if (newJob && reserved != null && isRunning(reserved))
            return false;
        // Messages left over from an earlier job must not reach the new one
        if (newJob)
            nm.flushMessageBuffer();
        reserved = a;
        return true;
    }

    private synchronized boolean isRunning(JobAttrib job) {
        Vector threads = (Vector)jobThreads.get(job);
        if (threads != null)
            for (int i = 0; i < threads.size(); i++)
                if (((Thread)threads.elementAt(i)).isAlive())
                    return true;
        return false;
    }

    /**
     * Stops every object and thread of the job on this node.
     */
    void stopJob(JobAttrib a) {
        Vector threads = (Vector)jobThreads.get(a);
        unexport(forget(a));
        for (int i = 0; threads != null && i < threads.size(); i++) {
            Thread t = (Thread)threads.elementAt(i);
            t.interrupt();
            try {
                t.stop();
            } catch (UnsupportedOperationException e) { }
        }
        // The count is not reset here: a Starter of the job may hold termCountSynch while it
        // tells the CM, which may be waiting for this call. The next job's createObject resets it.
        nm.flushMessageBuffer();
        synchronized (this) {
            if (reserved != null && a.equals(reserved)) {
                reserved = null;
                nm.getState().setScheduledJob(null);
            }
        }
    }

    // Drops the job's records and returns its objects
    private synchronized Vector forget(JobAttrib a) {
        jobThreads.remove(a);
        return (Vector)jobObjects.remove(a);
    }

    private static void unexport(Vector objects) {
        for (int i = 0; objects != null && i < objects.size(); i++) {
            Object obj = objects.elementAt(i);
            try {
                if (obj instanceof DynamicGroupNode)
                    ((DynamicGroupNode)obj).stop();
                if (obj instanceof Remote)
                    UnicastRemoteObject.unexportObject((Remote)obj, true);
            } catch (RemoteException e) { }
        }
    }

    void shutdown() {
        Vector jobs;
        synchronized (this) {
            shutDown = true;
            jobs = new Vector();
            for (Enumeration e = jobThreads.keys(); e.hasMoreElements(); )
                jobs.addElement(e.nextElement());
        }
        for (int i = 0; i < jobs.size(); i++)
            stopJob((JobAttrib)jobs.elementAt(i));
        synchronized (this) {
            reserved = null;
        }
    }

    synchronized void restart() {
        shutDown = false;
        synchronized (termCountSynch) {
            terminationCount = 0;
        }
    }

    ObjectController(NodeManagerImpl nm) {
        this.nm = nm;
    }
}
