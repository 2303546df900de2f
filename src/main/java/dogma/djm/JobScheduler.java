/*
 * Keeps pending and active job requests and assigns cluster nodes to them on a background thread
 * that the constructor starts. The thread waits on scheduleSynch until the reschedule interval
 * runs out or scheduleJobs notifies it, then runs one pass: static requests first, then pending
 * dynamic requests, then active dynamic jobs. A static request launches only when enough matching
 * nodes are free. Dynamic jobs take nodes one at a time, spread to other config managers for later
 * generations, or migrate elsewhere when this manager has no nodes. Each active request list has a
 * matching Vector of ActiveJob objects, found by job id, and cancel, stop and node removal keep
 * the two in step.
 */
package dogma.djm;

import dogma.djm.entity.EntityChangeListener;
import dogma.djm.entity.EntityList;
import dogma.djm.entity.ManagerEntityList;
import dogma.djm.resource.ApplicationAttrib;
import dogma.djm.resource.ApplicationReq;
import dogma.djm.resource.NativeApp;
import dogma.dynamic.ConfigDGroupController;
import dogma.mpij.MPIJJobLauncher;
import dogma.stdio.OutStream;

import java.rmi.RemoteException;
import java.util.Vector;

public class JobScheduler implements Runnable {
    /**
     * Milliseconds passed to Object.wait, so an idle scheduler still runs a pass every 20 seconds.
     */
    private static final int rescheduleInterval = 20000;

    private static final boolean trace = false;
    private static final boolean verbose = false;

    private static final boolean debugDynamic = false;
    private static final boolean debugSchedule = false;
    private static final boolean debugStaticSchedule = false;
    private static final boolean debugNodeRemoval = false;

    /**
     * Static requests move from pending to active in launchJob, once their nodes are reserved.
     */
    private JobRequestList pendingStaticJobReqs;
    private JobRequestList activeStaticJobReqs;
    
    /**
     * Dynamic requests move from pending to active as soon as any node exists.
     * scheduleActiveDynamicJobs pairs activeDynamicJobReqs with activeDynamicJobs by index.
     */
    private JobRequestList pendingDynamicJobReqs;
    private JobRequestList activeDynamicJobReqs;

    private boolean running;
    /**
     * Guards the request lists and job vectors during a scheduling pass. run holds it at all times
     * except while waiting.
     */
    private Object scheduleSynch;
    private Object jobIdSynch;
    private long nextJobId = 1;
    private PublicConfigManager publicConfigManager;
    private ConfigManager configManager;

    private Vector activeStaticJobs;
    private Vector activeDynamicJobs;

    private int nextDynamicJob;

    private int nextMigrationCM; // index of next cm to migrate a job to
    private MPIJJobLauncher mpijJobLauncher; 
    private ConfigDGroupController configDGroupController;
    private ManagerEntityList activeNodes;
    private ManagerEntityList activeCMs;

    public EntityList getPendingStaticJobReqs() {
	return pendingStaticJobReqs;
    }

    public EntityList getActiveStaticJobReqs() {
	return activeStaticJobReqs;
    }

    public EntityList getPendingDynamicJobReqs() {
	return pendingDynamicJobReqs;
    }

    public EntityList getActiveDynamicJobReqs() {
	return activeDynamicJobReqs;
    }

    /**
     * Called by the node listener. Under the schedule lock, it drops the departed node from every
     * dynamic job that holds it and tells the group controller. It then wakes the scheduler
     * outside the lock so the freed job slots can be refilled.
     */
    private void nodeRemoved(ActiveNode node) {
        synchronized(scheduleSynch) {

            for(int i=0; i < activeDynamicJobs.size(); i++) {
                ActiveDynamicJob job = (ActiveDynamicJob)activeDynamicJobs.elementAt(i);

                if(job.containsLocalNode(node.getName())) {
                    job.removeLocalNode(node.getName());
                    configDGroupController.removeNodeFromJob(node.getName(),
                                 job.getAttrib());
                }
            }

        }

        scheduleJobs();
    }
    

    /**
     * Object.wait releases scheduleSynch, so other threads can only queue, cancel or stop work
     * while this thread is idle. An exception from a pass is printed, and the loop keeps going.
     */
    public void run() {
        synchronized(scheduleSynch) {
            while(running) {
                try {
                    scheduleSynch.wait(rescheduleInterval);
                    schedule();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * When called from another thread, this blocks while a pass holds the monitor, so the wake-up
     * lands once the scheduler is waiting again.
     */
    void scheduleJobs() {
        synchronized(scheduleSynch) {
            scheduleSynch.notifyAll();
        }
    }

    /**
     * running is cleared before the notify. The woken thread still completes one more schedule
     * pass, then leaves the loop on its next check.
     */
    void shutdown() {
        running = false;
        synchronized(scheduleSynch) {
            scheduleSynch.notifyAll();
        }
    }

    /**
     * Removes the request from pending static if it is there, and otherwise from pending dynamic,
     * where a miss does nothing. stopJob then handles a job that has already started.
     */
    public void cancelJob(JobAttrib attrib) {
        synchronized(scheduleSynch) {
            if(pendingStaticJobReqs.containsAttrib(attrib)) 
                pendingStaticJobReqs.removeRequestByAttrib(attrib);
            else
                pendingDynamicJobReqs.removeRequestByAttrib(attrib);

            stopJob(attrib);
        }
    }

    /**
     * Stops the running job if one exists, drops its request and ActiveJob from the active lists,
     * and wakes the scheduler so the released nodes can be reused.
     */
    void stopJob(JobAttrib attrib) {
        synchronized(scheduleSynch) {
            ActiveJob job = getActiveJobByAttrib(attrib);
            if(job != null)
                job.stop();

            cleanupJob(attrib);
            scheduleJobs();
        }
    }

    // attempt to fulfill requests

    private void schedule() {
	// This order gives static requests the first pick of free nodes in each pass.
	scheduleStaticJobs();	
	schedulePendingDynamicJobs();
	scheduleActiveDynamicJobs();
    }

    /**
     * Refills usableNodes with nodes in activeNodes order until it holds getMaxNodes entries. For
     * example, with a maximum of 2 and five suitable nodes, only the first two are kept. A node
     * qualifies if it is available and meets the node contract, where a null contract accepts
     * every node. When native apps are required and the node cannot install them, it must already
     * have each one.
     */
    private void findUsableNodesForJob(JobRequest req, boolean sortForDynamic, Vector usableNodes) {

	usableNodes.removeAllElements();

	ApplicationReq appReq = req.getApplicationReq();

	for(int j=0; j < activeNodes.size() && usableNodes.size() < appReq.getMaxNodes(); j++) {
	    ActiveNode node = (ActiveNode)activeNodes.elementAt(j);

            boolean keepNode = true &&
                    (node.isAvailable()) &&
                    (appReq.getNodeContract() == null ||
                         appReq.getNodeContract().isMetBy(node.getContract())) ;

	    NativeApp[] nativeApps = appReq.getNativeApps();
	    if(nativeApps != null && 
		    nativeApps.length > 0 &&
		    !node.allowsNativeAppInstallation()) {
		for(int i=0; i < nativeApps.length && keepNode; i++) {
		    keepNode = keepNode && node.hasNativeApplication(nativeApps[i]);
		}
	    }
	    
	    if(keepNode)
		usableNodes.addElement(node);
	}
    }

    private void scheduleStaticJobs() {
	Vector usableNodes = new Vector();
	synchronized(pendingStaticJobReqs) { 
	    for(int i=0; i < pendingStaticJobReqs.size(); i++) {
		JobRequest req = (JobRequest)pendingStaticJobReqs.elementAt(i);
		findUsableNodesForJob(req, false, usableNodes);

		// At least one node is needed even when getMinNodes is 0. With a minimum of 3 and only 2
		// suitable nodes, the request stays pending.
		if(usableNodes.size() > 0 &&
			usableNodes.size() >= req.getApplicationReq().getMinNodes()) {
		    launchJob(usableNodes, req);
		    // a launched request has left the list, so the next one now stands at i
		    if(!pendingStaticJobReqs.contains(req))
			i--;
		}
	    }
	}
    }

    private void schedulePendingDynamicJobs() {
	/*
	 * Pending dynamic jobs are only started while there are
	 * nodes; otherwise we try to migrate them to other CMs.
	 */

	if(activeNodes.size() > 0) {
	    // Each iteration removes the head of the list, so the loop ends once every pending request
	    // has been started or has failed. The number of nodes does not limit how many start.
	    while(pendingDynamicJobReqs.size() > 0) {
		DynamicJobRequest req = 
		    (DynamicJobRequest)pendingDynamicJobReqs.elementAt(0);
		// The request is moved to the active list before the remote start, so a failure must undo
		// it through cleanupJob.
		pendingDynamicJobReqs.entityRemoved(req);
		activeDynamicJobReqs.entityAdded(req);

		ActiveDynamicJob dynamicJob = new ActiveDynamicJob(req.getJobAttrib(), req.getRootCM());
		dynamicJob.setGeneration(req.getGeneration());
		dynamicJob.setParentCM(req.getParentCM());
		activeDynamicJobs.addElement(dynamicJob);

		try {
		    configDGroupController.startJob(dynamicJob, req.getApplicationAttrib(),
				req.getArgs(), 
				publicConfigManager, req.getUser());
		} catch(Exception e) {
		    // A failed start is printed, and the job leaves the active lists.
		    e.printStackTrace();
		    cleanupJob(req.getJobAttrib());
		    continue;
		}


		// Skipped by the continue when the start fails.
		addNeededCMsToJob(dynamicJob, req);
	    }
	}
	else {
	    checkForMigration();
	}
    }

    /*
     *  DECISION LOGIC
     * 
     *  Try to migrate as many jobs as possible when there are
     *  no available nodes
     */
    private void checkForMigration() {
	// With no other config managers there is nowhere to send requests, so they stay pending.
	if(activeCMs.size() == 0)
	    return;
	boolean jobsMigrating = true;
	// a migrated request leaves the pending list, so the head is always the next one
	while(pendingDynamicJobReqs.size() > 0 && jobsMigrating) {
	    DynamicJobRequest req = (DynamicJobRequest)
		pendingDynamicJobReqs.elementAt(0);

	    // attempt to migrate
	    if(nextMigrationCM >= activeCMs.size())
		nextMigrationCM = 0;
	    // Round-robin search starting at nextMigrationCM. A manager qualifies only with more than
	    // one available node. After a success the index is not advanced, so the next request tries
	    // the same manager first. Example with three managers and index 1: if manager 1 has one
	    // node and manager 2 has four, the index moves to 2 and the request goes there.
	    boolean migrated = false;
	    int startingMigrationCM = nextMigrationCM;
	    do {
		ActiveConfigManager acm = (ActiveConfigManager)activeCMs.elementAt(nextMigrationCM);
		if(acm.getNumAvailableNodes() > 1) {
		    // migrate!
		    migrated = true;
		    try {
			acm.getManager().queueDynamicJob(req, 0, null);
			pendingDynamicJobReqs.entityRemoved(req);
		    } catch(RemoteException e) {
			// the request stays pending for a later pass
			e.printStackTrace();
			// migrated is already true, so the do-while ends and the outer loop stops on this
			// flag.
			jobsMigrating = false;
		    }
		}
		else
		    if(++nextMigrationCM >= activeCMs.size())
			nextMigrationCM = 0;

	    } while(!migrated && startingMigrationCM != nextMigrationCM);

	    // A full circle without a suitable manager ends migration for this pass.
	    if(!migrated)
		jobsMigrating = false;
	}
    }

    /**
     * Collects the currently available nodes, then offers each one to the active dynamic jobs in
     * list order. The first job whose current generation still wants more local nodes, and whose
     * contract and native-app rules the node meets, receives it. Afterwards every active job is
     * checked for other managers to spread to.
     */
    private void scheduleActiveDynamicJobs() {
	Vector usableNodes = new Vector();

	/*
	 * Each available node is assigned to the first active job
	 * that still needs nodes (nodes can only be assigned to
	 * one job per schedule run).  Afterwards, other CMs are
	 * asked to help out.
	 */

	// select a list of nodes to use
	if(activeDynamicJobReqs.size() > 0) {

	    for(int i=0; i < activeNodes.size(); i++) {
		ActiveNode node = (ActiveNode)activeNodes.elementAt(i);
		if(node.isAvailable())
		    usableNodes.addElement(node);
	    }

	    if(usableNodes.size() > 0) {
		// The do-while visits each collected node exactly once. With three nodes, j goes 1, 2,
		// then 3, which wraps to 0 and ends the loop. With one node it wraps after the first
		// visit.
		int j=0;

		do {
		    ActiveNode node = (ActiveNode)usableNodes.elementAt(j);	

		    boolean assigned = false;
		    for(int i=0; i < activeDynamicJobReqs.size() && !assigned; i++) {
			JobRequest req = (JobRequest)activeDynamicJobReqs.elementAt(i);	
			ActiveDynamicJob job = (ActiveDynamicJob)activeDynamicJobs.elementAt(i);	
			ApplicationReq appReq = req.getApplicationReq();

			// A job wants nodes while its generation is below getNumGenerations and that
			// generation's size exceeds its local node count.
			if(job.getGeneration() < appReq.getNumGenerations() &&
				appReq.getGenerationSize(job.getGeneration()) > 
				    job.getNumLocalNodes()) {

				boolean keepNode = true &&
					    (node.isAvailable()) &&
					    (appReq.getNodeContract() == null ||
						 appReq.getNodeContract().isMetBy(node.getContract())) ;

				NativeApp[] nativeApps = appReq.getNativeApps();
				if(nativeApps != null && nativeApps.length > 0 &&
					!node.allowsNativeAppInstallation()) {
				    for(int n=0; n < nativeApps.length && keepNode; n++) {
    					keepNode = keepNode && node.hasNativeApplication(nativeApps[n]);
				    }
				}
				if(keepNode) {
				    addNodeToJob(node, req);
				    assigned = true;
				}
			}
		    }
		    j++;

		    if(j >= usableNodes.size())
			j = 0;
		} while(j != 0 && usableNodes.size() > j);


	    }
	}

	evenOutDynamicJobs();

	// Runs even when no nodes were handed out, so jobs can still spread to managers that gained
	// nodes.
	for(int i=0; i < activeDynamicJobReqs.size(); i++) {
	    addNeededCMsToJob((ActiveDynamicJob)activeDynamicJobs.elementAt(i), 
		    (DynamicJobRequest)activeDynamicJobReqs.elementAt(i));
	}
    }

    // dynamic jobs are not rebalanced
    private void evenOutDynamicJobs() {
    }

    /**
     * First marks the nodes as scheduled for this job, then reserves them remotely. Only AT_MPIJ
     * builds an ActiveStaticJob. Each node gets a weight equal to its CPU count when the
     * application supports SMP, and 1 otherwise. JobStarter does the native-app checks and the
     * launch on its own thread.
     */
    private void launchJob(Vector nodes, JobRequest req) {
        ApplicationAttrib appAttrib = req.getApplicationAttrib();

	setScheduledJob(nodes, req.getJobAttrib());

	try {
	    reserveNodes(nodes, req.getJobAttrib()); 
	    // The request becomes active once its nodes are reserved; a failure before leaves it
	    // pending and frees its nodes.
	    pendingStaticJobReqs.entityRemoved(req);
	    activeStaticJobReqs.entityAdded(req);
	    switch(appAttrib.getType()) {
	    case ApplicationAttrib.AT_MPIJ:

		ActiveStaticJob job = new ActiveStaticJob(req.getJobAttrib(), req.getRootCM());
		for(int i=0; i < nodes.size(); i++) {
		    ActiveNode node = (ActiveNode)nodes.elementAt(i);

		    if(appAttrib.supportsSMP()) 
                        job.addLocalNode(node, node.getCPUs());
                    else
                        job.addLocalNode(node, 1);
		}

		activeStaticJobs.addElement(job);			


                new JobStarter(mpijJobLauncher, 
				    job, appAttrib, req.getArgs(), publicConfigManager,
                                                req.getUser());

		break;
	    default:
		System.out.println("Panic in JobScheduler.launchJob()");
		break;
	    }
	} catch(Exception e) {
	    e.printStackTrace();
	    // Still pending means the failure came from reserveNodes, so the nodes are told to stop,
	    // released and unmarked. After the move to the active list, a failure is only printed.
	    if(pendingStaticJobReqs.contains(req)) {
		stopJob(nodes, req.getJobAttrib());
		setScheduledJob(nodes, null);
	    }
	}
    }

    /**
     * Tells each node to stop the job and lets activeNodes check any node whose remote call fails.
     * Nodes are then released by reserving them for null. reserveNodes stops at the first node
     * whose remote call throws, and that exception is only printed here.
     */
    private void stopJob(Vector nodes, JobAttrib jobAttrib) {
	for(int i=0; i < nodes.size(); i++) {
	    ActiveNode node = (ActiveNode)nodes.elementAt(i);
	    try {
		node.getManager().stopJob(jobAttrib);
	    } catch(RemoteException e) {
		activeNodes.checkForFailure(node);
		e.printStackTrace();
	    }
	}

	try {
	    reserveNodes(nodes, null);
	} catch(RemoteException e) {
	    e.printStackTrace();
	}
    }
    
    

    /**
     * Marks, reserves and starts one node for a dynamic job. With network output mode, the node's
     * output first goes to the root config manager's out-stream master host and port. Any failure
     * stops the job on that node and clears the node's scheduled job, so it can be offered again.
     */
    private void addNodeToJob(ActiveNode node, JobRequest req) {
	ApplicationAttrib attrib = req.getApplicationAttrib();

	node.setScheduledJob(req.getJobAttrib());

	try {
	    if(attrib.getNodeOutputMode() == OutStream.OM_NETWORK) {
		String cmHostName = ((req.getRootCM()).getCMHostName());
		int cmOutStreamPort = (req.getRootCM()).getOutStreamMasterPort();

		node.getManager().setOutStreamDest(cmHostName, cmOutStreamPort);
	    }

	    node.getManager().reserve(req.getJobAttrib());

	    switch(attrib.getType()) {
	    case ApplicationAttrib.AT_DYNAMIC_OBJECT_GROUP:
            new NodeStarter(configDGroupController,
                                   node, req.getJobAttrib(), req.getApplicationReq());
		break;
	    default:
		System.out.println("Panic in JobScheduler.addNodeToJob()");
		break;

	    }
	} catch(Exception e) {
	    e.printStackTrace();
	    try { 
		node.getManager().stopJob(req.getJobAttrib());
	    } catch(RemoteException e2) {
		activeNodes.checkForFailure(node);
		e2.printStackTrace();
	    }
	    node.setScheduledJob(null);
	    return;
	}
    }

    /**
     * Passing null clears the mark, which is how failed launches release nodes.
     */
    private void setScheduledJob(Vector nodes, JobAttrib attrib) {
	for(int i=0; i < nodes.size(); i++) {
	    ActiveNode node = (ActiveNode)nodes.elementAt(i);
	    node.setScheduledJob(attrib);
	}
    }

    /**
     * The first RemoteException aborts the loop, leaving later nodes untouched. A null attribute
     * is what stopJob uses to release nodes.
     */
    private void reserveNodes(Vector nodes, JobAttrib attrib) 
	    throws RemoteException {
	for(int i=0; i < nodes.size(); i++) {
	    ActiveNode node = (ActiveNode)nodes.elementAt(i);
	    node.getManager().reserve(attrib);
	}
    }

    
    /**
     * Unlike queueDynamicJob, this does not take the schedule lock.
     */
    void queueStaticJob(JobRequest job) {
        pendingStaticJobReqs.entityAdded(job);
    }

    /**
     * Holding the schedule lock keeps the add from running in the middle of a pass.
     */
    void queueDynamicJob(DynamicJobRequest job) {
        synchronized(scheduleSynch) {
            pendingDynamicJobReqs.entityAdded(job);
        }
    }

    /*
     * DECISION 
     *
     * Only add CMs to a job if the CM has at least one available
     * node
     */
    private void addNeededCMsToJob(ActiveDynamicJob job, DynamicJobRequest req) {

	System.out.println("in addNeededCMsToJob");

	// Only jobs before their last generation spread. With getNumGenerations 3, generations 0 and 1
	// are offered to other managers, and generation 2 is not.
	if(job.getGeneration() < req.getApplicationReq().getNumGenerations() - 1) {

	    // Holds the CM list's lock so the list cannot change while it is scanned by index.
	    synchronized(activeCMs) {
		for(int i=0; i < activeCMs.size(); i++) {
		    ActiveConfigManager acm = (ActiveConfigManager)
			activeCMs.elementAt(i);
		    if(acm.getNumAvailableNodes() > 0) {
			// A child job skips its parent CM; every job skips CMs already in it.
			if(job.getParentCM() != null) {
			    // The parent is compared by its manager object, and membership is checked by name.
			    if(!job.getParentCM().equals(acm.getManager()) &&
				    !job.containsCM(acm.getName())) {
				addCMToJob(acm, req, job);
			    }
			}
			else if(!job.containsCM(acm.getName()))
			    addCMToJob(acm, req, job);
		    }
		}
	    }
	}
    }

	// called from addNeededCMsToJob
    private void addCMToJob(ActiveConfigManager acm, 
		DynamicJobRequest req, ActiveDynamicJob job) {

	    try {
		ApplicationAttrib appAttrib = req.getApplicationAttrib();
		    Vector backup = appAttrib.parameters;
		    // parameters are left out of the queued request, and are back even if it fails
		    appAttrib.parameters = null;	
		try {
		// The remote manager receives the request at the next generation, together with this
		// scheduler's config manager.
		acm.getManager().queueDynamicJob(req, 
			    job.getGeneration() + 1, configManager);
		} finally {
		    appAttrib.parameters = backup;
		}
		// Reached only when the remote queueing succeeded, so the controller learns only of
		// managers that accepted the job.
		configDGroupController.addCMToJob(acm.getManager(), req.getJobAttrib());	

	    } catch(RemoteException e) {
		e.printStackTrace();
	    }
    }

    /**
     * Assigns a new job id. Every type except AT_DYNAMIC_OBJECT_GROUP goes to the static queue.
     * Dynamic jobs start at generation 0 with no parent. The scheduler is then woken to try the
     * new request.
     */
    public void queueJob(ApplicationAttrib appAttrib, UserAttrib user, String[] args) {
        JobAttrib attrib = new JobAttrib(getNextJobId(), user);

        if(appAttrib.getType() != ApplicationAttrib.AT_DYNAMIC_OBJECT_GROUP)
            queueStaticJob(new JobRequest(appAttrib, attrib, configManager, args));
        else
            queueDynamicJob(new DynamicJobRequest(appAttrib, attrib, configManager, args, 0, null));

        scheduleJobs();
    }

    /**
     * Ids start at 1 and are handed out in increasing order under their own lock, apart from the
     * schedule lock.
     */
    long getNextJobId() {
        synchronized(jobIdSynch) {
            return nextJobId++;
        }
    }

    /**
     * Static lists are checked first. A job found in neither active list is left alone, so calling
     * this twice is harmless.
     */
    private void cleanupJob(JobAttrib attrib) {
	if(activeStaticJobReqs.containsAttrib(attrib)) {
	    activeStaticJobReqs.removeRequestByAttrib(attrib);
	    removeJobListElementByAttrib(activeStaticJobs, attrib);
	}
	else if(activeDynamicJobReqs.containsAttrib(attrib)) {
	    activeDynamicJobReqs.removeRequestByAttrib(attrib);
	    removeJobListElementByAttrib(activeDynamicJobs, attrib);
	}
    }

    /**
     * Detaches one node from a running job and, when stopJob is set, tells the node to stop. A
     * static job is cleaned up and rescheduling is triggered once job.complete() reports true. A
     * dynamic job instead informs the group controller. Any exception is printed rather than
     * passed on.
     */
    void removeNodeFromJob(ActiveNode node, JobAttrib attrib, boolean stopJob) {
	try {
	    synchronized(scheduleSynch) {
		ActiveJob job = getActiveJobByAttrib(attrib);

		if(job == null) {
		    return;
		}

		if(activeStaticJobReqs.containsAttrib(attrib)) {

		    job.removeLocalNode(node);

		    if(stopJob) {
			try {
			    node.getManager().stopJob(attrib);
			} catch(RemoteException e) {
			    activeNodes.checkForFailure(node);
			    e.printStackTrace();
			}
		    }


		    if(job.complete()) {
			cleanupJob(attrib);
			scheduleJobs();
		    }
		}
		else {
		    if(job != null) {
			job.removeLocalNode(node);

			if(stopJob) {
			    try {
				node.getManager().stopJob(attrib);
			    } catch(RemoteException e) {
				activeNodes.checkForFailure(node);
				e.printStackTrace();
			    }
			}
		    }

		    configDGroupController.removeNodeFromJob(
			node.getName(), attrib);
		}
	    }
	} catch(Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Searches static jobs before dynamic ones and returns null when neither holds the id.
     */
    public ActiveJob getActiveJobByAttrib(JobAttrib attrib) {
	ActiveJob job = getActiveJobByAttrib(
		activeStaticJobs, attrib);
	if(job != null) return job;

	job = getActiveJobByAttrib(
		activeDynamicJobs, attrib);

	return job;
    }


    private void removeJobListElementByAttrib(Vector jobList, JobAttrib attrib) {
	int index = getActiveJobIndexByAttrib(jobList, attrib);
	if(index >= 0)
	    jobList.removeElementAt(index);

    }

    private ActiveJob getActiveJobByAttrib(Vector jobList, JobAttrib attrib) {
	int index = getActiveJobIndexByAttrib(jobList, attrib);

	if(index >= 0)
	    return (ActiveJob)jobList.elementAt(index);
	else
	    return null;
	
    }

    /**
     * Linear scan comparing job ids. It returns the first match, or -1 when none matches.
     */
    private int getActiveJobIndexByAttrib(Vector jobList, JobAttrib attrib) {
	for(int j=0; j < jobList.size(); j++) {
	    ActiveJob job = (ActiveJob)jobList.elementAt(j);
	    if(job.getAttrib().getJobId() == attrib.getJobId())
		return j;
	}
	return -1;
    }

    private void listStaticJobs() {
	System.out.println("\n*******************");
	System.out.println("Static jobs:");
	System.out.println("\tPending:");
	for(int i=0; i < pendingStaticJobReqs.size(); i++) {
	    JobRequest req = (JobRequest)pendingStaticJobReqs.elementAt(i);
	    System.out.println(req.getJobAttrib());
	}
	System.out.println("\tActive:");
	for(int i=0; i < activeStaticJobReqs.size(); i++) {
	    JobRequest req = (JobRequest)activeStaticJobReqs.elementAt(i);
	    System.out.println(req.getJobAttrib());
	}
	System.out.println("#############\n\n");
    }

    JobScheduler(ConfigManagerImpl publicConfigManager,
	    ActiveNodeTracker nodeTracker,
	    ActiveCMTracker cmTracker) {
        // The four lists are built alike, each with its own JobCellProducer.
        pendingStaticJobReqs = new JobRequestList(EntityList.NO_INTERNAL_UPDATER);
        activeStaticJobReqs = new JobRequestList(EntityList.NO_INTERNAL_UPDATER);
        pendingDynamicJobReqs = new JobRequestList(EntityList.NO_INTERNAL_UPDATER);
        activeDynamicJobReqs = new JobRequestList(EntityList.NO_INTERNAL_UPDATER);

        pendingStaticJobReqs.setEntityCellProducer(new JobCellProducer());
        activeStaticJobReqs.setEntityCellProducer(new JobCellProducer());
        pendingDynamicJobReqs.setEntityCellProducer(new JobCellProducer());
        activeDynamicJobReqs.setEntityCellProducer(new JobCellProducer());

        scheduleSynch = new Object();
        jobIdSynch = new Object();

        this.publicConfigManager = publicConfigManager;
	// Both fields refer to the same object, seen through its two interfaces.
	configManager = publicConfigManager;

	// must listen for new nodes and new CMs
	activeNodes = nodeTracker.createEntityListChild(EntityList.NO_INTERNAL_UPDATER);
	activeCMs = cmTracker.createEntityListChild(EntityList.NO_INTERNAL_UPDATER);

	mpijJobLauncher = new MPIJJobLauncher();
	configDGroupController = new ConfigDGroupController();

	activeStaticJobs = new Vector();
	activeDynamicJobs = new Vector();

	// If a new node becomes available, schedule the jobs to see if
	// any can make use of the new resource
	activeNodes.addEntityChangeListener(
	    new EntityChangeListener() {

		public void entityAdded(Object entity) {
		   scheduleJobs();
		}

		public void entityRemoved(Object entity) {
		/** 
		 * If a node is removed, remove it from any dynamic jobs
		 * to which it is a part.
		 */
		    nodeRemoved((ActiveNode)entity);
		}

		public void entityStateChanged(Object entity, int flag) { }
	    });

	// listen for new CMs
	activeCMs.addEntityChangeListener(
	    new EntityChangeListener() {

		public void entityAdded(Object entity) { }

		public void entityRemoved(Object entity) { }

		public void entityStateChanged(Object entity, int flag) { }
	    });
	   
	// All fields are set before the scheduler thread starts, since run reads them right away.
	running = true; 
	new Thread(this).start();
    }

}
