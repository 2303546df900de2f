/*
 * Shows one node as a bordered row with its name label and a 0 to 100 progress bar whose
 * background colour tracks the node's status. The owning entity list can toggle the highlight
 * through setSelected, refresh the colour through update, and match a panel to its node through
 * getEntity.
 */
package dogma.djm.cmconsole;

import dogma.djm.ActiveNode;
import dogma.djm.entity.EntityPanel;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.border.BevelBorder;

/**
 * Panel to display information about a single node.
 */
class NodePanel extends EntityPanel {

	private String name;
	private JLabel        label;
	private JProgressBar  loadBar;

	private ActiveNode     node;
	private BevelBorder  notSelectedBorder;
	private BevelBorder  selectedBorder;

	// minor drawing related things
	private Dimension hostnameDimension 	= new Dimension(170, 20);
	private Dimension loadBarDimension  	= new Dimension(50, 15);
	private Dimension nodePanelDimension   	= new Dimension(250, 30);

	/**
	 * Set the panel highlighted or not.
	 * @param -- selected -- when true, draw panel highlighted
	 */
	public void setSelected(boolean selected) {
		// A lowered bevel marks the selected panel and a raised bevel marks the rest; both borders
		// are built once in the constructor and swapped here.
		if (selected) {
			this.setBorder(selectedBorder);
		} else {
			this.setBorder(notSelectedBorder);
		}
	}

	public void update() {
		// Asks Swing to repaint within 500 ms, so several updates in quick succession can merge
		// into one repaint.
		repaint(500);
		// Status 0 paints the bar gray, 1 green and 2 black; any other value only prints a message
		// and leaves the previous colour in place.
		switch (node.getStatus()) {
		case 0:
			loadBar.setBackground(Color.gray);
		break;
		case 1:
			loadBar.setBackground(Color.green);
		break;
		case 2:
			loadBar.setBackground(Color.black);
		break;
		default:
			System.err.println("Panic in SingleNodePanel.update()");
		};
	}

	public Object getEntity() {
		return node;
	}

	NodePanel(Object entity){
		// The entity must be an ActiveNode, or the cast throws ClassCastException before any
		// component is built.
		ActiveNode node = (ActiveNode)entity;
		this.node = node;
		name = node.getName();

		notSelectedBorder = new BevelBorder(BevelBorder.RAISED);
		selectedBorder = new BevelBorder(BevelBorder.LOWERED);
		setBorder(notSelectedBorder);

		label = new JLabel(name);
		Util.setSize(label, hostnameDimension);
		this.add(label);

		loadBar = new JProgressBar();
		loadBar.setMinimum(0);
		loadBar.setMaximum(100);
		Util.setSize(loadBar, loadBarDimension);
		this.add(loadBar);

		Util.setSize(this, nodePanelDimension);
	}
}
