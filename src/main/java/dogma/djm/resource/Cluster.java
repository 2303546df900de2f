/*
 * Tracks which member nodes of a cluster are active, starting with every listed node inactive and
 * moving nodes between two list models. setActive and setInactive ignore names the attribute does
 * not list, and both are synchronized so one move between the lists is not interleaved with
 * another.
 */
package dogma.djm.resource;

import dogma.djm.util.VectorListModel;

public class Cluster {
	
	private ClusterAttrib attrib;
	
	private VectorListModel activeNodes;
	private VectorListModel inactiveNodes;
	
	public VectorListModel getActiveNodes()   {return activeNodes;}
	public VectorListModel getInactiveNodes() {return inactiveNodes;} 
	
	public String[] getNativeApps() {return attrib.getNativeApps();}
	public boolean allowsNativeAppInstallation() {return attrib.allowsNativeAppInstallation();}
	
	
	public synchronized void setActive(String node) {
		if(isMember(node)) {
			inactiveNodes.removeElement(node);
			activeNodes.addElement(node);
		}
	}
	
	public synchronized void setInactive(String node) {
		if(isMember(node)) {
			activeNodes.removeElement(node);
			inactiveNodes.addElement(node); 
		}
	}

	public boolean isMember(String nodeName) {
		return attrib.isMember(nodeName);
	}

	public String toString() {
		return attrib.getName();
	}

	public Cluster(ClusterAttrib attrib) {
		this.attrib = attrib;
		activeNodes = new VectorListModel();
		inactiveNodes = new VectorListModel();
		// Node names are copied once here; isMember still asks the attribute each time.
		for(int i = 0; i < attrib.getNumNodes(); i++) {
			inactiveNodes.addElement(attrib.getNode(i));
		}
	}
}
