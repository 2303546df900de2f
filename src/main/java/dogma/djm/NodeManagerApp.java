package dogma.djm;

import dogma.djm.resource.NodeContract;

/**
 * Starts a node: NodeBoot loads this class from the codebase and hands it its arguments,
 * <cmHost> <cmPort> <nodeName> [volatile|limited|permanent].
 */
public class NodeManagerApp implements Startable {

    public void start(String[] args) {
        int cmPort;
        try {
            cmPort = Integer.parseInt(args[1]);
        } catch (RuntimeException e) {
            cmPort = -1;
        }
        if (cmPort < 0 || args.length > 4) {
            System.out.println("usage: NodeBoot <cmHost> <cmPort> <nodeName> " +
                               "[volatile|limited|permanent] <codebaseURL>");
            System.exit(1);
        }
        NodeContract contract = new NodeContract();
        if (args.length == 4) {
            if (args[3].equals("volatile"))
                contract = new NodeContract(NodeContract.DUR_VOLATILE);
            else if (args[3].equals("limited"))
                contract = new NodeContract(NodeContract.DUR_LIMITED);
            else if (args[3].equals("permanent"))
                contract = new NodeContract(NodeContract.DUR_PERMANENT);
        }
        // "127.0.0.1" asks the Configuration Manager for this node's name
        String nodeName = (args.length > 2) ? args[2] : "127.0.0.1";
        if (NodeManagerImpl.start(nodeName, args[0], cmPort, contract) == null)
            System.exit(1);
    }
}
