package dogma.djm;

import dogma.djm.entity.PrioritizedObject;

import java.io.Serializable;

//
// Contains the additional attributes of a Job that distinguish it from an Application
//
public class JobAttrib implements Serializable, PrioritizedObject {

    public int getPriority() { return this.priority; };
    public void setPriority(int priority) { this.priority = priority; };

    public long getOwnerUid() { return owner.getUid(); };
    
    //These two methods implement identity by job id alone.
    public int hashCode() { return (int)jobId; }
    public boolean equals(Object o) { return jobId == ((JobAttrib)o).jobId; }

    public String toString() { 
	StringBuffer sb = new StringBuffer();
	sb.append(jobId);
	return sb.toString();
    }

    long jobId;
    UserAttrib owner;
    int priority;

    public long getJobId() { return jobId; }
    public UserAttrib getOwner() { return owner; }


    JobAttrib(long jobId, UserAttrib owner) {	
	this.jobId = jobId;
	this.owner = owner;
    }

    
}
