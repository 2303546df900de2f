/*
 * Runs a worker thread, started by the constructor, that applies queued type and object pairs in
 * the order they were added. Under this object's lock, run moves everything pending to the active
 * queues. It then calls the subclass's update for each outside the lock, so new updates can be
 * queued meanwhile. stop ends the loop after the current pass.
 */
package dogma.djm.entity;

import java.util.Vector;

public abstract class Updater implements Runnable
{
	private Vector pendingUpdateTypes = new Vector();
	private Vector pendingUpdates = new Vector();
	private Vector activeUpdateTypes = new Vector();
	private Vector activeUpdates = new Vector();
	private boolean running = true;

	/**
	 * Callers must hold this object's monitor, as notifyAll requires it; the subclasses' inform
	 * methods are synchronized for this. Each type and its object sit at the same position in the
	 * two vectors.
	 */
	public void addUpdate( int type, Object update )
	{
		pendingUpdateTypes.addElement(new Integer(type));
		pendingUpdates.addElement(update);
		notifyAll();
	}

	public void stop()
	{
		synchronized (this)
		{
			running = false;
			notifyAll();
		}
	}

	public void run()
	{
		while (running)
		{
			synchronized (this)
			{
				try
				{
					while ( running && pendingUpdates.size() == 0 )
						wait();
				}
				catch ( InterruptedException ie )
				{
				}

				while ( pendingUpdates.size() > 0 )
				{
					activeUpdates.addElement(pendingUpdates.elementAt(0));
					activeUpdateTypes.addElement(pendingUpdateTypes.elementAt(0));
					pendingUpdates.removeElementAt(0);
					pendingUpdateTypes.removeElementAt(0);
				}
			}

			try
			{
				while ( activeUpdates.size() > 0 )
				{
					int updateType = ((Integer)
						activeUpdateTypes.elementAt(0)).intValue();
					Object updatee = activeUpdates.elementAt(0);
					activeUpdates.removeElementAt(0);
					activeUpdateTypes.removeElementAt(0);
					update(updateType, updatee);
				}
			}
			catch ( Exception e )
			{
				// The exception is printed and the loop goes on; entries not yet handled stay in
				// the active queue.
				e.printStackTrace();
			}
		}
	}

	public abstract void update( int updateType, Object updatee );

	public Updater()
	{
		new Thread(this).start();
	}
}
