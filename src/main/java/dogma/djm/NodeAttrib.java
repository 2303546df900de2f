package dogma.djm;

import dogma.djm.resource.ClusterAttrib;
import dogma.djm.resource.NativeApp;
import dogma.djm.resource.NodeContract;

/**
 * The fixed attributes of a registered node: its name, CPUs, contract and cluster.
 */
class NodeAttrib {
    final String name;
    private int cpus;
    private NodeContract contract;
    // null when the node is in no cluster of the loaded definitions
    private ClusterAttrib cluster;

    int getCPUs() {
        return cpus;
    }

    NodeContract getContract() {
        return contract;
    }

    // A node in no cluster may install native applications
    boolean allowsNativeAppInstallation() {
        return cluster == null || cluster.allowsNativeAppInstallation();
    }

    boolean hasNativeApplication(NativeApp app) {
        return cluster != null && cluster.hasNativeApplication(app);
    }

    NodeAttrib(String name, int cpus, NodeContract contract, ClusterAttrib cluster) {
        this.name = name;
        this.cpus = Math.max(cpus, 1);
        this.contract = contract;
        this.cluster = cluster;
    }
}
