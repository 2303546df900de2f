package dogma.djm;

import dogma.djm.entity.PrioritizedEntityList;

//
//  The job list
//

// Jobs in the list are identified by their job id.

class JobList extends PrioritizedEntityList{
  
  synchronized boolean containsAttrib(JobAttrib a){
    for(int x=0;x<entities.size();x++){
       if(((ActiveJob)entities.elementAt(x)).getAttrib().getJobId()==a.getJobId()){
       return(true);
      }
    }
    return(false);
  }

  synchronized void removeJobByAttrib(JobAttrib a) {
    for(int x=0;x<entities.size();x++){
      ActiveJob aj=((ActiveJob)entities.elementAt(x));
      if (aj.getAttrib().getJobId()==a.getJobId()){
	entityRemoved(aj);
	return;
      }
    }    
  }
}
