/*
 * Lists the active nodes in a JList that reads straight from a ManagerEntityList, with a
 * NodeInfoPanel beside it that follows the list's selection. Every add, remove or state change in
 * the entity list just schedules a repaint. An action event is turned into the set of selected
 * nodes, read while holding the activeNodes monitor. That set is handed to a NodeCommandRunner,
 * which runs the remote calls on its own thread so the Swing event thread never waits on them.
 */
package dogma.djm.cmconsole;

import dogma.djm.ActiveNode;
import dogma.djm.CMUpdateListener;
import dogma.djm.entity.EntityChangeListener;
import dogma.djm.entity.ManagerEntityList;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * NodesPanel displays a list of all active nodes, taking information
 * about those nodes from a ManagerEntityList.
 */
public class NodesPanel
extends JPanel
implements CMUpdateListener, ActionListener, EntityChangeListener{

	// GUI components
	JList           nodesList;
	JScrollPane     nodesListScrollPane;
	JLabel          totalNodesLabel;
	JLabel          activeNodesLabel;
	GridBagLayout	gridBag;
    GridBagConstraints    constraints;

	Dimension	hostnameDimension;
	Dimension	loadBarDimension;
	Dimension	nodePanelDimension;

	NodeInfoPanel nodeInfoPanel;

	JPanel filler;

	ManagerEntityList activeNodes;
	ManagerEntityList activeCMs;

	//
	//  implements CMUpdateListener
	//

	public void updateOccurred(){
		// Asks for a repaint within 800 ms, so a burst of entity events can merge into one
		// repaint.
		repaint(800);
	}

	//
	//  implements EntityChangeListener
	//

	public void entityAdded(Object entity){updateOccurred();};

	/**
	 * Additions, removals and state changes are treated the same: each one only schedules a
	 * repaint.
	 */
	public void entityRemoved(Object entity){updateOccurred();};

	public void entityStateChanged(Object entity, int index){updateOccurred();};


	//  implements ActionListener

	/**
	 * Handle actions from our components.
	 * The real work is delegated to NodeCommandRunner, in a
	 * separate thread, so as not to hang up our event queue.
	 */
	public void  actionPerformed(ActionEvent ae){
		// Stays null when nothing is selected, and then no runner is started.
		Vector selectedNodes = null;

		// Holding activeNodes' monitor while selection indices are turned into elements keeps the
		// mapping consistent with any other code that changes the list under the same lock.
		synchronized (activeNodes){

			int index;
			int minIndex = nodesList.getMinSelectionIndex();
			int maxIndex = nodesList.getMaxSelectionIndex();

			if ((minIndex > -1) && (maxIndex > -1)){
				selectedNodes = new Vector();
			}

			// Only selected indices are copied, so a min of 2 and a max of 5 with 3 unselected
			// yields the nodes at 2, 4 and 5. With no selection both bounds are -1, and
			// isSelectedIndex(-1) is false, so nothing is added.
			for (index = minIndex; index <= maxIndex; index++){
				if (nodesList.isSelectedIndex(index)){
					selectedNodes.addElement(activeNodes.getElementAt(index));
				}
			}
		}

		if (selectedNodes != null){
			// The runner starts its own thread in its constructor, so creating it is all that is
			// needed.
			new NodeCommandRunner(ae, selectedNodes.elements());
		}
	}


	/**
	 * Registers as a change listener and installs the cell producer before the JList is built, so
	 * the renderer taken from activeNodes is already in place when the list first draws.
	 */
	NodesPanel(ManagerEntityList activeNodes){

		this.activeNodes = activeNodes;
		activeNodes.addEntityChangeListener(this);
		activeNodes.setEntityCellProducer(new NodeCellProducer());

		nodesList = new JList(activeNodes);
		nodesList.setCellRenderer(activeNodes.getCellRenderer());

		// Put the JList in a scroller.
		nodesListScrollPane = new JScrollPane(nodesList);
		totalNodesLabel = new JLabel("Total Nodes: ");
		activeNodesLabel = new JLabel("Active Nodes: ");

		// NodeInfoPanel gets this panel, the list and the model, and it follows the selection as a
		// list selection listener.
		nodeInfoPanel = new NodeInfoPanel(this, nodesList, activeNodes);
		nodesList.addListSelectionListener(nodeInfoPanel);

        gridBag = new GridBagLayout();
		this.setLayout(gridBag);
        constraints = new GridBagConstraints();


		// NodeInfoPanel
        Util.setConstraints(constraints,0,0,8,8,1.0,0.0,
                        GridBagConstraints.NONE);
        // GridBagLayout.setConstraints stores a copy, which is why one constraints object can be
        // reset and reused for each component.
        gridBag.setConstraints(nodeInfoPanel,constraints);
		add(nodeInfoPanel);

		// Total Nodes Label
		Util.setConstraints(constraints,0,8,8,1,1.0,0.1,
                        GridBagConstraints.NONE);
        gridBag.setConstraints(totalNodesLabel,constraints);
		add(totalNodesLabel);

		// Active Nodes Label
		Util.setConstraints(constraints,0,9,8,1,1.0,0.1,
                        GridBagConstraints.NONE);
        gridBag.setConstraints(activeNodesLabel,constraints);
		add(activeNodesLabel);

        // JList
        Util.setConstraints(constraints,8,0,8,10,1.0,-1.0,
                        GridBagConstraints.VERTICAL);
        gridBag.setConstraints(nodesListScrollPane,constraints);
		add(nodesListScrollPane);

		hostnameDimension 	= new Dimension(170, 20);
		loadBarDimension  	= new Dimension(50, 15);
		nodePanelDimension  = new Dimension(250, 30);

	}


    /**
     * Applies one action command to each node in turn. A RemoteException on a node is reported to
     * activeNodes.checkForFailure and printed, and the loop then goes on to the next node.
     */
    class NodeCommandRunner implements Runnable {
        private ActionEvent ae;
        private Enumeration selectedNodes;

        public void run(){
            while(selectedNodes.hasMoreElements()) {
                ActiveNode node = (ActiveNode)selectedNodes.nextElement();
                // The new value is the inverse of the node's current acceptsJobs state as read
                // just before the call.
                if (ae.getActionCommand().equals("toggleAccept")) {
                    try {
                        node.getManager().setAcceptsJobs(
						!node.getState().acceptsJobs);
					} catch (RemoteException e) {
                        activeNodes.checkForFailure(node);
						e.printStackTrace();
					}
                } else if (ae.getActionCommand().equals("stop")) {
                    try {
                        node.getManager().requestShutdown();
					} catch (RemoteException e) {
                        activeNodes.checkForFailure(node);
						e.printStackTrace();
					}
                } else if (ae.getActionCommand().equals("cmDisconnectAction")) {
                    try {
                        // This command is expected to come from a JComboBox; its selected index is
                        // sent as the disconnect action.
                        JComboBox cb = (JComboBox) ae.getSource();
                        node.getManager().setCMDisconnectAction(cb.getSelectedIndex());
                    } catch (RemoteException e) {
                        activeNodes.checkForFailure(node);
						e.printStackTrace();
                    }
                } else {
                    // An unknown command is printed once for every selected node.
                    System.out.println("NodesPanel.actionEvent(): " +
                                       "Unknown ActionCommand ");
                }
            }
        }

        NodeCommandRunner(ActionEvent ae, Enumeration selectedNodes){

            this.ae = ae;
            this.selectedNodes = selectedNodes;
            new Thread(this).start();
        }
    }
}
