/*
 * Holds an application's node needs, read from a definition by parse and then linked to named
 * resources by resolve, which must run after parse. parse records only the names of a node list, a
 * node contract and native apps; resolve swaps those names for objects from the store. Needs are
 * given either as a node range or as per-generation sizes, and toString shows the node list if
 * set, else generation sizes, else the range.
 */
package dogma.djm.resource;

import java.io.Serializable;
import java.util.Vector;

public class ApplicationReq extends ResourceDef implements Serializable{
	
	private static final boolean debug = false;
	
	private int minNodes;
	private int maxNodes;
	private int[] generationSize;	
	private String       nodeListName;
	private NodeList     nodeList;
	private String       nodeContractName;
	private NodeContract nodeContract;
	private Vector       nativeAppsVector;
	private NativeApp[]  nativeApps;
	
	
	public int       getMinNodes          (){return minNodes;}
	public int       getMaxNodes          (){return maxNodes;}
	/**
	 * An index past the last generation gives 0 instead of throwing; a negative index still
	 * throws. generationSize stays null after the (min, max) constructor unless parse sets it.
	 */
	public int       getGenerationSize    (int i){
		if(i >= generationSize.length) return 0;
		else return generationSize[i];
	}
	public int       getNumGenerations    ()        {return generationSize.length;}
	public NodeList  getNodeList          ()        {return nodeList;}
	public NodeContract getNodeContract  ()        {return nodeContract;}
	public NativeApp[]  getNativeApps          ()        {return nativeApps;}
	
	
	public void parse(ResourceParser p) throws ParseException {
	
		beginParse(p);
		// Reads attribute words until the parser reports the end of the definition; a word
		// matching no branch is skipped without error.
		while(!p.endOfDefPending()) {		
			String token = p.parseWord();
			if(token.equals("numNodes")) {
				// the parser fills ints
				Vector ints = new Vector();
				p.addIntsToVector(ints);
				// One int sets both bounds, e.g. 8 gives min 8 and max 8; two ints give min and
				// max; any other count keeps the earlier values.
				if(ints.size() == 1) {
					minNodes = ((Integer)ints.elementAt(0)).intValue();
					maxNodes = minNodes;
				}
				else if(ints.size() == 2) {
					minNodes = ((Integer)ints.elementAt(0)).intValue();
					maxNodes = ((Integer)ints.elementAt(1)).intValue();
				}
			}
		
			else if(token.equals("generationSize")) {
				Vector ints = new Vector();
				p.addIntsToVector(ints);
				// Replaces any earlier sizes with exactly the ints read, e.g. 4 2 gives two
				// generations of sizes 4 and 2.
				generationSize = new int[ints.size()];
				for(int i = 0; i < generationSize.length; i++) {
					generationSize[i] = ((Integer)ints.elementAt(i)).intValue();
				}
			}
			
			else if(token.equals("nodeContract")) {
				// Only the name is kept here; resolve looks up the contract.
				nodeContractName = p.parseWord();
				p.parseChar(';');
			}
		
			else if(token.equals("nodeList")) {
				nodeListName = p.parseWord();
				p.parseChar(';');
			}
			
			else if(token.equals("nativeApps")) {
				// Names stay as strings until resolve turns them into NativeApp objects.
				nativeAppsVector = new Vector();
				p.addWordsToVector(nativeAppsVector);
			}		
		}
				
		endParse(p);
		
	}	
	
	public String toString() {
		StringBuffer out = new StringBuffer();
		out.append("applicationReq Name: " + super.name);
		out.append('\n');
		// A node list takes precedence, so generation sizes and the range are not shown when it is
		// set.
		if(nodeList != null) {
			for(int i = 0; i < nodeList.size(); i++) {
				out.append(nodeList.getName(i));
				out.append(' ');
				out.append(nodeList.getNumInstances(i));
				out.append(' ');
				out.append(nodeList.getOutputModeText(i));
				out.append(' ');				
				out.append(nodeList.getDisplayModeText(i));
				out.append(' ');
			}
		}
		else if(generationSize != null) {
			out.append("\nGeneration sizes:\n");
			for(int i = 0; i < generationSize.length; i++) {
				out.append(generationSize[i]);
				out.append('\n');
			}
		}
		else {
			out.append("# Nodes:\nMinimum:\t");
			out.append(minNodes);
			out.append("\nMaximum:\t");
			out.append(maxNodes);
		}
		return out.toString();
	}
	
	void resolve() throws ResolutionException {
		// The node list gets whatever the store returns with no null check, while a missing node
		// contract throws below.
		if(nodeListName != null)
			nodeList      = store.getNodeListByName(nodeListName);
		if(nodeContractName != null) {
			nodeContract  = store.getNodeContractByName(nodeContractName);
			if(nodeContract == null)
				throw new ResolutionException("Unable to find nodeContract " + "nodeContract name: " + nodeContractName);
		}
		if(nativeAppsVector != null) {
			nativeApps = new NativeApp[nativeAppsVector.size()];
			for(int i = 0; i < nativeApps.length; i++) {
				// Each entry is whatever the store returns for that name, in the order the names
				// were parsed.
				nativeApps[i] = store.getNativeAppByName((String)nativeAppsVector.elementAt(i));
			}
		}
	}
	
	
	/**
	 * Default asks for two generations of four nodes each; minNodes and maxNodes stay 0.
	 */
	ApplicationReq() {
		generationSize = new int[2];
		generationSize[0] = 4;
		generationSize[1] = 4;
	}
	
	/**
	 * Range form; generationSize stays null here.
	 */
	ApplicationReq(int min, int max) {
		this.minNodes = min;
		this.maxNodes = max;	
	}
	
	/**
	 * Stores the caller's array itself, so later changes to it show up here.
	 */
	ApplicationReq(int[] gs) {
		generationSize = gs;
	}
	

}
