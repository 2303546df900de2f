/*
 * Keeps entities ordered by priority, highest first, by replacing the base insertion; removal,
 * state changes and children come from EntityList.
 */
package dogma.djm.entity;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class PrioritizedEntityList extends EntityList
{
	protected synchronized void addEntity( Object entity )
	{
		PrioritizedObject pe = (PrioritizedObject) entity;

		PrioritizedObject pe1;

		// Only the first equal copy is dropped, and no removal event goes out for it.
		entities.removeElement(pe);

		if ( entityCellProducer != null )
			entityCellProducer.addEntity(entity);

		int index = entities.size();

		// The new entity goes before the first one of strictly lower priority, so it follows
		// others of equal priority. Example: priorities [5, 3, 1] plus 3 gives index 2 and [5, 3,
		// 3, 1]; with no lower one it is appended.
		for ( int i = 0; i < entities.size(); ++i )
		{
			pe1 = (PrioritizedObject) entities.elementAt(i);

			if ( pe1.getPriority() < pe.getPriority() )
			{
				index = i;
				break;
			}
		}

		entities.insertElementAt(pe, index);

		if ( listDataListeners.size() > 0 )
		{
			ListDataEvent e = new ListDataEvent(
				this, ListDataEvent.INTERVAL_ADDED, index, index );

			for ( int i = 0; i < listDataListeners.size(); ++i )
			{
				ListDataListener l = (ListDataListener)
					listDataListeners.elementAt(i);
				l.intervalAdded(e);
			}
		}

		for ( int i = 0; i < externalUpdaters.size(); ++i )
		{
			ExternalUpdater u = (ExternalUpdater)
				externalUpdaters.elementAt(i);
			u.informOfAddition(entity);
		}
	}

	public PrioritizedEntityList() { super(); }
	public PrioritizedEntityList(int mode) { super(mode); }
}
