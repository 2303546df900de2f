package dogma.djm.resource;

import java.io.Serializable;
import java.util.Vector;

public class NodeReq extends ResourceDef implements Serializable {  
	private static final boolean debug = false;	

	private int minNodes;
	private int maxNodes;
	
	// Requirements parsed from the def.
	private Vector reqs;

	public int getMinNodes() {
		return minNodes;
	}

	public int getMaxNodes() {
		return maxNodes;
	}

	/** The def may contain entries of the form:

	     {	numNodes num [num];}

		A single number sets both minNodes and maxNodes; two numbers set
		minNodes and maxNodes in that order.  Any other entry is read as a
		keyword followed by a requirement name, operator and value.
	 */
	public void parse(ResourceParser parser)
		throws ParseException {

		beginParse(parser);
		
		while (!parser.endOfDefPending()) {

			// This consumes the keyword. For any other keyword the word is dropped, and a
			// requirement name, operator and value follow it.
			if (parser.parseWord().equals("numNodes")) {
				Vector vector = new Vector();
				parser.addIntsToVector(vector);
				// A list of neither one nor two numbers leaves minNodes and maxNodes unchanged, at
				// 0 when built with the no-argument constructor.
				if (vector.size() == 1) {
					minNodes = ((Integer)vector.elementAt(0)).intValue();
					maxNodes = minNodes;
				} else if (vector.size() == 2) {
					minNodes = ((Integer)vector.elementAt(0)).intValue();
					maxNodes = ((Integer)vector.elementAt(1)).intValue();
				}
			} else {
				String name = parser.parseWord();
				String operator = parser.parseWord();
				String value = parser.parseWord();
				Requirement req = new Requirement(name, operator, value);
				reqs.addElement(req);
				// A requirement entry ends with ';'. The numNodes branch reads none here.
				parser.parseChar(';');
			}
		}

		endParse(parser);
	}

	NodeReq() {
		reqs = new Vector();
	}	

	NodeReq(int minNodes, int maxNodes) {
		this.minNodes = minNodes;
		this.maxNodes = maxNodes;
		reqs = new Vector();
	}	
}
