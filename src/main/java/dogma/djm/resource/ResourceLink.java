/*
 * A named link with a description and URL read from a def. parse accepts only "description" and
 * "url", each one word followed by a semicolon, and throws ParseException on any other word.
 * toString prefers the description over the name.
 */
package dogma.djm.resource;

public class ResourceLink extends ResourceDef {
	private String description;
	/**
	 * Starts as an empty string, so getURL returns "" rather than null when the def has no url
	 * entry.
	 */
	private String url = "";

	public String getDescription() {
		return description;
	}

	public String getURL() {
		return url;
	}

	public void parse(ResourceParser parser) throws ParseException {
		beginParse(parser);

		String word;
		while (!parser.endOfDefPending()) {
			if ((word = parser.parseWord()).equals("description")) {
				description = parser.parseWord();
				parser.parseChar(';');
			} else if (word.equals("url")) {
				url = parser.parseWord();
				parser.parseChar(';');
			} else {
				throw new ParseException(
					"UnkownAttrib: " + word,
					parser.getGenericTokenizer());
			}
		}

		endParse(parser);
	}

	public String toString() {
		// Both a null and an empty description fall back to the definition name.
		if (description != null && description.length() > 0) {
			return description;
		} else {
			return name;
		}
	}
}
