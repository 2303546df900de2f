/*
 * Renders list rows using one EntityPanel per row, kept in row order so that a row index is also
 * the panel's position. Subclasses create panels in addEntity. removeEntity drops the first panel
 * whose entity equals the argument. The renderer refreshes the panel at the requested row and sets
 * its highlight before returning it.
 */
package dogma.djm.entity;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public abstract class EntityCellProducer implements ListCellRenderer
{
	protected Vector entityPanels = new Vector();

	public abstract void addEntity( Object entity );

	public void removeEntity( Object entity )
	{
		EntityPanel ep;

		for ( int i = 0; i < entityPanels.size(); ++i )
		{
			ep = (EntityPanel) entityPanels.elementAt(i);

			if ( ep.getEntity().equals(entity) )
			{
				entityPanels.removeElement(ep);
				return;
			}
		}
	}

	public Component getListCellRendererComponent(
		JList list, Object value, int index, boolean isSelected,
		boolean cellHasFocus )
	{
		EntityPanel entityPanel;

		// A row with no panel gets null after a printed message.
		if ( index >= entityPanels.size() )
		{
			System.out.println("PanelProducer detected bad"
				+ " component request");
			return null;
		}

		entityPanel = (EntityPanel) entityPanels.elementAt(index);
		entityPanel.update();

		if ( isSelected )
			entityPanel.setSelected(true);
		else
			entityPanel.setSelected(false);

		return entityPanel;
	}
}
