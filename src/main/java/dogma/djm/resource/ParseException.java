/*
 * Reports a parse failure together with the tokenizer's state when it happened: line number, token
 * type and, for a syntax error, sval and nval. A failure caused by an IOException keeps that
 * exception. printStackTrace prints the built message and that exception's trace before the normal
 * trace.
 */
package dogma.djm.resource;

import java.io.IOException;
import java.io.StreamTokenizer;

public class ParseException extends Exception {

    String msg;
    IOException ioe;

    public void printStackTrace() {
        System.err.println(msg);
        if (ioe != null) {
            System.err.println("IOException:");
            ioe.printStackTrace();
            System.err.println("StackTrace:");
        }
        super.printStackTrace();
        
    }

    private String ttypeString(int ttype) {
        switch (ttype) {
            case StreamTokenizer.TT_EOF:
                return("TT_EOF");
            case StreamTokenizer.TT_EOL:
                return("TT_EOL");
            case StreamTokenizer.TT_NUMBER:
                return("TT_NUMBER");
            case StreamTokenizer.TT_WORD:
                return("TT_WORD");
        }
        // Ordinary-character tokens use the character itself as ttype, so ';' appears as "Unknown:
        // 59 ;".
        return("Unknown: " + ttype + " " + (char) ttype);
    }

    ParseException(String s, StreamTokenizer t) {
        super();
        msg = s + '\n'
            + "Line: " + t.lineno() + '\n'
            + "ttype: " + ttypeString(t.ttype) + '\n'
            + "sval: " + t.sval + '\n'
            + "nval: " + t.nval;
    }
    
    ParseException(IOException e, StreamTokenizer t) {
        super();
        ioe = e;
        msg = "IOException during parse" + '\n'
            + "Line: " + t.lineno() + '\n'
            + "ttype: " + ttypeString(t.ttype);
    }
}
