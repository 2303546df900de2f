package dogma.djm.resource;

import dogma.stdio.OutStream;
import dogma.stdio.OutStreamDisplayer;

import java.io.Serializable;
import java.util.Vector;

/** A list of nodes defining the nodes allocated to an application.
 */
public class NodeList extends ResourceDef implements Serializable {	

	// Vectors indexed in parallel to represent the list of nodes.
	Vector nodeName;
	Vector numInstances;
	Vector outputMode;
	// How to display the output from the remote nodes.
	Vector displayMode;

	/**
	 * All four vectors grow together under the lock, so one index names the same node in each.
	 */
	void addNode(String name, int instances, String outputModeText,
		String displayMode) {

		synchronized (this) {
			nodeName.addElement(name);
			numInstances.addElement(new Integer(instances));

			// Output mode text that matches no entry falls back to index 0.
			int mode = 0;
			for (int i = 0; i < OutStream.remoteOutputModeText.length; i++) {
  				if (outputModeText.equals(OutStream.remoteOutputModeText[i])) {
					mode = i;
					break;
				}
			}
			outputMode.addElement(new Integer(mode));

			// Unknown display mode text also falls back to index 0.
			mode = 0;
			for (int i = 0; i < OutStreamDisplayer.displayModeText.length; i++) {
  				// Here displayMode is the String parameter; the field is this.displayMode.
  				if (displayMode.
					equals(OutStreamDisplayer.displayModeText[i])) {
					mode = i;
					break;
				}
			}
			this.displayMode.addElement(new Integer(mode));
		}
	}

	/** Return the number of nodes in the list.
	 */
	public int size() {
		synchronized (this) {
			return nodeName.size();
		}
	}

	public String getName(int index) {
		synchronized (this) {
			return (String)nodeName.elementAt(index);
		}
	}

	public int getNumInstances(int index) {
		synchronized (this) {
			 return ((Integer)numInstances.elementAt(index)).intValue();
		}
	}

	public int getOutputMode(int index) {
		synchronized (this) {
			 return ((Integer)outputMode.elementAt(index)).intValue();
		}
	}

	public int getDisplayMode(int index) {
		synchronized (this) {
			 return ((Integer)displayMode.elementAt(index)).intValue();
		}
	}

	/** Return the index of the nodes with the given name or -1 if no node
		with that name occurs.
	 */
	public int indexOf(String name) {
		synchronized (this) {
			for (int i=0; i<nodeName.size(); i++) {
				// The first match wins, since duplicate names are never rejected. A null name
				// throws NullPointerException.
				if (name.equals((String)nodeName.elementAt(i))) {
					return i;
				}
			}
			return -1;
		}
	}

	public String getOutputModeText(int index) {
		// The stored index always lies inside this table, because addNode only stores indexes
		// found in it.
		return OutStream.remoteOutputModeText[getOutputMode(index)];
	}

	public String getDisplayModeText(int index) {
		return OutStreamDisplayer.displayModeText[getDisplayMode(index)];
	}

	/***********************************
	 * Parsing (from the agent def)
	 ***********************************/

	public void parse(ResourceParser parser)
		throws ParseException {

		beginParse(parser);
		
		// Each entry is a name, an instance count, an output mode and a display mode, then ';'.
		// Example: "n1 2 m d;".
		while (!parser.endOfDefPending()) {
			String nodeName = parser.parseWord();
			int numInstances = parser.parseInt();
			String outputMode = parser.parseWord();
			String displayMode = parser.parseWord();
			parser.parseChar(';');
			addNode(nodeName, numInstances, outputMode, displayMode);
		}

		endParse(parser);
	}

	NodeList() {
		nodeName = new Vector();
		numInstances = new Vector();
		outputMode = new Vector();
		displayMode = new Vector();
	}	
}
