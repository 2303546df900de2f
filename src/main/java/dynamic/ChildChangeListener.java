/*
 * Callback contract for being told when a named child joins or leaves a node.
 */
package dynamic;

public interface ChildChangeListener {
  public void childAdded (String nodeName);
  public void childRemoved (String nodeName);
}
