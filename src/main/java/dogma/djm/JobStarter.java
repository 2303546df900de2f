/*
 * Runs a static job launch on its own thread, which the constructor starts. It first makes every
 * local node of the job install each required native app, then hands the job to the JobLauncher.
 * Any exception stops the whole job through the public config manager.
 */
package dogma.djm;

import dogma.djm.resource.ApplicationAttrib;
import dogma.djm.resource.NativeApp;

import java.util.Enumeration;

class JobStarter implements Runnable {
    private JobLauncher jobLauncher;
    private ActiveJob activeJob;
    private ApplicationAttrib appAttrib;
    private String[] args;
    private PublicConfigManager publicConfigManager;
    private UserAttrib userAttrib;

    public void run() {
	try {

	    NativeApp[] nativeApps = appAttrib.getReq().getNativeApps();
	    
	    // A non-null but empty array still walks the nodes without installing anything.
	    if(nativeApps != null) { // if the program requires native applications
		System.out.println("Ensuring native apps are installed");
		
		Enumeration nodes = activeJob.getLocalNodes();
		while(nodes.hasMoreElements()) {
		    ActiveNode node = (ActiveNode)nodes.nextElement();

		    System.out.println("node: " + node.getName());
		    
		    for(int i=0; i < nativeApps.length; i++) {
			System.out.println("app: " + nativeApps[i].getName());
			// The first failure skips the remaining installs and the launch, and stops the job.
			node.getManager().ensureNativeAppInstalled(nativeApps[i]);
		    }
		}
	    }
	    else 
		System.out.println("No native apps required");
    
	    jobLauncher.startJob(activeJob, appAttrib, args, 
			publicConfigManager, userAttrib);
	} catch(Exception e) {
	    e.printStackTrace();
	    publicConfigManager.stopJob(activeJob.getAttrib());
	}
    }

    JobStarter(JobLauncher jobLauncher, ActiveJob activeJob, ApplicationAttrib appAttrib,
	    String[] args, PublicConfigManager publicConfigManager, UserAttrib userAttrib) {
	this.jobLauncher = jobLauncher;
	this.activeJob = activeJob;
	this.appAttrib = appAttrib;
	this.args = args;
	this.publicConfigManager = publicConfigManager;
	this.userAttrib = userAttrib;
	// Creating the object is enough to begin the launch, since JobScheduler never keeps the
	// reference.
	new Thread(this).start();
    }
}
