/*
 * Serializable record of node, available-node and CPU counts, the type carried by
 * ConfigManager.updateCMState.
 */
package dogma.djm;

import java.io.Serializable;

public class ConfigManagerState implements Serializable  {

  public boolean ownedByLocalCM;
  public int availableNodes;
  public int nodes;
  public int cpus;
    
  public int getAvailableNodes() { return availableNodes; }
  public int getCPUs() { return cpus; }
  public int getNodes() { return nodes; }
    

  ConfigManagerState() { }
  /**
   * Sets the ownership flag; the no-argument constructor leaves it false.
   */
  ConfigManagerState(boolean ownerBit) { ownedByLocalCM = ownerBit; }

}
