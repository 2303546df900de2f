package dogma.djm.cmconsole;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

/**
 * Layout helpers shared by the console's panels.
 */
public class Util {

	/**
	 * Sets the cell, span, weights and fill of c; its other fields are left as they are.
	 */
	public static void setConstraints(GridBagConstraints c, int gridx, int gridy,
			int gridwidth, int gridheight, double weightx, double weighty, int fill) {
		c.gridx = gridx;
		c.gridy = gridy;
		c.gridwidth = gridwidth;
		c.gridheight = gridheight;
		c.weightx = weightx;
		c.weighty = weighty;
		c.fill = fill;
	}

	/**
	 * Fixes the size of a component; list cells take their height from it.
	 */
	public static void setSize(Component c, Dimension d) {
		c.setPreferredSize(d);
		c.setMinimumSize(d);
		c.setMaximumSize(d);
	}
}
