/*
 * Swing panel for one entity, refreshed and highlighted by the cell producer.
 */
package dogma.djm.entity;

import javax.swing.JPanel;

public abstract class EntityPanel extends JPanel
{
	public abstract void setSelected(boolean hilite);

	public abstract void update();

	public abstract Object getEntity();
}
