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
 * A simple JobLauncher for handling MPIJ applications.
 * It starts one NodeLauncher on every node in the job.
 *
 */
public class MPIJJobLauncher implements JobLauncher
{
  public void startJob ( ActiveJob job,
                         ApplicationAttrib app,
                         String [] args,
                         PublicConfigManager configManager,
                         UserAttrib auth )
                         throws CreationException
  {
    // The job must be an ActiveStaticJob; any other ActiveJob fails here with a
    // ClassCastException.
    ActiveStaticJob staticJob = (ActiveStaticJob)job;

    System.out.println("Creating MPIJ job");

    staticJob.createObjectOnAll( 
              "dogma.mpij.NodeLauncher",
              app.getCodebase(),
              513,
              args );
     
    // The order of names fixes each node's GlobalNodeIndex, and the first entry becomes the root.
    Vector names = new Vector();    
    // current duplication method for SMP jobs
    ActiveNode root;
    if (app.supportsSMP()) {
      names = new Vector();
      // With SMP a node name is repeated once per instance, so every instance gets its own index
      // in the list sent out.
      for (int i=0; i<staticJob.getNumLocalNodes(); i++) {
        for (int j=0; j<staticJob.getNodeInstances(i); j++) {
          names.addElement(staticJob.getLocalNode(i).getName());
        }
      }
    }
    else {
      names = staticJob.getNodeNames();
    }

    // An empty node list makes this throw before anything is sent.
    root = staticJob.getActiveNodeByName((String)names.elementAt(0));
    System.out.println("...........");

    String [] appAndCodebase = new String[2];
    appAndCodebase[0] = app.getName();
    appAndCodebase[1] = app.getCodebase();

    System.out.println("names.size()" + names.size());

    String [] nodeNames = new String[names.size()];
    for( int i= 0; i < names.size(); i++ ) 
    {
      nodeNames[i] = (String)names.elementAt(i);
      System.out.println(i + " " + nodeNames[i]);
    }

    // set output modes for every non-root node, once per distinct name
    if (app.nodeOutputModeSet())
    {
      int dup;
      // Starts at 1 and skips names seen earlier, so each physical node is set once and any entry
      // sharing the root's name is left for the root settings below.
      for (int i=1; i<names.size(); i++) {
        dup = 0;
        for (int j=0; j<i; j++) {
          if ((names.elementAt(i)).equals(names.elementAt(j))) dup = 1;
        }
        if (dup == 0) {
          // set remote output mode
          configManager.setRemoteOutputMode( staticJob.getActiveNodeByName( (String)names.elementAt(i) ),
                                             app.getNodeOutputMode() );
          // set display mode
          configManager.setDisplayMode( staticJob.getActiveNodeByName( (String)names.elementAt(i) ), 
                                        app.getNodeDisplayMode() );
        } 
      }  
    }
    // Root settings are applied after the others, so they win for the root node.
    if (app.primaryNodeOutputModeSet())
    {
      // set remote output mode
      configManager.setRemoteOutputMode( root, 
                                         app.getPrimaryNodeOutputMode() );
      // set display mode
      configManager.setDisplayMode( root,
                                    app.getPrimaryNodeDisplayMode() );
    } 
    else if (app.nodeOutputModeSet())
    { 
      // set remote output mode 
      configManager.setRemoteOutputMode( root,
                                         app.getNodeOutputMode() );
      // set display mode
      configManager.setDisplayMode( root,
                                    app.getNodeDisplayMode() );
    }

///// send initial info to the NodeLaunchers
    try {
      // for all nodes
      for (int i=0; i<names.size(); i++)
      {
        // Every node gets the same name list and codebase, and its own position in names as its
        // index.
        configManager.sendMessage( nodeNames, names.elementAt(i), "StaticJobNodes" );
        configManager.sendMessage( appAndCodebase, names.elementAt(i), "AppAndCodebase" );
        configManager.sendMessage( new Integer(i), names.elementAt(i), "GlobalNodeIndex" );
        System.out.println(names.elementAt(i));
      }
    } catch (Exception e) { e.printStackTrace(); throw new CreationException("Error in MPIJJobLauncher.startJob()"); }
    System.out.println("...........");
  }

}
