/*
 * Priority, job id and owner are read from and written to the wrapped JobAttrib, while name, type
 * and requirements come from the ApplicationAttrib, so the request keeps no copies of them.
 */
package dogma.djm;

import dogma.djm.entity.PrioritizedObject;
import dogma.djm.resource.ApplicationAttrib;
import dogma.djm.resource.ApplicationReq;

import java.io.Serializable;

//Contains the information that encapsulates a Job Request:
//the application, the job attributes, the root ConfigManager and the arguments
public class JobRequest implements Serializable, PrioritizedObject  {


    public int getPriority() {
	return jobAttrib.getPriority();
    }

    /**
     * Writes through to the JobAttrib, so every holder of that same JobAttrib sees the new
     * priority.
     */
    public void setPriority(int priority) {
	jobAttrib.setPriority(priority);
    }

    public String getAppName() {
	return appAttrib.getName();
    }

    public long getJobId() {
	return jobAttrib.getJobId();
    }

    /**
     * Only the dynamic object group application type counts as preemptable; every other type gives
     * false.
     */
    boolean isPreemptable() { return appAttrib.getType() == ApplicationAttrib.AT_DYNAMIC_OBJECT_GROUP; }

    public ApplicationReq getApplicationReq() {
	return appAttrib.getReq();
    }

    ApplicationAttrib getApplicationAttrib() {
	return appAttrib;
    }

    UserAttrib getUser() {
	return jobAttrib.getOwner();
    }

    String[] getArgs() {
	return args;
    }

    public JobAttrib getJobAttrib() {
	return jobAttrib;
    }

    public ConfigManager getRootCM() {
	return rootCM;
    }

    /**
     * Equality rests on job id alone, matching JobAttrib; an argument that is not a JobRequest
     * throws ClassCastException.
     */
    public boolean equals(Object o) {	
	long jobId1 = ((JobRequest)o).getJobAttrib().getJobId();
	return jobAttrib.getJobId() == jobId1; //Checks that two job requests are the same
    }

    private JobAttrib jobAttrib;
    private ApplicationAttrib appAttrib;
    private String[] args;
    private ConfigManager rootCM;


    /**
     * All four references are stored as given, and getArgs returns the same array.
     */
    JobRequest(ApplicationAttrib appAttrib, JobAttrib jobAttrib, ConfigManager rootCM, String[] args) {
	this.appAttrib = appAttrib;
	this.jobAttrib = jobAttrib;
	this.args = args;
	this.rootCM = rootCM;
    }

}
