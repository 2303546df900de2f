/*
 * Reads a log of Registered and UN-Registered lines into per-node lists of entries and renders
 * them as an uptime chart, either as a text table or drawn with AWT. A constructor opens the
 * stream and sets up the tokenizer, and parse() must then run once to fill nodeLogs and close the
 * stream. Only after that do getMinTime, getMaxTime and the output methods have data. Nodes are
 * addressed by position through getNodeLog(int) and getName(int), which both walk the shared
 * Hashtable.
 */
package dogma.stats;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

public class UptimeChartGenerator {
 
  InputStream inStream;
  StreamTokenizer strTok;
  /**
   * Maps each node name to a Vector of its entries in file order; every Vector holds at least one
   * entry, because one is only created when an entry is about to be added.
   */
  Hashtable nodeLogs;
  
  /**
   * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7, so slot 0 is never used.
   */
  private static final String[] dow = { "##", "Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"};

  private void init(InputStream inStream) throws IOException {
    this.inStream = inStream;
    strTok = new StreamTokenizer(inStream);
    // resetSyntax makes every character ordinary and turns off number parsing, so the sets below
    // define all tokens: digits come back as words, a colon splits h:m:s into three words, and
    // other punctuation arrives as single-character tokens that parseWord rejects.
    strTok.resetSyntax();
    // Line ends reach the caller as TT_EOL tokens, which readUntilEol uses to find where an entry
    // ends.
    strTok.eolIsSignificant(true);
    strTok.wordChars('a','z');
    strTok.wordChars('-','-');
    strTok.wordChars('A','Z');
    strTok.wordChars('0','9');
    strTok.wordChars('.','.');
    strTok.whitespaceChars('\t','\t');
    strTok.whitespaceChars(' ',' ');
    strTok.whitespaceChars(':',':');
    
    nodeLogs = new Hashtable();
  }
  
  public UptimeChartGenerator(String fileName) throws IOException {
    init(new FileInputStream(fileName));
  }

  public UptimeChartGenerator(URL url) throws IOException {
    init(url.openConnection().getInputStream());
  }
  
  /**
   * Creates and registers an empty list on the first lookup of a name; parse relies on this to
   * group entries by node.
   */
  Vector getNodeLog(String name) {
    Vector nodeLog;
    if ((nodeLog = (Vector)nodeLogs.get(name)) == null) {
      nodeLog = new Vector();
      nodeLogs.put(name, nodeLog);
    }
    return nodeLog;
  }

  /**
   * Walks the values to the index-th one, so each call is linear and loops over all nodes are
   * quadratic; null past the end. Pairing with getName(i) relies on keys() and elements() walking
   * the table in the same order with nothing added between calls.
   */
  Vector getNodeLog(int index) {
    Enumeration logs = nodeLogs.elements();
    int i = 0;
    while (logs.hasMoreElements()) {
      Vector nodeLog = (Vector)logs.nextElement();
      if (i == index) return nodeLog;
      i++;
    }
    return null;
  }

  /**
   * Key counterpart of getNodeLog(int), with the same linear walk and null past the end.
   */
  String getName(int index) {
    Enumeration names = nodeLogs.keys();
    int i = 0;
    while (names.hasMoreElements()) {
      String name = (String)names.nextElement();
      if (i == index) return name;
      i++;
    }
    return null;
  }

  int getNumNodeLogs() {
    int i = 0;
    Enumeration logs = nodeLogs.elements();
    while (logs.hasMoreElements()) {
      logs.nextElement();
      i++;
    }
    return i;
  }

  /**
   * Each pass checks for end of input, parses one full line and appends it to that node's list, so
   * per-node order is file order; a parse error ends the loop with the entries read so far kept.
   */
  void parse() throws ParseException {
    try {
      while (!eofPending()) {
        NodeTrackerLogEntry entry = parseEntry();
        Vector nodeLog = getNodeLog(entry.name);
        nodeLog.addElement(entry);
      }
    } finally {
      // the log is read once, whether or not it parses
      try {
        inStream.close();
      } catch (IOException e) {
      }
    }
  }
  
  /**
   * Prints a step-plot table: per node a time column and a level column, where the level is the
   * node's index when stopped and index plus 0.9 when started.
   */
  void generateTextOutput() {
    boolean done = false;
    Vector nodeLogs[] = new Vector[getNumNodeLogs()];
    double yAxisValues[] = new double[nodeLogs.length];
    for (int i=0; i<nodeLogs.length; i++) {
      nodeLogs[i] = getNodeLog(i);
      // Every node starts at its stopped level.
      yAxisValues[i] = i;
      System.out.print(getName(i) + "\t \t");
    }
    System.out.println();
    
    // Each log index prints two rows: each node's entry time with its level before the change,
    // then the same time with its new level, so every transition is a vertical step. Example: node
    // 2 starting at time t prints t 2.0, then t 2.9. Nodes with fewer entries print blank cells,
    // and the final pass, finding no entries, still prints two blank rows.
    for (int logIndex = 0; !done; logIndex++) {
      done = true;
      for (int nodeIndex = 0; nodeIndex < nodeLogs.length; nodeIndex++) {
        if (nodeLogs[nodeIndex].size() > logIndex) {
          done = false;
          NodeTrackerLogEntry entry = (NodeTrackerLogEntry)nodeLogs[nodeIndex].elementAt(logIndex);
          System.out.print(entry.time.getTime() + "\t" + yAxisValues[nodeIndex] + "\t");
        } else {
          System.out.print(" \t \t");
        }
      }
      System.out.println();
      for (int nodeIndex = 0; nodeIndex < nodeLogs.length; nodeIndex++) {
        if (nodeLogs[nodeIndex].size() > logIndex) {
          done = false;
          NodeTrackerLogEntry entry = (NodeTrackerLogEntry)nodeLogs[nodeIndex].elementAt(logIndex);
          // The assignment keeps the new level so the next index's first row starts from it.
          System.out.print(entry.time.getTime() + "\t" + (yAxisValues[nodeIndex] = nodeIndex + (0.9 * (double)entry.type)) + "\t");
        } else {
          System.out.print(" \t \t");
        }
      }
      System.out.println();
    }
  }

  /**
   * Takes each node's first entry, which is its earliest only if the log lists each node's lines
   * in time order; Long.MAX_VALUE when there are no nodes.
   */
  long getMinTime() {
    long min = Long.MAX_VALUE;
    for (int i=0; i<getNumNodeLogs(); i++) {
      NodeTrackerLogEntry entry = (NodeTrackerLogEntry)getNodeLog(i).elementAt(0);
      if (entry.time.getTime() < min) min = entry.time.getTime();
    }
    return min;
  }
      
  /**
   * Takes each node's last entry; Long.MIN_VALUE when there are no nodes.
   */
  long getMaxTime() {
    long max = Long.MIN_VALUE;
    for (int i=0; i<getNumNodeLogs(); i++) {
      Vector nodeLog = getNodeLog(i);
      NodeTrackerLogEntry entry = (NodeTrackerLogEntry)nodeLog.elementAt(nodeLog.size()-1);
      if (entry.time.getTime() > max) max = entry.time.getTime();
    }
    return max;
  }
  
  /**
   * Lays out a 100-pixel column of node names on the left, one horizontal band per node, and date
   * labels near the bottom, with time mapped linearly from minTime to maxTime onto the width right
   * of the names.
   */
  void generateGraphicOutput(Graphics g, long minTime, long maxTime, int xPosition, int yPosition, int width, int height) {
    boolean done = false;
    Font nodeNameFont = new Font("Sans Serif", Font.BOLD, 12);
    Font axisFont = new Font("Sans Serif", Font.PLAIN, 9);
    final int width_per_tick = 65;    // width in the chart for a tick 
    final int axis_height = 20;       // height in the chart for the axis

    int nodeNamesWidth = 100;
    // print dates on the axis
    g.setFont(axisFont);
    // Aims for one label per 65 pixels. Example: width 1200 gives 1200/65 = 18 labels, so an
    // 18-hour span steps one hour per label.
    long dateIncrement = (maxTime - minTime) / (width / width_per_tick);
    for (long date = minTime; date < maxTime; date += dateIncrement)
    {
      Date next_date = new Date(date);
      Calendar calendar = new GregorianCalendar();
      calendar.setTime(next_date);
      StringBuffer dateStr = new StringBuffer();
      dateStr.append(dow[calendar.get(Calendar.DAY_OF_WEEK)]);
      dateStr.append(' ');
      dateStr.append(calendar.get(Calendar.DAY_OF_MONTH));
      dateStr.append(' ');
      dateStr.append(calendar.get(Calendar.HOUR_OF_DAY));
      dateStr.append(':');
      // Minutes are padded to two digits, hours are not, so a label reads like Mo 4 9:05.
      if (calendar.get(Calendar.MINUTE) < 10) dateStr.append('0');
      dateStr.append(calendar.get(Calendar.MINUTE));
      // The labels share the bars' x scale, which starts after the node names.
      g.drawString(dateStr.toString(), xPosition + nodeNamesWidth + (int)((double)(date - minTime) / (maxTime - minTime) * (width - nodeNamesWidth)), (height-axis_height) + 2 );
    }
    
    g.setFont(nodeNameFont);
    // print node names
    Vector nodeLogs[] = new Vector[getNumNodeLogs()];
    // Splits the height left after the axis area (1.5 times axis_height) evenly between nodes.
    // Example: height 500 and 5 nodes give (500 - 30) / 5 = 94 pixels per band, names drawn
    // mid-band.
    int deltaY = (int)(height - (axis_height * 1.5)) / nodeLogs.length;
    for (int i=0; i<nodeLogs.length; i++) {
      nodeLogs[i] = getNodeLog(i);
      g.drawString(getName(i), xPosition, yPosition+(i*deltaY)+deltaY/2);
    }
    
    // print node logs, one entry at a time; at index 0 the entry is its own previous one and
    // fills nothing, but a node with a single entry still gets its last state drawn
    for (int logIndex = 0, chartWidth = width - nodeNamesWidth, chartWidthOffset = xPosition + nodeNamesWidth; !done; logIndex++) {
      done = true;
      // for each node
      for (int nodeIndex = 0; nodeIndex < nodeLogs.length; nodeIndex++) {
        // draw the state from the previous entry up to the current one;
        // the color reflects the state being left
        int starty = nodeIndex * deltaY + yPosition;
        // Ends 2 pixels short of the next band so adjacent bands stay apart.
        int endy = (nodeIndex * deltaY + deltaY) + yPosition - 2;
        int startx, endx;
        // there are more logs
        if (nodeLogs[nodeIndex].size() > logIndex) {
          done = false;
          NodeTrackerLogEntry entry 
            = (NodeTrackerLogEntry)nodeLogs[nodeIndex].elementAt(logIndex);
          NodeTrackerLogEntry previousEntry 
            = (NodeTrackerLogEntry)nodeLogs[nodeIndex].elementAt(Math.max(logIndex-1, 0));
          // Both ends use the labels' mapping: fraction of the time span times chartWidth, plus
          // the offset past the names.
          startx = (int)(((double)(previousEntry.time.getTime()-minTime)
                    /(maxTime-minTime)) * chartWidth) + chartWidthOffset;
          endx = (int)(((double)(entry.time.getTime()-minTime)
                    /(maxTime-minTime)) * chartWidth) + chartWidthOffset;

          // fill the area
          //  /if the entry type is stop
          if (entry.type == NodeTrackerLogEntry.STOP) {
            // /fill the color by the previous's type
            if (previousEntry.type == NodeTrackerLogEntry.START) {
              // Blue marks time up, from a START to this STOP; a STOP after a STOP draws nothing.
              g.setColor(Color.blue);
              g.fillRect(startx, starty, endx-startx, endy-starty);
            }
          }
          //  /else (the entry type is up)
          else {
            //  /fill the color by the previous's type
            if (previousEntry.type == NodeTrackerLogEntry.STOP) { 
              // Gray marks time down, from a STOP to this START.
              g.setColor(Color.gray);
              g.fillRect(startx, starty, endx-startx, endy-starty);
            }
            else {
              // A START after a START is drawn in darker blue.
              g.setColor(Color.blue.darker());
              g.fillRect(startx, starty, endx-startx, endy-starty);
            }
          }

          // draw the last state to the end of the chart
          if (nodeLogs[nodeIndex].size() - 1 == logIndex) {
            // Example: STOP at a, START at b, START at c; the walk takes c, then b, then halts at
            // the STOP, so blue runs from b to the right edge over the darker band from b to c.
            // When the last entry is a STOP, entry stays that STOP.
            int idx = logIndex;
            NodeTrackerLogEntry prevEntry;
            // walk back to the earliest entry of the trailing run of starts
            do {
              prevEntry = (NodeTrackerLogEntry)nodeLogs[nodeIndex].elementAt(idx);
              if (prevEntry.type == NodeTrackerLogEntry.START)
                entry = prevEntry;
            } while (--idx >= 0 && prevEntry.type == NodeTrackerLogEntry.START);
            startx = (int)(((double)(entry.time.getTime()-minTime)
                      /(maxTime-minTime)) * chartWidth) + chartWidthOffset;
            // The last state always reaches the chart's right edge, whatever maxTime is.
            endx = chartWidth + chartWidthOffset;
           
            // draw the final state
            if (entry.type == NodeTrackerLogEntry.START) {
              g.setColor(Color.blue);
              g.fillRect(startx, starty, endx-startx, endy-starty);
            }
            else {
              // A trailing STOP draws gray from its time to the edge.
              g.setColor(Color.gray);
              g.fillRect(startx, starty, endx-startx, endy-starty);
            }
          }
        }
      }
    }
  }

  /**
   * Expects Registered or UN-Registered, the node name, the word Time, then the timestamp
   * parseDate reads; anything after that on the line is skipped.
   */
  NodeTrackerLogEntry parseEntry() throws ParseException {
    NodeTrackerLogEntry entry = new NodeTrackerLogEntry();
    String regStr = parseWord();
    if (regStr.equals("Registered")) {
      entry.type = NodeTrackerLogEntry.START;
    } else if (regStr.equals("UN-Registered")) {
      entry.type = NodeTrackerLogEntry.STOP;
    } else {
      throw new ParseException("Bad token: " + regStr, strTok);
    }
    entry.name = parseWord();
    parseExactWord("Time");
    entry.time = parseDate(); 
    readUntilEol();
    return entry;
  }
  
  String parseWord() throws ParseException {
    try {
      strTok.nextToken();
      // A number-like word still counts; end of line, end of file or a punctuation token fails
      // instead.
      if (strTok.ttype == StreamTokenizer.TT_WORD) return strTok.sval;
      else throw new ParseException("bad ttype-expected a word", strTok);    
    } catch (IOException ioe) {
      throw new ParseException(ioe, strTok);
    }
  }

  void parseExactWord(String word) throws ParseException {
    if (!word.equals(parseWord()))
      throw new ParseException("bad token-expected: " + word, strTok);
  }

  /**
   * Reads eight words: a skipped leading word, month name, day, hour, minute, second, another
   * skipped word, and year. Non-numeric day, time or year text throws NumberFormatException rather
   * than ParseException, and the Date constructor reads the fields in the local time zone.
   */
  Date parseDate() throws ParseException {
    parseWord();
    String month = parseWord();
    String day = parseWord();
    String hour = parseWord();
    String min = parseWord();
    String sec = parseWord();
    parseWord();
    String year = parseWord();
    // Date(int year, int month, int date, int hrs, int min, int sec)
    // year adjusted by -1900
    // month in range 0 - 11
    Date date = new Date(Integer.parseInt(year)-1900,
                         month(month)-1,
                         Integer.parseInt(day),
                         Integer.parseInt(hour),
                         Integer.parseInt(min),
                         Integer.parseInt(sec));
    return date;
  }

  /**
   * Discards the rest of the line; stopping at end of file too lets a last line without a newline
   * end cleanly.
   */
  void readUntilEol() throws ParseException {
    try {
      do {
        strTok.nextToken();
        if (strTok.ttype == StreamTokenizer.TT_EOL) return;
      } while (strTok.ttype != StreamTokenizer.TT_EOF);
    } catch (IOException ioe) {
      throw new ParseException(ioe, strTok);
    }
  }

  /**
   * Peeks one token and pushes it back so the next parseWord reads it again. Only end of file
   * counts, so a blank line is taken as an entry and fails in parseWord.
   */
  boolean eofPending() throws ParseException {
    try {
      strTok.nextToken();
      boolean eofPending = (strTok.ttype == StreamTokenizer.TT_EOF);
      strTok.pushBack();
      return eofPending;
    } catch (IOException ioe) {
      throw new ParseException(ioe, strTok);
    }
  }
  
  /**
   * Command-line use: parses the named file and prints the text table.
   */
  public static void main(String[] args) {
    if (args.length != 1) {
      System.out.println("args: <fileName>");
      return;
    }
    try {
      UptimeChartGenerator chartGen = new UptimeChartGenerator(args[0]); 
      chartGen.parse();
      chartGen.generateTextOutput();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
    
  /**
   * Maps a three-letter English month name to 1 through 12, so Mar gives 3 and parseDate passes 2
   * to Date; any other text gives -1.
   */
  int month(String month) {
    if (month.equals("Jan")) return 1;
    if (month.equals("Feb")) return 2;
    if (month.equals("Mar")) return 3;
    if (month.equals("Apr")) return 4;
    if (month.equals("May")) return 5;
    if (month.equals("Jun")) return 6;
    if (month.equals("Jul")) return 7;
    if (month.equals("Aug")) return 8;
    if (month.equals("Sep")) return 9;
    if (month.equals("Oct")) return 10;
    if (month.equals("Nov")) return 11;
    if (month.equals("Dec")) return 12;
    return -1;
  }
}
