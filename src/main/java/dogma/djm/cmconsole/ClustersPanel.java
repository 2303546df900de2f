/*
 * Shows the configured clusters and lets the user start or stop their nodes. The constructor wraps
 * each ClusterAttrib in a Cluster. Selecting a cluster binds the two node lists directly to the
 * active and inactive node models that Cluster returns. Start runs each selected inactive node's
 * family start command through the CommandRunner, with NODE_NAME filled in. Stop asks each
 * selected active node's manager, over RMI, to shut down. entityAdded and entityRemoved keep
 * cluster membership state current by marking nodes active or inactive in every cluster that lists
 * them.
 */
package dogma.djm.cmconsole;

import dogma.djm.ActiveNode;
import dogma.djm.ConfigManagerImpl;
import dogma.djm.entity.EntityChangeListener;
import dogma.djm.resource.Cluster;
import dogma.djm.resource.ClusterAttrib;
import dogma.djm.resource.CommandRunner;
import dogma.djm.resource.FamilyAttrib;
import dogma.djm.resource.ResourceDefStore;
import dogma.djm.util.VectorListModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ClustersPanel extends JPanel implements ActionListener,
		ListSelectionListener, EntityChangeListener {
	private JList  clustersList;
	private JList  activeNodesList;
	private JList  inactiveNodesList;
	private JLabel clustersLabel;
	private JLabel activeNodesLabel;
	private JLabel inactiveNodesLabel;
	private JButton startButton;
	private JButton stopButton;

	/**
	 * Holds one Cluster per ClusterAttrib, in the constructor's order, and is the model of
	 * clustersList, so a selected index in that list is also an index here.
	 */
	private VectorListModel    clusters;
	/**
	 * Both node models belong to the currently selected cluster and stay null until a cluster is
	 * first selected; actionPerformed reads them to turn selected list indices back into node
	 * names.
	 */
	private VectorListModel    activeClusterNodes;
	private VectorListModel    inactiveClusterNodes;
	private GridBagLayout      gridBag;
	private GridBagConstraints constraints;
	private CommandRunner      commandRunner;
	private ResourceDefStore   rdStore;
	private ConfigManagerImpl  configManagerImpl;

	public void valueChanged (ListSelectionEvent e) {
		// clustersList is SINGLE_SELECTION, so this one index is the whole selection; it is -1
		// when the selection is cleared.
		int selectedIndex = clustersList.getSelectedIndex();
		// nothing to show when the selection has been cleared
		if (selectedIndex >= 0) {
			setSelected((Cluster) clusters.elementAt(selectedIndex));
		}
	}

	private void setSelected (Cluster cluster) {
		// Rebinding both JLists replaces the previous cluster's models, so the lists then show
		// whatever the new cluster's models hold.
		activeClusterNodes   = cluster.getActiveNodes();
		inactiveClusterNodes = cluster.getInactiveNodes();
		activeNodesList.setModel(activeClusterNodes);
		inactiveNodesList.setModel(inactiveClusterNodes);
	}

	public void actionPerformed (ActionEvent e) {
		String cmd = e.getActionCommand();

		// Command strings match the action commands the constructor sets on the Start and Stop
		// buttons.
		if (cmd.equals("startNodes")) {
			// get the selected node strings
			int[] selectNodeIndeces = inactiveNodesList.getSelectedIndices();
			for (int i = 0; i < selectNodeIndeces.length; i++) {
				String node = (String) inactiveClusterNodes.elementAt(
					selectNodeIndeces[i]);
				System.out.println(node);
				// The node name selects its family entry in the resource definition store; a null
				// result means no start command is known for that node.
				FamilyAttrib faf = rdStore.getNodeFamilyAttrib(node);

				// execute the  start daemon command specified in the family file
				if (faf != null) {
					// get a copy of the start command
					Vector startCommand = faf.getCopyOfStartCommand();
					// replace the variable definition in the command array with real values
					replaceVariable(startCommand, "NODE_NAME", node);
					for (int j = 0; j < startCommand.size(); j++) {
						System.out.println(startCommand.elementAt(j));
					}
					// short pause before executing the command
					try {
						// An interrupt only ends the pause early; the command below still runs.
						Thread.sleep(100);
					} catch (InterruptedException ex) {
					}

					//  and finally, execute the command
					commandRunner.execCommand(startCommand);
				} else {
					// A node with no family only gets this console message, and the loop goes on
					// with the next selected node.
					System.out.println("No family found for: " + node);
				}
			}
		} else if (cmd.equals("stopNodes")) {
			// get the selected node strings
			int[] selectNodeIndeces = activeNodesList.getSelectedIndices();
			for (int i = 0; i < selectNodeIndeces.length; i++) {
				String	   node     = (String) activeClusterNodes.elementAt(
					selectNodeIndeces[i]);
				System.out.println(node);
				// The name from the active list is resolved to the live ActiveNode held by the
				// config manager, whose manager receives the remote shutdown request.
				ActiveNode activeNode = configManagerImpl.getActiveNodeByName(node);
				try {
					activeNode.getManager().requestShutdown();
				} catch (RemoteException re) {
					// A failed remote call is printed, and the loop still goes on to the remaining
					// selected nodes.
					re.printStackTrace();
				}
			}
		}
	}

	// replaces the variable definition in command by value.
	private void replaceVariable (Vector command, String variable,
								  String value) {
		String cmdComponent;

		// Each element that contains the variable is swapped, at the same index, for the text
		// Util.replaceString returns. Removing and then inserting at i keeps the vector's size, so
		// the loop index stays valid, and elements without the variable stay unchanged.
		for (int i = 0; i < command.size(); i++) {
			cmdComponent = (String) command.elementAt(i);

			if (cmdComponent.indexOf(variable) >= 0) {
				String replacedComponent = dogma.djm.resource.Util.replaceString(
					cmdComponent, variable, value);
				command.removeElementAt(i);
				command.insertElementAt(replacedComponent, i);
			}
		}
	}

	public void entityAdded (Object obj) {
		// obj must be an ActiveNode, or the cast throws. A node that belongs to several clusters
		// is marked active in each of them, and a node in none of them changes nothing.
		String cellNodeName = ((ActiveNode) obj).getName();
		// mark the node active in every cluster it belongs to
		for (int i = 0; i < clusters.size(); i++) {
			Cluster	   cluster = (Cluster) clusters.elementAt(i);
			if (cluster.isMember(cellNodeName)) {
				cluster.setActive(cellNodeName);
			}
		}
	}

	public void entityRemoved (Object obj) {
		// Mirror of entityAdded: the node is marked inactive in each cluster whose membership
		// includes its name.
		String cellNodeName = ((ActiveNode) obj).getName();
		// mark the node inactive in every cluster it belongs to
		for (int i = 0; i < clusters.size(); i++) {
			Cluster	   cluster = (Cluster) clusters.elementAt(i);
			if (cluster.isMember(cellNodeName)) {
				cluster.setInactive(cellNodeName);
			}
		}
	}

	/**
	 * State changes of a node leave cluster membership untouched, so they are ignored here.
	 */
	public void entityStateChanged (Object  obj, int    state) {}

	ClustersPanel (VectorListModel clusterAttribs, CommandRunner cmdr,
				   ResourceDefStore rdStore, ConfigManagerImpl mgr) {
		commandRunner = cmdr;
		this.rdStore  = rdStore;
		configManagerImpl = mgr;
		// clusterAttribs is only read here; each element must be a ClusterAttrib, and later
		// changes to it are not picked up.
		clusters      = new VectorListModel();

		// create Cluster objects from cluster attribs
		for (int i = 0; i < clusterAttribs.size(); i++) {
			clusters.addElement(
				new Cluster((ClusterAttrib) clusterAttribs.elementAt(i)));
		}

		clustersList = new JList<>(clusters);
		clustersList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The panel listens to its own cluster list, so each selection change goes to
		// valueChanged.
		clustersList.addListSelectionListener(this);

		gridBag     = new GridBagLayout();
		setLayout(gridBag);
		constraints = new GridBagConstraints();

		clustersLabel = new JLabel("Clusters");
		// One constraints object is reused for every component. GridBagLayout.setConstraints
		// stores a copy, so later Util.setConstraints calls do not move components already placed.
		Util.setConstraints(constraints, 4, 0, 4, 1, 1.0, 0.0,
			GridBagConstraints.NONE);
		gridBag.setConstraints(clustersLabel, constraints);
		add(clustersLabel);

		Util.setConstraints(constraints, 0, 1, 8, 20, 1.0, 0.0,
			GridBagConstraints.NONE);
		gridBag.setConstraints(clustersList, constraints);
		add(clustersList);

		activeNodesLabel = new JLabel("Active Nodes");
		Util.setConstraints(constraints, 12, 0, 4, 1, 1.0, 0.0,
			GridBagConstraints.NONE);
		gridBag.setConstraints(activeNodesLabel, constraints);
		add(activeNodesLabel);

		activeNodesList = new JList<>();
		Util.setConstraints(constraints, 8, 1, 8, 8, 1.0, 0.0,
			GridBagConstraints.NONE);
		gridBag.setConstraints(activeNodesList, constraints);
		add(activeNodesList);

		stopButton = new JButton("Stop");
		Util.setConstraints(constraints, 12, 9, 4, 1, 1.0, 0.0,
			GridBagConstraints.NONE);
		gridBag.setConstraints(stopButton, constraints);
		// These command strings are the ones actionPerformed checks for.
		stopButton.setActionCommand("stopNodes");
		stopButton.addActionListener(this);
		add(stopButton);

		inactiveNodesLabel = new JLabel("Inactive Nodes");
		Util.setConstraints(constraints, 12, 10, 4, 1, 1.0, 0.0,
			GridBagConstraints.NONE);
		gridBag.setConstraints(inactiveNodesLabel, constraints);
		add(inactiveNodesLabel);

		inactiveNodesList = new JList<>();
		Util.setConstraints(constraints, 8, 11, 8, 8, 1.0, 0.0,
			GridBagConstraints.NONE);
		gridBag.setConstraints(inactiveNodesList, constraints);
		add(inactiveNodesList);

		startButton = new JButton("Start");
		Util.setConstraints(constraints, 12, 19, 4, 1, 1.0, 0.0,
			GridBagConstraints.NONE);
		gridBag.setConstraints(startButton, constraints);
		startButton.setActionCommand("startNodes");
		startButton.addActionListener(this);
		add(startButton);
	}
}
