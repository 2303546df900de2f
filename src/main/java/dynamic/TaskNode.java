/*
 * Distributes tasks through a tree of group nodes. The root hands out tasks from a sequence of
 * TaskGroups, and each other node fetches batches from its parent, runs them with doSingleTask and
 * passes the results back up. Every incoming call arrives through request, which waits until main
 * has marked the node ready and then routes to rootRequest or middleRequest. On the root, the
 * taskGroups vector is the lock and wait monitor shared by main, which advances currentTaskGroup,
 * and by request threads waiting for tasks. On other nodes, taskList holds fetched tasks: the
 * node's own worker takes from its end while children take batches from its start.
 */
package dynamic;

import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Subclasses supply only doSingleTask; fetching, batching and reporting results all happen here.
 */
public abstract class TaskNode extends DynamicGroupNodeImpl
                                        implements ChildChangeListener {

    /**
     * Request codes passed as requestType to request(); the two COMPLETE codes carry a task id and
     * its result.
     */
    static final int REQ_WORK = 1;
    static final int REQ_MULTIPLE_WORK = 2;
    static final int REQ_WORK_COMPLETE = 3;
    static final int REQ_MULTIPLE_WORK_COMPLETE = 4;
    /**
     * Which end of taskList getNextMiddleTask takes a task from.
     */
    static final int LOC_START = 1;
    static final int LOC_END = 2;
    private static final boolean verbose = false;
    private static final boolean trace = false;
    /**
     * Set once by setReadyToStart and never cleared; readySynch is the monitor that callers of
     * ensureReadyToStart wait on.
     */
    private boolean readyToStart;
    private Object readySynch = new Object();
    protected Vector taskGroups = new Vector();
    // currently executing task group; null when there is none
    protected TaskGroup currentTaskGroup;
    // vector of unallocated tasks (used by non root nodes)
    private Vector taskList;
    // milliseconds to wait before checking workers
    protected int taskTimeout = 10000;
    /**
     * Time of the last checkWorkers call, shared by all waiting root requests so that at most one
     * of them runs a check per taskTimeout.
     */
    private long lastCheckWorkers;
    /**
     * Keeps doWork looping and lets middleRequest serve children; cleared when no task is left or
     * the parent cannot be reached.
     */
    private boolean running;

    public TaskNode() throws RemoteException {
        super();
    }

    public void addTaskGroup(TaskGroup taskGroup) {
        taskGroups.addElement(taskGroup);
    }

    /**
     * Later calls return at once, so the root registers itself as a child listener only once.
     */
    public void setReadyToStart() {
        if (readyToStart) {
            return;
        }
        // the root listens for child changes so that the tasks of
        // removed workers can be handed out again
        if (isRoot()) {
            addChildChangeListener(this);
        }
        // wake all threads waiting in ensureReadyToStart()
        synchronized (readySynch) {
            readyToStart = true;
            readySynch.notifyAll();
        }
    }

    /**
     * Blocks the caller until setReadyToStart has run; an interrupt is swallowed and the wait
     * resumes.
     */
    public void ensureReadyToStart() {
        if (readyToStart) {
            return;
        }
        synchronized (readySynch) {
            while (!readyToStart) {
                try {
                    readySynch.wait();
                } catch (InterruptedException ignore) {
                }
            }
        }
    }

    /**
     * On the root, runs each task group in turn: making a group current wakes waiting requests,
     * and the next group starts only after this one completes.
     */
    public void main(String[] args) {
        if (isRoot()) {
            setReadyToStart();
            for (int i = 0; i < taskGroups.size(); i++) {
                setCurrentTaskGroup((TaskGroup)taskGroups.elementAt(i));
                currentTaskGroup.waitForCompletion();
            }
            waitForCompletion(); // for worker completion
        } else {
            // taskList is created before readiness is signalled, so requests released from
            // ensureReadyToStart never see it null.
            taskList = new Vector();
            running = true;
            setReadyToStart();
            doWork(); // request and perform tasks
        }
    }

    public void childAdded(String childName) {
        System.out.println("childAdded: " + childName);
    }


    public void childRemoved(String childName) {
        System.out.println("childRemoved: " + childName);
        if (currentTaskGroup != null) {
            currentTaskGroup.setWorkerTasksIncomplete(childName);
        }
    }

    public void doNextTaskGroup() {
    }

    /**
     * Notifying under the taskGroups lock wakes requests waiting in getNextRootTask so that they
     * retry against the new group.
     */
    public void setCurrentTaskGroup(TaskGroup currentTaskGroup) {
        synchronized (taskGroups) {
            this.currentTaskGroup = currentTaskGroup;
            taskGroups.notifyAll();
        }
    }

    /**
     * Clearing currentTaskGroup makes every waiting getNextRootTask return null, so workers get no
     * further tasks; only then is waitForNoChildren called.
     */
    public void waitForCompletion() {
        synchronized (taskGroups) {
            currentTaskGroup = null;
            taskGroups.notifyAll();
        }
        waitForNoChildren();
    }

    /**
     * Any exception is printed and becomes a null result, so callers receive null both on failure
     * and when there is nothing to return.
     */
    public Object request(int requestType, int id, Object data,
                                    DynamicGroupNode sender) throws
                                                            RemoteException {
        try {
            Object result;
            ensureReadyToStart();
            if (isRoot()) {
                result = rootRequest(requestType, id, data, sender);
            } else {
                result = middleRequest(requestType, id, data, sender);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            System.err.flush();
            return null;
        }
    }

    /**
     * Must be called while holding the taskGroups lock, because it waits on that monitor. It
     * returns a task, or null once no group is current; when getTask finds nothing, it waits up to
     * taskTimeout and tries again.
     */
    private Task getNextRootTask(DynamicGroupNode sender, String senderName) {
        boolean checkAll = false;
        while (true) {
            if (currentTaskGroup == null) {
                return null;
            }
            // re-check the workers after a wait that ran to its timeout
            if (checkAll) {
                currentTaskGroup.checkWorkers();
            }
            Task task = currentTaskGroup.getTask(sender, senderName);
            checkAll = false;
            if (task != null) {
                return task;
            }
            long waitStartTime = System.currentTimeMillis();
            try {
                taskGroups.wait(taskTimeout);
            } catch (InterruptedException ignore) {
            }
            // only check the workers if the wait was not cut short by a
            // notify and the last check is older than taskTimeout, so that
            // many waiting requests do not all trigger a check
            long elapsed = (System.currentTimeMillis() - waitStartTime) -
                    taskTimeout;
            // With taskTimeout 10000, a wait that ends after 10120 ms gives elapsed 120 and counts
            // as a timeout; one ended by a notify after 3000 ms gives -7000 and does not.
            if (elapsed >= 0 && elapsed < 400) {
                long sinceLastCheck = System.currentTimeMillis()-lastCheckWorkers;
                if (sinceLastCheck > taskTimeout) {
                    lastCheckWorkers = System.currentTimeMillis();
                    checkAll = true;
                }
            }
        }
    }

    public Object rootRequest(int requestType, int id, Object data,
                                    DynamicGroupNode sender) {
        Object result = null;
        synchronized (taskGroups) {
            switch (requestType) {
                case REQ_WORK:
                    // data is cast to the sender's name, which getTask receives along with the
                    // sender.
                    return getNextRootTask(sender, (String)data);
                case REQ_MULTIPLE_WORK:
                    Vector tasks = new Vector();
                    Task task;
                    // The batch size comes from getChildPower(sender). Because getNextRootTask
                    // waits rather than returning null while a group is current, a batch ends
                    // early only when the group is cleared.
                    int maxPower = getChildPower(sender);
                    for (int i = 0; i < maxPower; i++) {
                        task = getNextRootTask(sender, (String)data);
                        if (task == null) {
                            break;
                        }
                        tasks.addElement(task);
                    }
                    return tasks;
                case REQ_WORK_COMPLETE:
                    // Results that arrive after the group has been cleared are dropped.
                    if (currentTaskGroup != null) {
                        currentTaskGroup.setTaskComplete(id, data);
                    }
                    break;
                case REQ_MULTIPLE_WORK_COMPLETE:
                    System.out.println("multiple complete not handled yet");
                    break;
                default:
                    System.out.println("Unexpected request");
                    System.out.flush();
                    break;
            }
        }
        return result;
    }

    /**
     * Takes one task from the chosen end of taskList and refills the list from the parent with a
     * REQ_MULTIPLE_WORK request when it is empty. Returns null when the parent sends nothing or
     * cannot be reached.
     */
    private Task getNextMiddleTask(int traverseDirection) {
        synchronized (taskList) {
            if (taskList.size() > 0) {
                int index;
                switch (traverseDirection) {
                    case LOC_START:
                        index = 0;
                        break;
                    case LOC_END:
                        index = taskList.size() - 1;
                        break;
                    default:
                        System.out.println("bad location in getNextMiddleTask()");
                        index = 0;
                        break;
                }
                Task result = (Task) taskList.elementAt(index);
                taskList.removeElementAt(index);
                return result;
            } else { // taskList.size() == 0
                // if there's nothing on the taskList, request more tasks
                try {
                    // This node is passed as sender so the parent sizes the batch by its
                    // power. The host name goes as data, matching the root's String cast.
                    Vector newTasks = (Vector)parent.request(REQ_MULTIPLE_WORK,
                                    0, djm.getHostname(), this);
                    // put them in the taskList first
                    if (newTasks != null) {
                        for (int i = 0; i < newTasks.size(); i++) {
                            taskList.addElement(newTasks.elementAt(i));
                        }
                    } else {
                        System.out.println("Unexpected null newTasks!!!!!");
                    }
                    // The parent may send an empty batch, which yields null here and so ends
                    // doWork.
                    if (taskList.size() > 0) {
                        Task result = (Task) taskList.elementAt(0);
                        taskList.removeElementAt(0);
                        return result;
                    } else {
                        return null;
                    }
                } catch (RemoteException e) {
                    // parent unreachable: no more work for this node
                    e.printStackTrace();
                    return null;
                }
            }
        }
    }

    public Object middleRequest(int requestType, int id, Object data,
                                                DynamicGroupNode sender) {
        Object result = null;
        // A result goes up at once: the taskList lock may be held by a refill waiting on the parent
        if (requestType == REQ_WORK_COMPLETE) {
            if (running)
                setMiddleTaskComplete(id, data);
            return null;
        }

        // The lock is held for the whole batch, so batches for concurrent children never
        // interleave; getNextMiddleTask takes the same lock again, which is allowed because Java
        // monitors are reentrant.
        synchronized (taskList) {
        if (running) {
        switch (requestType) {
            case REQ_WORK:
                System.out.println("bad request in middleRequest()");
                break;
            case REQ_MULTIPLE_WORK:
                // the return value is a vector of Tasks
                Vector tasks = new Vector();
                Task task;
                // number of tasks handed out depends on the child's power
                int maxPower = getChildPower(sender);

                for (int i = 0; i < maxPower; i++) {
                    // When taskList runs empty inside the loop, the call refills it from the
                    // parent. For example, with power 3 and two queued tasks, the third call
                    // fetches a new batch and hands out its first task.
                    task = getNextMiddleTask(LOC_START);
                    if (task == null) {
                        break;
                    }

                    tasks.addElement(task);
                }

                result = tasks;
                break;
            case REQ_MULTIPLE_WORK_COMPLETE:
                System.out.println("REQ_MULTIPLE_WORK_COMPLETE " +
                                    "NOT HANDLED yet!!!!!1");
                break;
            default:
                System.out.println("Unexpected request");
                break;
        } // switch
        } // if running
        } // synchronized

        return result;
    } // middleRequest

    /**
     * Forwards a completion upward; a RemoteException stops this node's doWork loop and its
     * service to children.
     */
    private void setMiddleTaskComplete(int taskId, Object result) {
        try {
            parent.request(REQ_WORK_COMPLETE, taskId, result, null);
        } catch (RemoteException e) {
            // parent unreachable: stop working
            running = false;
            e.printStackTrace();
        }
    }

    public void stop() {
    }

    /**
     * Worker loop for non-root nodes. It takes tasks from the end of taskList, so they differ from
     * the ones children take from the start, and it stops on a null task or any exception.
     */
    public void doWork() {
        try {
            while (running) {
                Task task = getNextMiddleTask(LOC_END);
                // task == null means there is absolutely no tasks left
                if (task != null) {
                    Object result = doSingleTask(task);
                    setMiddleTaskComplete(task.getId(), result);
                } else {
                    running = false;
                }
            }
        } catch (Exception e) {
            running = false;
            System.out.println("Exception occurred. This node will exit.");
            e.printStackTrace();
        }
    }

    public abstract Object doSingleTask(Task task);

}
