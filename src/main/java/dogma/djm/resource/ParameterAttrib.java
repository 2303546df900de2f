/*
 * Describes one application parameter read from the agent def and builds the Swing form used to
 * enter it. parse reads description, defaultValue, optional, choices and file entries. "choices"
 * creates a ChoiceEntryForm, and "file" creates a FileEntryForm that uses the config manager given
 * to the constructor. If neither appears, a DefaultEntryForm is created after parsing, so
 * getEntryForm is non-null once parse returns.
 */
package dogma.djm.resource;

import dogma.djm.ConfigManagerImpl;

import java.io.Serializable;
import java.util.Vector;

public class ParameterAttrib extends ResourceDef implements Serializable {
	
	private String description;

	private boolean optional;
	private Vector choices;
	private String defaultValue;
	
	private ConfigManagerImpl configManagerImpl;
	private ParamEntryForm entryForm;

	public ParamEntryForm getEntryForm() {
		return entryForm;
	}

	public String getDescription() {
		return description;
	}

	public boolean isOptional() {
		return optional;
	}

	public Vector getChoices() {
		return choices;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	/***********************************
	 * Parsing (from the agent def)
	 ***********************************/

	public void parse(ResourceParser parser)
		throws ParseException {

		beginParse(parser);

		String word;
		// A word matching none of the branches is skipped without error, and the following tokens
		// are then read as attribute words.
		while (!parser.endOfDefPending()) {
			if ((word = parser.parseWord()).equals("description")) {
				description = parser.parseWord();
				parser.parseChar(';');
			} else if (word.equals("defaultValue")) {
				defaultValue = parser.parseWord();
				parser.parseChar(';');
			} else if (word.equals("optional")) {
				optional = parser.parseBoolean();
				parser.parseChar(';');
			} else if (word.equals("choices")) {
				choices = new Vector();
				parser.addWordsToVector(choices);
				// The optional flag is read at this point, so "optional" must come before
				// "choices" in the def for the form to see it. The same holds for "file" below.
				entryForm = new ChoiceEntryForm(name, optional, choices);
			} else if (word.equals("file")) {
				// A "file" entry also overwrites any defaultValue read earlier.
				defaultValue = parser.parseWord();
				parser.parseChar(';');
				entryForm =
					new FileEntryForm(name, optional, defaultValue,
						configManagerImpl);
			}
		}

		endParse(parser);

		if (entryForm == null) {
			entryForm = new DefaultEntryForm(name, optional);
		}
	}

	/**
	 * Name, description and optional flag each go on their own line, and the choices are appended
	 * with no separator.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(name);
		buffer.append('\n');
		buffer.append(description);
		buffer.append('\n');
		buffer.append(optional);
		buffer.append('\n');
		if (choices != null) {
			for (int i=0; i<choices.size(); i++) {
				buffer.append(choices.elementAt(i));
			}
		}
		return buffer.toString();
	}

	public ParameterAttrib(ConfigManagerImpl configManagerImpl) {
		this.configManagerImpl = configManagerImpl;
	}
}
