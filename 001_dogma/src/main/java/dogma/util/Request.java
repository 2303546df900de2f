package dogma.util;

public class Request {
  boolean complete = false;

  public boolean isComplete () { return complete; }

  public void setComplete () { complete = true; }

  public void waitFor () {
    synchronized (this) {
      while (!complete) {
	try {
	  wait();
	} catch (InterruptedException e) {}
      }
    }
  }
}
