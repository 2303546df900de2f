/*
 * Describes a family of nodes: node names, a start command, a CPU count and an optional node
 * contract. parse fills these and rejects any unknown attribute word with a ParseException.
 * resolve, which must run after parse, looks up the contract by name in the store and fails if
 * none is found.
 */
package dogma.djm.resource;

import java.util.Vector;

public class FamilyAttrib        extends ResourceDef {
	
	private Vector startCommand;
	private Vector cleanCommand;
	private Vector nodeNames;
	private int numCPUs = 1; // 1 is default, -1 for unknown
	private String nodeContractName;
	private NodeContract nodeContract;
	
	/**
	 * nodeNames is null until parse meets a nodes attribute, so these three need parse to have set
	 * it.
	 */
	public int getNumNodes() {return nodeNames.size();}
	public String getNode(int i) {return (String)nodeNames.elementAt(i);}
	public boolean isMember(String nodeName) {return nodeNames.indexOf(nodeName)>=0;}
	public Vector getStartCommand() {return startCommand;}
	/**
	 * Returns a new Vector holding the same element objects, so callers can add or remove words
	 * without changing the stored command.
	 */
	public Vector getCopyOfStartCommand() {
		Vector out = new Vector();
		for(int i = 0; i < startCommand.size(); i++) {
			out.addElement(startCommand.elementAt(i));
		}
		return out;
	}
	public int          getNumCPUs()      {return numCPUs;}
	/**
	 * False only for the -1 marker; any other value, including 0, counts as available.
	 */
	public boolean      cpuInfoAvailable(){return numCPUs != -1;}
	public NodeContract getNodeContract() {return nodeContract;}
	
	public void parse(ResourceParser p) throws ParseException {
		beginParse(p);		
		while(!p.endOfDefPending()) {
			String token = p.parseWord();
			if(token.equals("nodes")) {
				nodeNames = new Vector();
				p.addWordsToVector(nodeNames);
			}
			else if(token.equals("startCommand")) {
				startCommand = new Vector();
				p.addWordsToVector(startCommand);
			}
			else if(token.equals("numCPUs")) {
				numCPUs = p.parseInt();
				p.parseChar(';');			
			}
			else if(token.equals("nodeContract")) {
				nodeContractName = p.parseWord();
				p.parseChar(';');			
			}
			else throw new ParseException("UnkownAttrib: " + token, p.getGenericTokenizer());	
		}
		
		endParse(p);	
	}
	
	
	/**
	 * Without a nodeContract attribute this does nothing and getNodeContract returns null.
	 */
	void resolve() throws ResolutionException {
		if(nodeContractName != null) {
			nodeContract  = store.getNodeContractByName(nodeContractName);
			if(nodeContract == null)
				throw new ResolutionException("Unable to find nodeContract " + "nodeContract name: " + nodeContractName);
		}	
	}
	
	
	FamilyAttrib() {}
	

}
