package dogma.djm.resource;

import java.util.Vector;

/**
 * Holds member node names, the names of installed native apps, and whether apps may be installed.
 */
public class ClusterAttrib       extends ResourceDef {
	
	/**
	 * Stays null until a "nodes" entry is parsed; addNode, getNumNodes, getNode and isMember need
	 * it set.
	 */
	Vector nodeNames;
	private String[] nativeApps;
	private boolean allowsNativeAppInstallation;
	
	void addNode(String node) {
		nodeNames.addElement(node);
	}
	
	int getNumNodes() {return nodeNames.size();}
	String getNode(int i) {return (String)nodeNames.elementAt(i);}
	boolean isMember(String node) {return nodeNames.indexOf(node)>=0;}
	String[] getNativeApps() {return nativeApps;}
	public boolean allowsNativeAppInstallation() {return allowsNativeAppInstallation;}
	
	// check to see whether the given cluster has a particular
	// native application installed on it. Return false if no 
	// record of the cluster's list of NativeApps or if the 
	// NativeApp is not in the list.
	public boolean hasNativeApplication(NativeApp nativeApp) {
		if(nativeApps != null) {
			
			for(int i = 0; i < nativeApps.length; i++) {
				// The list holds names, so it is matched against nativeApp.getName().
				if(nativeApps[i].equals(nativeApp.getName()))
					return true;
			}
			return false;
			
		}
		else return false;
	}
	
	/**
	 * Unknown keys throw a ParseException, unlike ApplicationReq, which ignores them. A repeated
	 * "nodes" key replaces the earlier list.
	 */
	public void parse(ResourceParser p) throws ParseException {
		beginParse(p);		
		while(!p.endOfDefPending()) {
			String token = p.parseWord();
			if(token.equals("nodes")) {
				nodeNames = new Vector();
				p.addWordsToVector(nodeNames);
			}
			else if(token.equals("nativeApps")) {
				Vector nativeAppsVector = new Vector();
				p.addWordsToVector(nativeAppsVector);
				nativeApps = new String[nativeAppsVector.size()];
				for(int i = 0; i < nativeApps.length; i++) {
					nativeApps[i] = (String)nativeAppsVector.elementAt(i);
				}
			}
			else if(token.equals("allowsNativeAppInstallation")) {
				// Stays false when the key is absent.
				allowsNativeAppInstallation = p.parseBoolean();
				p.parseChar(';');
			}
			else throw new ParseException("UnkownAttrib: " + token, p.getGenericTokenizer());	
		}
		endParse(p);	
	}	

	public String toString() {
		return name;
	}
	

}
