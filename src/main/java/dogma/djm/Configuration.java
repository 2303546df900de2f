/*
 * Holds the configuration as four Vectors of attribute records, for config managers, nodes,
 * families and clusters, each created empty by the constructor. Families can be appended and
 * looked up by name. Config-manager records are looked up by name under a lock on their Vector.
 */
package dogma.djm;

import dogma.djm.resource.ClusterAttrib;
import dogma.djm.resource.FamilyAttrib;

import java.util.Enumeration;
import java.util.Vector;

class Configuration {  
  
  // Constructor
  Configuration () {
    nodeAttribs=new Vector();
    familyAttribs=new Vector();
    clusterAttribs=new Vector();
    configManagerAttribs=new Vector();
  }

  // Package-private methods
  void addFamilyAttrib(FamilyAttrib familyAttrib) {
    familyAttribs.addElement(familyAttrib);
  }

  /**
   * A linear scan returns the first family whose name equals the argument, so with duplicates the
   * earliest wins; it returns null if none matches. A null name throws NullPointerException.
   */
  FamilyAttrib getFamilyAttribByName(String name) {
    Enumeration e=familyAttribs.elements();
    FamilyAttrib familyAttrib;
    while(e.hasMoreElements()) {
      familyAttrib=(FamilyAttrib)e.nextElement();
      if(name.equals(familyAttrib.getName())) return (familyAttrib);
    }
    return(null);
  }

  ConfigManagerAttrib findCMAttrib(String name) {
    // Locking the Vector keeps its size steady during the index loop for any code that also
    // synchronizes on it.
    synchronized(configManagerAttribs) {
      for(int nCM=0; nCM<configManagerAttribs.size(); nCM++) {
	if(name.equals(getCMAttrib(nCM).name)) {
	  return getCMAttrib(nCM);
	}
      }
      return null;
    }
  }

  // Private methods
  private ConfigManagerAttrib getCMAttrib(int n) {
    return (ConfigManagerAttrib)configManagerAttribs.elementAt(n);
  }

  private FamilyAttrib getFamilyAttrib(int n) {
    return (FamilyAttrib)familyAttribs.elementAt(n);
  }

  private ClusterAttrib getClusterAttrib(int n) {
    return (ClusterAttrib)clusterAttribs.elementAt(n);
  }

  private NodeAttrib getNodeAttrib(int n) {
    return (NodeAttrib)nodeAttribs.elementAt(n);
  }

  // Configuration describes all the connected resources and CMs.

  // Fields
  private Vector configManagerAttribs;
  private Vector nodeAttribs;
  private Vector familyAttribs;
  private Vector clusterAttribs;
}
