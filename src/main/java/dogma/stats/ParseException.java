/*
 * Reports a failure while tokenizing the log, carrying the tokenizer's line and current token, or
 * the IOException that stopped the read.
 */
package dogma.stats;

import java.io.IOException;
import java.io.StreamTokenizer;

public class ParseException extends Exception {

  String msg;
  IOException ioe;
  
  ParseException(String msg, StreamTokenizer strTok) {
    // Captures the line number and token as they stood when the error was found; sval only holds
    // text for word tokens.
    this.msg = msg + "\nLine: " + strTok.lineno() + "\nttype: " + ttypeString(strTok.ttype) + "\nsval: " + strTok.sval + "\nnval: " + strTok.nval;
  }

  ParseException(IOException ioe, StreamTokenizer strTok) {
    this.ioe = ioe;
    this.msg = "IOException during parse" + "\nLine: " + strTok.lineno() + "\nttype: " + ttypeString(strTok.ttype);
  }

  /**
   * The text lives in msg, not the Throwable message, so printing starts with it, then any
   * IOException trace, then this one's own.
   */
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
      case StreamTokenizer.TT_WORD:   return "TT_WORD";
      case StreamTokenizer.TT_NUMBER: return "TT_NUMBER";
      case StreamTokenizer.TT_EOL:    return "TT_EOL";
      case StreamTokenizer.TT_EOF :   return "TT_EOF";
      // Ordinary characters come back as their own code, so a comma shows as Unknown: 44.
      default: return "Unknown: " + ttype;
    }
  }
}
