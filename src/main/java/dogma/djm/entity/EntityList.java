/*
 * Keeps an ordered, synchronized list of entities that is also a Swing ListModel and passes every
 * change on. Changes arrive through the EntityChangeListener methods. They are either queued on
 * this list's own InternalUpdater thread or applied at once under the list lock. The applying
 * methods tell the cell producer and list data listeners directly. They tell each child list or
 * added listener through its own ExternalUpdater thread and queue. Children start as copies of the
 * parent, and failure checks climb to the root list.
 */
package dogma.djm.entity;

import java.util.Vector;

import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class EntityList implements EntityChangeListener, ListModel
{
	/**
	 * Constructor modes: any value other than NO_INTERNAL_UPDATER gives the list a queueing thread
	 * of its own.
	 */
	public static final int INTERNAL_UPDATER = 0;
	public static final int NO_INTERNAL_UPDATER = 1;

	private static final boolean debug = false;
	protected Vector entities = new Vector();
	protected InternalUpdater internalUpdater;
	/**
	 * One ExternalUpdater per child list or added listener; stop sets it to null.
	 */
	protected Vector externalUpdaters;
	/**
	 * Set only by a parent's createChild methods; used to route failure checks to the root and to
	 * detach in stop.
	 */
	protected EntityList parent;
	/**
	 * Called on whichever thread applies the change, while that thread holds the list lock.
	 */
	protected Vector listDataListeners;
	protected FailureChecker failureChecker;
	protected EntityCellProducer entityCellProducer;

	public synchronized void setEntityCellProducer(
		EntityCellProducer entityCellProducer )
	{
		this.entityCellProducer = entityCellProducer;
	}

	public ListCellRenderer getCellRenderer()
	{
		return entityCellProducer;
	}

	/**
	 * Copying and registering both happen under this list's lock, as does applying every change,
	 * so no change can fall between the copy and the child's first queued update.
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

	/**
	 * Same as createChild, with mode choosing whether the child queues incoming changes on its own
	 * thread.
	 */
	synchronized public EntityList createChild(int mode)
	{
		EntityList child = new EntityList(mode);

		for ( int i = 0; i < entities.size(); ++i )
			child.entities.addElement(entities.elementAt(i));

		ExternalUpdater u = new ExternalUpdater( this, child );
		externalUpdaters.addElement(u);
		child.parent = this;

		return child;
	}

	/**
	 * The EntityListModel child is built with the default mode, so it queues changes on its own
	 * InternalUpdater.
	 */
	synchronized public EntityListModel createListModelChild()
	{
		EntityListModel child = new EntityListModel();

		for ( int i = 0; i < entities.size(); ++i )
			child.entities.addElement(entities.elementAt(i));

		ExternalUpdater u = new ExternalUpdater( this, child );
		externalUpdaters.addElement(u);
		child.parent = this;

		return child;
	}

	/**
	 * After this, externalUpdaters is null, so no method that walks it may run again on this list.
	 * A child list therefore first leaves its parent, which then feeds it no more changes.
	 */
	synchronized public void stop()
	{
		if ( parent != null )
			parent.removeExternalUpdater(this);

		if ( internalUpdater != null )
		{
			internalUpdater.stop();
			internalUpdater = null;
		}

		while ( externalUpdaters.size() > 0 )
		{
			ExternalUpdater u = (ExternalUpdater)
				externalUpdaters.elementAt(0);
			externalUpdaters.removeElementAt(0);
			u.stop();
		}
		externalUpdaters = null;
	}

	// Stops and drops the updater that feeds the listener
	synchronized void removeExternalUpdater( EntityChangeListener listener )
	{
		// The null check covers a parent that was stopped before this child. Matching is by
		// identity and ends at the first match.
		for ( int i = 0; externalUpdaters != null && i < externalUpdaters.size(); ++i )
		{
			ExternalUpdater u = (ExternalUpdater)
				externalUpdaters.elementAt(i);
			if ( u.listener == listener )
			{
				externalUpdaters.removeElementAt(i);
				u.stop();
				return;
			}
		}
	}

	/**
	 * With an internal updater the call only queues the addition and returns; the list changes
	 * later on that thread, in arrival order with removals and state changes. Without one, the
	 * change is applied on the caller's thread.
	 */
	public void entityAdded( Object entity )
	{
		if ( internalUpdater != null )
		{
			internalUpdater.informOfAddition(entity);
		}
		else
		{
			synchronized (this) { addEntity(entity); }
		}
	}

	public void entityRemoved( Object entity )
	{
		if ( internalUpdater != null )
		{
			internalUpdater.informOfRemoval(entity);
		}
		else
		{
			synchronized (this) { removeEntity(entity); }
		}
	}

	/**
	 * A state change leaves entities and rows untouched; it is only passed on to children and
	 * listeners.
	 */
	public void entityStateChanged( Object entity, int state )
	{
		if ( internalUpdater != null )
		{
			internalUpdater.informOfStateChange(entity, state);
		}
		else
		{
			synchronized (this) { updateEntityState(entity, state); }
		}
	}

	/**
	 * Every existing equal copy is removed first, and each removal is reported to the cell
	 * producer, the list listeners and children. The entity then sits once, at the end.
	 */
	protected synchronized void addEntity( Object entity )
	{
		// Vector.indexOf matches with equals, so for ManagerEntity a new object with an existing
		// name replaces the old one. Example: [A, B, C] plus B2 equal to B removes row 1, reports
		// INTERVAL_REMOVED 1..1, then appends to give [A, C, B2] with INTERVAL_ADDED 2..2.
		int index = entities.indexOf(entity);

		while ( index >= 0 )
		{
			entities.removeElementAt(index);

			if ( entityCellProducer != null )
				entityCellProducer.removeEntity(entity);

			ListDataEvent removed = new ListDataEvent(
				this, ListDataEvent.INTERVAL_REMOVED, index, index );

			for ( int i = 0; i < listDataListeners.size(); ++i )
			{
				ListDataListener l = (ListDataListener)
					listDataListeners.elementAt(i);
				l.intervalRemoved(removed);
			}

			// Children get the removal queued before the later addition, and their queues keep
			// that order, so they too end with one copy at the end.
			for ( int i = 0; i < externalUpdaters.size(); ++i )
			{
				ExternalUpdater u = (ExternalUpdater)
					externalUpdaters.elementAt(i);
				u.informOfRemoval(entity);
			}

			index = entities.indexOf(entity);
		}

		// The panel comes first: the list may be drawn before this method ends
		if ( entityCellProducer != null )
			entityCellProducer.addEntity(entity);

		entities.addElement(entity);

		for ( int i = 0; i < externalUpdaters.size(); ++i )
		{
			ExternalUpdater u = (ExternalUpdater)
				externalUpdaters.elementAt(i);
			u.informOfAddition(entity);
		}

		// Children were already informed above, so returning here skips only the list data event.
		if ( listDataListeners.size() <= 0 )
			return;	// no listeners no need for notify

		ListDataEvent e = new ListDataEvent(
			this, ListDataEvent.INTERVAL_ADDED, entities.size()
				- 1, entities.size() - 1 );

		for ( int i = 0; i < listDataListeners.size(); ++i )
		{
			ListDataListener l = (ListDataListener)
				listDataListeners.elementAt(i);
			l.intervalAdded(e);
		}
	}

	protected synchronized void removeEntity( Object entity )
	{
		int index = -1;

		// Every element equal to entity is removed, and index keeps the position of the last
		// removal.
		for ( int i = 0; i < entities.size(); ++i )
			if ( entities.elementAt(i).equals(entity) )
			{
				entities.removeElementAt(i);
				index = i;
			}

		// Nothing matched, so no panel, child or listener is told anything.
		if ( index < 0 )
			return;

		entities.removeElement(entity);

		if ( entityCellProducer != null )
			entityCellProducer.removeEntity(entity);

		for ( int i = 0; i < externalUpdaters.size(); ++i )
		{
			ExternalUpdater u = (ExternalUpdater)
				externalUpdaters.elementAt(i);
			u.informOfRemoval(entity);
		}

		if ( listDataListeners.size() <= 0 )
			return;	// no listeners no need for notify

		// The single event reports the row where the last match was removed.
		ListDataEvent e = new ListDataEvent(
			this, ListDataEvent.INTERVAL_REMOVED, index, index );

		for ( int i = 0; i < listDataListeners.size(); ++i )
		{
			ListDataListener l = (ListDataListener)
				listDataListeners.elementAt(i);
			l.intervalRemoved(e);
		}
	}

	protected synchronized void updateEntityState(
		Object entity, int state )
	{
		for ( int i = 0; i < externalUpdaters.size(); ++i )
		{
			ExternalUpdater u = (ExternalUpdater)
				externalUpdaters.elementAt(i);
			u.informOfStateChange(entity, state);
		}
	}

	/**
	 * Climbs parent links to the root, so only the root's failure checker runs. A root with an
	 * internal updater queues the check behind pending changes; otherwise it runs on the caller's
	 * thread.
	 */
	public void checkForFailure( Object entity )
	{
		if ( parent != null )
			parent.checkForFailure(entity);
		else if ( internalUpdater != null )
			internalUpdater.informOfPossibleFailure(entity);
		else
			checkForPossibleFailure(entity);
	}

	synchronized public void setFailureChecker(
		FailureChecker failureChecker )
	{
		this.failureChecker = failureChecker;
	}

	private synchronized void checkForPossibleFailure(
		Object possibleFailure )
	{
		if ( failureChecker != null )
		{
			failureChecker.checkEntityForFailure(possibleFailure);
		}
	}

	synchronized public int size()
	{
		return entities.size();
	}

	synchronized public Object elementAt( int i )
	{
		return entities.elementAt(i);
	}

	synchronized public Object getEntityAt( int i )
	{
		return entities.elementAt(i);
	}

	/**
	 * Returns the first index whose element equals the argument, or -1; size and elementAt
	 * re-enter the lock this method already holds.
	 */
	synchronized public int indexOf( Object possibleEntity )
	{
		for ( int i = 0; i < size(); ++i )
			if ( elementAt(i).equals(possibleEntity) )
				return i;

		return -1;
	}

	synchronized public boolean contains( Object possibleEntity )
	{
		return indexOf(possibleEntity) != -1;
	}

	/** ListModel methods

		void addListDataListener(ListDataListener l)
		Object getElementAt(int index)
		int getSize()
		void removeListDataListener(ListDataListener l)
	*/

	public Object getElementAt( int index )
	{
		return entities.elementAt(index);
	}

	public int getSize()
	{
		return entities.size();
	}

	synchronized public void addListDataListener( ListDataListener l )
	{
		listDataListeners.addElement(l);
	}

	synchronized public void removeListDataListener( ListDataListener l )
	{
		listDataListeners.removeElement(l);
	}

	/**
	 * The listener hears only changes applied after this call, on its own updater thread; unlike
	 * createChild, current entities are not replayed to it.
	 */
	synchronized public void addEntityChangeListener(
		EntityChangeListener listener )
	{
		ExternalUpdater u = new ExternalUpdater( this, listener );

		externalUpdaters.addElement(u);
	}

	public EntityList()
	{
		this(INTERNAL_UPDATER);
	}

	public EntityList( int mode )
	{
		if ( mode != NO_INTERNAL_UPDATER )
			internalUpdater = new InternalUpdater(this);

		externalUpdaters = new Vector();
		listDataListeners = new Vector();
	}

	/**
	 * Queues changes for its list and applies them one at a time on its own thread through the
	 * list's protected methods.
	 */
	static class InternalUpdater extends Updater
	{
		private final static int ADDITION = 0;
		private final static int REMOVAL = 1;
		private final static int UPDATE = 2;
		private final static int POSSIBLE_FAILURE = 3;

		private final EntityList entityList;

		synchronized void informOfAddition( Object entity )
		{
			addUpdate( ADDITION, entity );
		}

		synchronized void informOfRemoval( Object entity )
		{
			addUpdate( REMOVAL, entity );
		}

		// state changes are encoded as update types starting at 4
		synchronized void informOfStateChange(
			Object entity, int state )
		{
			// Example: state 2 is queued as type 6, and update turns it back into 6 - 4 = 2. Codes
			// 0 to 3 belong to the other kinds, so the encoding holds for states of zero and up.
			addUpdate( state + 4, entity );
		}

		synchronized void informOfPossibleFailure(
			Object entity )
		{
			addUpdate( POSSIBLE_FAILURE, entity );
		}

		/**
		 * Runs on the updater thread without the list lock; the list methods it calls take that
		 * lock themselves.
		 */
		public void update( int updateType, Object updatee )
		{
			switch ( updateType )
			{
				case ADDITION:
					entityList.addEntity(updatee);
					break;
				case REMOVAL:
					entityList.removeEntity(updatee);
					break;
				case POSSIBLE_FAILURE:
					entityList.checkForPossibleFailure(
						updatee);
					break;
				default:
					entityList.updateEntityState(updatee,
						updateType - 4);
					break;
			}
		}

		InternalUpdater( EntityList entityList )
		{
			this.entityList = entityList;
		}
	}

	/**
	 * Passes changes applied to its list on to one listener on its own thread, so the listener's
	 * callbacks run without the parent's lock held.
	 */
	static class ExternalUpdater extends Updater
	{
		private final static int ADDITION = 0;
		private final static int REMOVAL = 1;
		private final static int UPDATE = 2;

		private final EntityList entityList;
		private EntityChangeListener listener;

		synchronized void informOfAddition( Object entity )
		{
			addUpdate( ADDITION, entity );
		}

		synchronized void informOfRemoval( Object entity )
		{
			addUpdate( REMOVAL, entity );
		}

		// state changes are encoded as update types starting at 3
		synchronized void informOfStateChange(
			Object entity, int state )
		{
			// Example: state 0 becomes type 3, and update passes 3 - 3 = 0 back; codes 0 and 1 are
			// addition and removal.
			addUpdate( state + 3, entity );
		}

		public void update( int updateType, Object updatee )
		{
			switch ( updateType )
			{
				case ADDITION:
					listener.entityAdded(updatee);
					break;
				case REMOVAL:
					listener.entityRemoved(updatee);
					break;
				default:
					listener.entityStateChanged(updatee,
						updateType - 3);
					break;
			}
		}

		ExternalUpdater( EntityList entityList,
			EntityChangeListener listener )
		{
			this.entityList = entityList;
			this.listener = listener;
		}
	}
}
