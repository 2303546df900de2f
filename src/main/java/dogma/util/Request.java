/*
 * Completion flag: setComplete sets it and wakes every thread blocked in waitFor; it is never
 * cleared.
 */
package dogma.util;

public class Request {
  boolean complete = false;

  public boolean isComplete () { return complete; }

  public synchronized void setComplete () { complete = true; notifyAll(); }

  public void waitFor () {
    synchronized (this) {
      // Loops because wait can return early, spuriously or on a swallowed interrupt, before
      // completion.
      while (!complete) {
	try {
	  wait();
	} catch (InterruptedException e) {}
      }
    }
  }
}
