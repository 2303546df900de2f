/*
 * Holds job requests in a prioritized list and lets callers test for or remove a request by job
 * id. Both methods lock the list and compare only getJobId, never the whole attribute object.
 */
package dogma.djm;

import dogma.djm.entity.PrioritizedEntityList;

class JobRequestList extends PrioritizedEntityList {
    synchronized boolean containsAttrib(JobAttrib attrib) {
        for(int i=0; i < entities.size(); i++) {
            JobRequest req = (JobRequest)entities.elementAt(i);
            if(req.getJobAttrib().getJobId() == attrib.getJobId())
                return true;
        }
        return false;
    }

    /**
     * Removes only the first request whose id matches, through entityRemoved. When no request
     * matches, the list is left unchanged.
     */
    synchronized void removeRequestByAttrib(JobAttrib attrib) {
        
        for(int i=0; i < entities.size();i++) {
            JobRequest req = (JobRequest)entities.elementAt(i);

            if(req.getJobAttrib().getJobId() == attrib.getJobId()) {
                entityRemoved(req);
                return;
            }
        }
    }

    public JobRequestList(int mode) {
	super(mode);
    }
}
