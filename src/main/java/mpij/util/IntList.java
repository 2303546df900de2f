package mpij.util;

import java.util.Vector;

public class IntList {
  /**
   * Each value is stored boxed as an Integer, in insertion order, and duplicates are kept.
   */
  private Vector list = new Vector();

  public IntList() {
  }

  synchronized public void add(int i) {
    list.addElement(new Integer(i));
  }

  synchronized public int intAt(int i) {
    return ((Integer)list.elementAt(i)).intValue();
  }

  synchronized public void removeIntAt(int i) {
    list.removeElementAt(i);
  }

  /**
   * Linear scan that returns the position of the first match, or -1 when the value is absent.
   */
  synchronized public int indexOf(int i) {
    for (int j = 0; j < list.size(); j++)
      if (((Integer)list.elementAt(j)).intValue() == i) return j;
    return -1;
  }

  synchronized public int size() {
    return list.size();
  }

  synchronized public int[] toArray() {
    int[] ai = new int[list.size()];
    // Calling the synchronized intAt here works because Java monitors are reentrant.
    for (int i = 0; i < ai.length; i++)
      ai[i] = intAt(i);
    return ai;
  }
}
