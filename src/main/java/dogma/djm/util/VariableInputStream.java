package dogma.djm.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An input stream that's supports variable substitution.
 * As data is read from the input stream, any words starting and ending with a % are replaced with variables (if present).
 */
public class VariableInputStream extends InputStream {
    private static final boolean debug = false;
    private InputStream sourceStream;
    private Vector variableNames; // holds all variable names
    private Vector variableValues; // holds all variable values
    private boolean subActive; // true if substitution is active
    private String subValue; // holds the current substitution
    private int subOffset; // offset in the current substitution

    /**
     * Adds a new variable substitution.
     * Variables should be in the form: %VARIABLE_NAME%
     */
    public void addVariable(String name, String value) {
	synchronized (this) {
	    variableNames.addElement(name);
	    variableValues.addElement(value);
	}
    }

    /**
     * Reads a byte from the input stream applying variables as necessary.
     */
    public int read() throws IOException {
	synchronized (this) {
	    int val = -1;
	    // A '%' starts a name; the first character of its value, or of the text passed on
	    // unchanged, is returned on this same call.
	    if (!subActive) {
		val = sourceStream.read();
		if (val == '%') {
		    readVariable();
		    // An empty value gives no character: read on past it.
		    if (subValue.length() == 0) {
			subActive = false;
			return read();
		    }
		} else
		    return val;
	    }
	    if (subActive) {
		// subOffset is -1 only while no substitution is active.
		val = subValue.charAt(subOffset++);
		if (subOffset >= subValue.length()) {
		    subValue = null;
		    subActive = false;
		    subOffset = -1;
		}
	    }
	    return val;
	}
    }

    private void readVariable() throws IOException {
	int rd;
	StringBuffer varName = new StringBuffer();
	do {
	    rd = sourceStream.read();
	    if ((rd != '%') && (rd != -1))
		varName.append((char) rd);
	} while ((rd != '%') && (rd != -1));
	if (rd != -1) { // didn't run off of end of stream
	    String var = varName.toString();
	    // Do a linear search through the list of variables.
	    Enumeration names = variableNames.elements();
	    Enumeration vals = variableValues.elements();
	    String name;
	    while (names.hasMoreElements()) {
		name = (String) names.nextElement();
		// subValue is set for every candidate so that it already holds the value on a match; it is
		// replaced below otherwise.
		subValue = (String) vals.nextElement();

		// See if we've found a match?

		if (name.equals(var)) {
		    // Found a match!
		    subOffset = 0;
		    subActive = true;
		    return;
		}
	    }

	    // No match was found.
	    // The text read is passed on unchanged.
	    subValue = "%" + var + "%";
	} else {
	    // Ran off the end of the stream.
	    // The text read is passed on unchanged.
	    subValue = "%" + varName;
	}
	subOffset = 0;
	subActive = true;
    }

    public VariableInputStream(InputStream sourceStream) {
	this.sourceStream = sourceStream;
	variableNames = new Vector();
	variableValues = new Vector();
	subActive = false;
    }
}
