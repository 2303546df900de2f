/*
 * Splits a resource-definition stream into words, quoted strings and the ordinary characters ';'
 * and '/', skipping C and C++ style comments. Its helpers wrap any IOException in a
 * ParseException. The nextTokenIs and nextTokenIsWord helpers peek at the next token and push it
 * back. The other parse helpers consume one token and fail if it is not the expected kind, with
 * parseInt, parseDouble and parseBoolean all reading it through parseWord.
 */
package dogma.djm.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;

class GenericTokenizer extends StreamTokenizer {

    private static final boolean debug = false;

    boolean nextTokenIs(char c) throws ParseException{
	try {
	    // nextToken followed by pushBack makes the following nextToken return this same token, so
	    // the caller looks ahead without consuming it.
	    nextToken();
            boolean b = (ttype == c);
	    pushBack();
            return(b);
	} catch (IOException e) {
	    throw(new ParseException(e,this));
	}
    }

    boolean nextTokenIsWord() throws ParseException {
	try {
	    nextToken();

            boolean b = (ttype == TT_WORD || ttype == '\"');
            
	    pushBack();
            return(b);
	} catch (IOException e) {
	    throw(new ParseException(e,this));
	}
    }
    
    String parseWord() throws ParseException {
	try {
	    nextToken();
            // At end of input the text "TT_EOF" is returned instead of throwing, so the numeric
            // and boolean parsers reject it as a bad token.
            if (ttype == TT_EOF) {
	        return("TT_EOF");
            } else if (ttype != TT_WORD && ttype != '\"') {
                throw(new ParseException("Unexpected token.  Expected a word.",this));
            }
            return (sval);
	} catch (IOException e) {
	    throw(new ParseException(e,this));
	}
    }

    void parseChar(char c) throws ParseException {
	try {
	    nextToken();
	    if (ttype != c) {
                throw(new ParseException("Unexpected token.  Expected " + c,this));
	    }
	} catch (IOException e) {
	    throw(new ParseException(e,this));
	}
    }

    double parseDouble() throws ParseException {
        try {
            return((new Double(parseWord())).doubleValue());
        } catch (NumberFormatException e) {
            throw(new ParseException("Bad token while parsing a double.",this));
        }
    }
    
    int parseInt() throws ParseException {
        try {
            return(Integer.parseInt(parseWord()));
        } catch (NumberFormatException e) {
            throw(new ParseException("Bad token while parsing an int.",this));
        }
    }

    boolean parseBoolean() throws ParseException {
        String s = parseWord();
        
        if (s.equals("true")) {
            return(true);
        } else if (s.equals("false")) {
            return(false);
        } else {
            throw(new ParseException("Bad token while parsing a boolean.",this));
        }
            
    }
    

    GenericTokenizer(InputStream p) {
	super(p);
	slashStarComments(true);
	slashSlashComments(true);
	resetSyntax();
        slashStarComments(true);
	slashSlashComments(true);
	// Makes every character from 20 up to '~' part of a word; the calls below carve space, ';',
	// '/' and '"' back out of that range.
	wordChars(20, 0x7e);
        wordChars('&','&');
        wordChars('~','~');
	whitespaceChars(0x20,0x20);
	whitespaceChars(0x09,0x09);
	whitespaceChars(0x0a,0x0a);
	whitespaceChars(0x0d,0x0d);
	ordinaryChar(';');
	ordinaryChar('/');
	// A quoted string comes back as a token of type '"' with its contents in sval, which is why
	// the word checks accept that type.
	quoteChar('"');
	eolIsSignificant(false);
        slashStarComments(true);
	slashSlashComments(true);
    }
}
