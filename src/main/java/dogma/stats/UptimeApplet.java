/*
 * Applet that reads and parses the log once from a fixed URL in init, then on every paint clears
 * the area to white and draws the chart across the whole applet.
 */
package dogma.stats;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.net.URL;

public class UptimeApplet extends Applet {
  
  UptimeChartGenerator chartGenerator;
  long minTime, maxTime;

  public void init() {

    try {
      chartGenerator = new UptimeChartGenerator(new URL("http://uptime.example/logs/NodeTracker.log"));
      chartGenerator.parse();
      minTime = chartGenerator.getMinTime();
      maxTime = chartGenerator.getMaxTime();
      // Replaces the last log time with the current time, so the time axis runs up to now.
      maxTime = System.currentTimeMillis();
    } catch (Exception e) {
      e.printStackTrace();
      // a log that could not be read draws no chart
      chartGenerator = null;
    }
  }
    
  public void start() {}

  public void stop() {}

  public void destroy() {}
  
  public void paint(Graphics g) {
    Dimension dim;
    try {
      dim = this.getSize();
    } catch (NoSuchMethodError e) {
      dim = new Dimension(1200,500);
    }
    g.setColor(Color.white);
    g.fillRect(0,0,dim.width,dim.height);
    g.setColor(Color.black);
    if (chartGenerator != null)
      chartGenerator.generateGraphicOutput(g, minTime, maxTime, 0, 0, dim.width, dim.height);
  }
    
}
