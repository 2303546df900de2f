package dogma.mpij;

import dogma.djm.ActiveJob;
import dogma.djm.ActiveNode;
import dogma.djm.ActiveStaticJob;
import dogma.djm.CreationException;
import dogma.djm.JobLauncher;
import dogma.djm.PublicConfigManager;
import dogma.djm.UserAttrib;
import dogma.djm.resource.ApplicationAttrib;

import java.util.Vector;

/**
 * Launches MPIJ Jobs.
 * <p>
 *
 * Loads a NodeLauncher on every node of the job and sends each node the
 * list of node names, the application name and codebase, and its global
 * node index.
 */

public class MPIJJobLauncher implements JobLauncher {

    public MPIJJobLauncher() {
	super();
    }


    /**
     * Loads NodeLauncher on every node, builds the node-name list, applies output and display
     * modes, then sends each list entry its messages. Any send failure becomes a
     * CreationException.
     */
    public void startJob(ActiveJob job, ApplicationAttrib app,
			 String[] jobArgs, PublicConfigManager publicCM, 
			 UserAttrib userInfo) 
	throws CreationException {

	ActiveStaticJob staticJob = (ActiveStaticJob) job;
	Vector nodeNames;           // Node names for starting job -- may contain repeated names

	System.out.println("Creating MPIJ job");

	// Load NodeLauncher on all nodes immediately
	staticJob.createObjectOnAll
	    ("dogma.mpij.NodeLauncher",app.getCodebase(),
	     513,
	     jobArgs);

	    
	// Create the list of nodes by name, one entry per node instance when SMP is supported.
	if (app.supportsSMP()) {
	    nodeNames = new Vector();
	    // With SMP support a host appears once per instance, so names repeat. Each entry's
	    // position is its global node index: nodes with 2 and 1 instances give [a, a, b] and
	    // indices 0, 1, 2.
	    for (int i = 0; i < job.getNumLocalNodes(); i++) {
		for (int j = 0; j < job.getNodeInstances(i); j++) {
		    nodeNames.addElement(job.getLocalNode(i).getName());
		}
	    }
	} else {
	    nodeNames = staticJob.getNodeNames();
	}

	// The first entry is the primary node. The list must not be empty, or elementAt(0) throws.
	ActiveNode primaryActiveNode = staticJob.getActiveNodeByName((String)nodeNames.elementAt(0));
	System.out.println("...........");
	String[] appAndCodebase = {app.getName(), app.getCodebase()};

	System.out.println("names.size()"+nodeNames.size());
	String[] namesArray = new String[nodeNames.size()];
	for(int v_idx=0; v_idx < nodeNames.size(); v_idx++) {
	    namesArray[v_idx] = (String)nodeNames.elementAt(v_idx);
	    System.out.println(v_idx + " " + namesArray[v_idx]);
	}

	if (app.nodeOutputModeSet()) {
	    // This starts at 1 because the primary is configured below. A name already seen earlier,
	    // including the primary's, is skipped, so each host is configured once.
	    for(int v_idx=1; v_idx < nodeNames.size(); v_idx++) {
                boolean skipThisHost = false;
                for(int i=0; i<v_idx; i++) {
                    if ( nodeNames.elementAt(v_idx).equals(nodeNames.elementAt(i)) ) {
                        skipThisHost = true;
                    }
                }
                if ( !skipThisHost ) {
                    publicCM.setRemoteOutputMode(
                                      staticJob.getActiveNodeByName((String) nodeNames.elementAt(v_idx)),
                                      app.getNodeOutputMode());
                    publicCM.setDisplayMode(
                                      staticJob.getActiveNodeByName((String) nodeNames.elementAt(v_idx)),
                                      app.getNodeDisplayMode());
                }
            }
	}
	    
	// Primary-specific modes take precedence. Otherwise the primary falls back to the general node
	// modes.
	if (app.primaryNodeOutputModeSet()) {
	    publicCM.setRemoteOutputMode(primaryActiveNode,
				       app.getPrimaryNodeOutputMode());
	    publicCM.setDisplayMode(primaryActiveNode,
				       app.getPrimaryNodeDisplayMode());
	}
	// Check for setting primary node to node output mode
	else if ( app.nodeOutputModeSet() ) { 
	    publicCM.setRemoteOutputMode(primaryActiveNode,
				       app.getNodeOutputMode());
	    publicCM.setDisplayMode(primaryActiveNode,
				       app.getNodeDisplayMode());
	}

	try {
	    // Every entry gets its own three messages, repeated names included. A host listed twice
	    // receives two of each, and which instance takes which index depends on the order they are
	    // received.
	    for(int v_idx = 0;v_idx < nodeNames.size(); v_idx++) {
		publicCM.sendMessage(namesArray, nodeNames.elementAt(v_idx), "StaticJobNodes");
		publicCM.sendMessage(appAndCodebase, nodeNames.elementAt(v_idx), "AppAndCodebase");
		publicCM.sendMessage(new Integer(v_idx), nodeNames.elementAt(v_idx), "GlobalNodeIndex");
		System.out.println(nodeNames.elementAt(v_idx));
	    }
	} catch (Exception EmessageSend) {
	    EmessageSend.printStackTrace();
	    throw new CreationException("Error in MPIJJobLauncher.startJob()");
	}

	System.out.println("...........");

    } // startJob
} // class
