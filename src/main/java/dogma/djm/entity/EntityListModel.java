package dogma.djm.entity;

import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Delivers ListModel events through one ListUpdater thread per listener. Listener callbacks
 * therefore never run on the thread that changed the list.
 */
public class EntityListModel extends EntityList implements ListModel
{
	private static final boolean debug = false;
	protected Vector listUpdaters = new Vector();

	/**
	 * Children are plain EntityLists with an internal updater, not models.
	 */
	synchronized public EntityList createChild()
	{
		EntityList child = new EntityList();

		for ( int i = 0; i < entities.size(); ++i )
			child.entities.addElement(entities.elementAt(i));

		ExternalUpdater u = new ExternalUpdater( this, child );
		externalUpdaters.addElement(u);
		child.parent = this;

		return child;
	}

	synchronized public void stop()
	{
		// The list's own updaters are stopped before the list updaters.
		super.stop();

		while ( listUpdaters.size() > 0 )
		{
			ListUpdater u = (ListUpdater)
				listUpdaters.elementAt(0);
			listUpdaters.removeElementAt(0);
			u.stop();
		}
		listUpdaters = null;
	}

	protected synchronized void addEntity( Object entity )
	{
		// Super appends the entity after removing any equal copy, whose row is reported removed
		// below. Super's direct listener notification is skipped, because listDataListeners
		// stays empty here.
		int oldIndex = entities.indexOf(entity);
		super.addEntity(entity);	// sync not a prob, as it's called
						//   with pre-obtained lock

		int index = -1;

		for ( int i = 0; i < entities.size(); ++i )
		{
			// The position is found by identity, since an equal but different object can no longer
			// be present.
			if ( entities.elementAt(i) == entity )
			{
				index = i;
				break;
			}
		}

		if ( index == -1 )
		{
			System.out.println("PANIC in EntityListMode.addEntity()");
		}

		// Events are built only when there is a listener to receive them.
		if ( listUpdaters.size() <= 0 )
			return;	// no listeners no need for notify

		if ( oldIndex >= 0 )
		{
			ListDataEvent removed = new ListDataEvent(
				this, ListDataEvent.INTERVAL_REMOVED, oldIndex, oldIndex );

			for ( int i = 0; i < listUpdaters.size(); ++i )
			{
				ListUpdater u = (ListUpdater)
					listUpdaters.elementAt(i);
				u.informOfRemoval(removed);
			}
		}

		ListDataEvent e = new ListDataEvent(
			this, ListDataEvent.INTERVAL_ADDED, index, index );

		for ( int i = 0; i < listUpdaters.size(); ++i )
		{
			ListUpdater u = (ListUpdater)
				listUpdaters.elementAt(i);
			u.informOfAddition(e);
		}
	}

	protected synchronized void removeEntity( Object entity )
	{
		int index = -1;

		for ( int i = 0; i < entities.size(); ++i )
			if ( entities.elementAt(i).equals(entity) )
			{
				// The last matching position is the row reported in the event. Super removes
				// it and tells the cell producer and the children.
				index = i;
			}

		if ( index < 0 )
			return;

		super.removeEntity(entity);	// pre-sync'd, let's keep it that way

		if ( listUpdaters.size() <= 0 )
			return;	// no listeners no need for notify

		ListDataEvent e = new ListDataEvent(
			this, ListDataEvent.INTERVAL_REMOVED, index, index );

		for ( int i = 0; i < listUpdaters.size(); ++i )
		{
			ListUpdater u = (ListUpdater)
				listUpdaters.elementAt(i);
			u.informOfRemoval(e);
		}
	}

	/** ListModel methods

		void addListDataListener(ListDataListener l)
		Object getElementAt(int index)
		int getSize()
		void removeListDataListener(ListDataListener l)
	*/

	synchronized public void addListDataListener( ListDataListener l )
	{
		ListUpdater u = new ListUpdater( this, l );
		listUpdaters.addElement(u);
	}

	synchronized public void removeListDataListener( ListDataListener l )
	{
		for ( int i = 0; i < listUpdaters.size(); ++i )
		{
			ListUpdater u = (ListUpdater) listUpdaters.elementAt(i);
			// Matches the listener by identity and removes only the first wrapper for it.
			if ( u.getListDataListener() == l )
			{
				listUpdaters.removeElementAt(i);
				u.stop();
				return;
			}
		}
	}

	/**
	 * Type codes 1 and 2 are used only within this class; any other type is ignored.
	 */
	static class ListUpdater extends Updater
	{
		private final static int ADDITION = 1;
		private final static int REMOVAL = 2;

		private final EntityListModel entityListModel;
		private ListDataListener listDataListener;

		ListDataListener getListDataListener()
		{
			return listDataListener;
		}

		synchronized void informOfAddition( ListDataEvent e )
		{
			addUpdate( ADDITION, e );
		}

		synchronized void informOfRemoval( ListDataEvent e )
		{
			addUpdate( REMOVAL, e );
		}

		public void update( int updateType, Object updatee )
		{
			switch ( updateType )
			{
				case ADDITION:
				{
					listDataListener.intervalAdded(
						(ListDataEvent) updatee);
					break;
				}
				case REMOVAL:
				{
					listDataListener.intervalRemoved(
						(ListDataEvent) updatee);
					break;
				}
			}
		}

		ListUpdater( EntityListModel entityListModel,
			ListDataListener listDataListener )
		{
			this.entityListModel = entityListModel;
			this.listDataListener = listDataListener;
		}
	}
}
