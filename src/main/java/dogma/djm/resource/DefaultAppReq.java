/*
 * Holds an application's node needs as minimum, preferred and maximum counts plus per-generation
 * sizes, filled by parse or by a constructor.
 */
package dogma.djm.resource;

import java.io.Serializable;
import java.util.Vector;

public class DefaultAppReq extends ResourceDef implements Serializable{
	
	private int minNodes;
	private int prefNodes;
	private int maxNodes;
	private int[] generationSize;	
	
	
	public int       getMinNodes          (){return minNodes;}
	public int       getPrefNodes         (){return prefNodes;}
	public int       getMaxNodes          (){return maxNodes;}
	public int       getGenerationSize    (int i){
		// An index past the last generation gives 0; generationSize stays null after the count
		// constructor unless parse sets it.
		if(i >= generationSize.length) return 0;
		else return generationSize[i];
	}
	public int       getNumGenerations    ()        {return generationSize.length;}
	
	public void parse(ResourceParser p) throws ParseException {
	
		beginParse(p);
		// A word matching no branch is skipped, not rejected.
		while(!p.endOfDefPending()) {		
			String token = p.parseWord();
			if(token.equals("numNodes")) {
				// the parser fills ints
				Vector ints = new Vector();
				p.addIntsToVector(ints);
				// One value sets all three; two give min and preferred with max equal to
				// preferred, e.g. 2 6 gives 2, 6, 6; three set each; other counts keep earlier
				// values.
				if(ints.size() == 1) {
					minNodes = ((Integer)ints.elementAt(0)).intValue();
					prefNodes = minNodes;
					maxNodes = minNodes;
				}
				else if(ints.size() == 2) {
					minNodes = ((Integer)ints.elementAt(0)).intValue();
					prefNodes = ((Integer)ints.elementAt(1)).intValue();
					maxNodes = prefNodes;
				}
				else if(ints.size() == 3) {
					minNodes = ((Integer)ints.elementAt(0)).intValue();
					prefNodes = ((Integer)ints.elementAt(1)).intValue();
					maxNodes = ((Integer)ints.elementAt(2)).intValue();
				}
			}
		
			else if(token.equals("generationSize")) {
				Vector ints = new Vector();
				p.addIntsToVector(ints);
				// Replaces any earlier sizes with exactly the ints read, in order.
				generationSize = new int[ints.size()];
				for(int i = 0; i < generationSize.length; i++) {
					generationSize[i] = ((Integer)ints.elementAt(i)).intValue();
				}
			}
			
		}
				
		endParse(p);
		
	}	
	
	public String toString() {
		StringBuffer out = new StringBuffer();
		out.append("applicationReq Name: " + super.name);
		out.append('\n');
		
		out.append("# Nodes:\nMinimum:\t");
		out.append(minNodes);
		out.append("\nPreferred:\t");
		out.append(prefNodes);
		out.append("\nMaximum:\t");
		out.append(maxNodes);
		out.append("\nGeneration sizes:\n");
		// Reads generationSize directly, so it needs a non-null array.
		for(int i = 0; i < generationSize.length; i++) {
			out.append(generationSize[i]);
			out.append('\n');
		}
		
		return out.toString();
	}
	
	
	
	/**
	 * Default asks for two generations of four nodes; all counts stay 0.
	 */
	DefaultAppReq() {
		generationSize = new int[2];
		generationSize[0] = 4;
		generationSize[1] = 4;
	}
	
	DefaultAppReq(int min, int pref, int max) {
		this.minNodes = min;
		this.prefNodes = pref;
		this.maxNodes = max;	
	}
	
	DefaultAppReq(int[] gs) {
		generationSize = gs;
	}
	

}
