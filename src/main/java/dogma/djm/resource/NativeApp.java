/*
 * Holds a native application definition, a codebase and a list of file names, filled in by parse
 * from the resource parser. parse reads attribute words until the end of the definition.
 * "fileNames" collects a word list into an array and "codebase" takes one word and a semicolon.
 * Any other word throws ParseException. equals compares by name alone.
 */
package dogma.djm.resource;

import java.io.Serializable;
import java.util.Vector;

public class NativeApp extends ResourceDef implements Serializable {
	private String codebase;
	private String[] fileNames;

	public String getCodebase() {
		return codebase;
	}

	public String[] getFileNames() {
		return fileNames;
	}

	public void parse(ResourceParser parser)
		throws ParseException
	{
		beginParse(parser);

		String word;
		while (!parser.endOfDefPending()) {
			if ((word = parser.parseWord()).equals("fileNames")) {
				// The words are collected into a Vector first and then copied into a String array
				// of exactly that size.
				Vector vector = new Vector();
				parser.addWordsToVector(vector);
				fileNames = new String[vector.size()];
				for (int i=0; i<fileNames.length; i++) {
					fileNames[i] = (String) vector.elementAt(i);
				}
			} else if (word.equals("codebase")) {
				codebase = parser.parseWord();
				parser.parseChar(';');
			} else {
				throw new ParseException(
					"UnkownAttrib: " + word, parser.getGenericTokenizer());
			}
		}

		endParse(parser);
	}

	public boolean equals(Object object) {
		return ((NativeApp)object).getName().equals(getName());
	}

	NativeApp() {}	
}
