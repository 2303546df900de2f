/*
 * Builds a strip of two buttons that only forward clicks to the ActionListener given to the
 * constructor, with the action commands "toggleAccept" and "stop". The panel handles no events of
 * its own, so the behaviour of both buttons is decided entirely by that listener.
 */
package dogma.djm.cmconsole;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

class NodeControlPanel extends JPanel {
	JButton toggleAccept;
	JButton shutdown;
	ActionListener actionListener;
	GridBagLayout gridBag;
	GridBagConstraints constraints;

	NodeControlPanel(ActionListener l) {
		gridBag = new GridBagLayout();
		setLayout(gridBag);
		constraints = new GridBagConstraints();
		Util.setConstraints(constraints, 0, 0, 3, 1,
							1.0, 1.0, GridBagConstraints.NONE);

		actionListener = l;

		// Both buttons share one listener, which tells them apart by action command.
		toggleAccept = new JButton("Toggle Accept");
		toggleAccept.addActionListener(actionListener);
		toggleAccept.setActionCommand("toggleAccept");
		add(toggleAccept);

		Util.setConstraints(constraints, 3, 0, 3, 1,
							1.0, 1.0, GridBagConstraints.NONE);
		shutdown = new JButton("Stop");
		shutdown.addActionListener(actionListener);
		shutdown.setActionCommand("stop");
		add(shutdown);
	}
}
