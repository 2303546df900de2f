/*
 * Checks entities for failure on a worker thread started by the constructor and passes failed ones
 * to the subclass. checkForManagerEntityFailure queues an entity and wakes the worker. The worker
 * runs checkManagerEntity on each queued entity while holding this object's lock and collects
 * those that return false. It calls handleBadManagerEntity for them only after releasing the lock,
 * so handling does not block new queueing. stop ends the loop.
 */
package dogma.djm.entity;

import java.util.Vector;

public abstract class ManagerEntityFailureHandler implements Runnable
{
	private Vector entitiesToCheck = new Vector();
	private Vector badEntities = new Vector();
	private boolean running = true;

	public void checkForManagerEntityFailure( Object entity )
	{
		synchronized(this)
		{
			entitiesToCheck.addElement(entity);
			notifyAll();
		}
	}

	synchronized public void stop()
	{
		running = false;
		notifyAll();
	}

	public void run()
	{
		while ( running )
		{
			synchronized (this)
			{
				try
				{
					// Waits only while nothing is queued, so an entity queued meanwhile is not missed.
					while ( running && entitiesToCheck.size() == 0 )
						wait();
				}
				catch ( InterruptedException e )
				{
				}

				Object entity;

				while ( entitiesToCheck.size() > 0 )
				{
					entity = entitiesToCheck.elementAt(0);
					entitiesToCheck.removeElementAt(0);
					checkThisManagerEntity(entity);
				}
			}

			Object entity;

			// badEntities is touched only by the worker thread, so it is read here without the
			// lock.
			while ( badEntities.size() > 0 )
			{
				entity = badEntities.elementAt(0);
				badEntities.removeElementAt(0);
				handleBadManagerEntity(entity);
			}
		}
	}

	protected abstract void handleBadManagerEntity( Object entity );

	protected abstract boolean checkManagerEntity( Object entity );

	private void checkThisManagerEntity( Object entity )
	{
		if ( checkManagerEntity(entity) == false )
		{
			badEntities.addElement(entity);
		}
	}

	public ManagerEntityFailureHandler()
	{
		new Thread(this).start();
	}
}
