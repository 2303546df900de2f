/*
 * Shows details of the node selected in a JList owned by the caller. The node is looked up in an
 * EntityList at the same index: name, CPUs, contract duration and its disconnect action, shown in
 * a combo box. The combo box and the embedded NodeControlPanel buttons all report to one
 * ActionListener, told apart by the action commands "cmDisconnectAction", "toggleAccept" and
 * "stop".
 */
package dogma.djm.cmconsole;

import dogma.djm.ActiveNode;
import dogma.djm.entity.EntityList;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class NodeInfoPanel extends JPanel implements ListSelectionListener {
	JLabel nameLabel;
	JTextField name;
	JLabel cpusLabel;
	JTextField cpus;
	JLabel durationLabel;
	JTextField duration;
	Dimension nameSize;
	Dimension cpusSize;
	GridBagLayout gridBag;
	GridBagConstraints constraints;
	NodeControlPanel nodeControlPanel;
	JList nodesList;
	EntityList activeNodes;
	private JComboBox cmDisconnectAction;
	private ActionListener al;
	/**
	 * The node state's disconnect action is used directly as an index into these entries. The
	 * third, blank entry is what shows before any node is selected.
	 */
	private String [] cmDisconnectActions = {
		"Shutdown on Disconnect",
		"Retry Registration on Disconnect",
		""
	};
	
	void setSelectedNode (ActiveNode node) {
		// node must be non-null; valueChanged checks this before calling.
		name.setText(node.getName());
		cpus.setText(String.valueOf(node.getCPUs()));
		duration.setText(node.getContract().getDurationString());
		// Changing the index fires a "cmDisconnectAction" action event, so the listener is off
		// meanwhile: showing the node's action sends nothing to the selected nodes.
		cmDisconnectAction.removeActionListener(al);
		cmDisconnectAction.setSelectedIndex(
			node.getState().getCMDisconnectAction());
		cmDisconnectAction.addActionListener(al);
	}

	public void valueChanged (ListSelectionEvent e) {
		// The selected index in nodesList is used as an index into activeNodes, so both must list
		// the nodes in the same order. A null from getEntityAt leaves the fields as they were.
		int selIndex = nodesList.getMinSelectionIndex();
		
		if (selIndex >= 0) {
			ActiveNode	node  = (ActiveNode) activeNodes.getEntityAt(selIndex);
			if (node != null) {
				setSelectedNode(node);
			}
		}
	}

	NodeInfoPanel (ActionListener al, JList nodesList, EntityList activeNodes) {
		this.al          = al;
		this.nodesList   = nodesList;
		this.activeNodes = activeNodes;
		nodeControlPanel = new NodeControlPanel(al);

		gridBag          = new GridBagLayout();
		setLayout(gridBag);
		constraints = new GridBagConstraints();

		nameLabel = new JLabel("Name");
		Util.setConstraints(constraints, 0, 0, 2, 1,
							0.0, 1.0, GridBagConstraints.NONE);
		gridBag.setConstraints(nameLabel, constraints);
		add(nameLabel);

		name    = new JTextField(" ");
		// The text fields only display the selected node, so they are read-only and start with a
		// single space.
		name.setEditable(false);
		Util.setConstraints(constraints, 1, 0, 6, 1,
							1.0, 1.0, GridBagConstraints.HORIZONTAL);
		gridBag.setConstraints(name, constraints);
		add(name);
		
		cpusLabel    = new JLabel("CPUs");
		Util.setConstraints(constraints, 0, 1, 1, 1,
							0.0, 1.0, GridBagConstraints.NONE);
		gridBag.setConstraints(cpusLabel, constraints);
		add(cpusLabel);

		cpus    = new JTextField(" ");
		cpus.setEditable(false);
		Util.setConstraints(constraints, 1, 1, 7, 1,
							1.0, 1.0, GridBagConstraints.HORIZONTAL);
		gridBag.setConstraints(cpus, constraints);
		add(cpus);

		durationLabel = new JLabel("Duration");
		Util.setConstraints(constraints, 0, 2, 1, 1,
							0.0, 1.0, GridBagConstraints.NONE);
		gridBag.setConstraints(durationLabel, constraints);
		add(durationLabel);

		duration    = new JTextField(" ");
		duration.setEditable(false);
		Util.setConstraints(constraints, 1, 2, 7, 1,
							1.0, 1.0, GridBagConstraints.HORIZONTAL);
		gridBag.setConstraints(duration, constraints);
		add(duration);

		// al receives this combo box's events under the command "cmDisconnectAction".
		cmDisconnectAction = new JComboBox<>(cmDisconnectActions);
		cmDisconnectAction.addActionListener(al);
		cmDisconnectAction.setActionCommand("cmDisconnectAction");
		Util.setConstraints(constraints, 0, 3, 8, 1,
							0.0, 0.0, GridBagConstraints.NONE);
		gridBag.setConstraints(cmDisconnectAction, constraints);
		// start on the blank entry
		cmDisconnectAction.setSelectedIndex(2);
		add(cmDisconnectAction);

		Util.setConstraints(constraints, 0, 4, 8, 1,
							0.0, 0.0, GridBagConstraints.NONE);
		gridBag.setConstraints(nodeControlPanel, constraints);
		add(nodeControlPanel);
	}
}
