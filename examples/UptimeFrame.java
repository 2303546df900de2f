/*
 * Shows the uptime applet in an ordinary AWT window: the frame holds the applet, which is
 * initialised and started before the frame is shown, and closing the window ends the process.
 */
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import dogma.stats.UptimeApplet;

/**
 * Hosts dogma.stats.UptimeApplet in a Frame, since JDK 17 has no applet viewer.
 */
public class UptimeFrame {
  public static void main(String[] args) {
    UptimeApplet applet = new UptimeApplet();
    Frame frame = new Frame("Uptime");
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { System.exit(0); }
    });
    frame.add(applet);
    frame.setSize(1200, 500);
    applet.init();
    applet.start();
    frame.setVisible(true);
  }
}
