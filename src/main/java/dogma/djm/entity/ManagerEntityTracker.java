/*
 * Owns the root ManagerEntityList and serves as its failure checker. A thread started by the
 * constructor wakes every failureCheckInterval milliseconds and scans the list under its lock. It
 * passes each entity not updated within maxUpdateInterval to failureHandler, which must be set
 * before the first check arrives. Other code gets child lists that follow the root, and can
 * unregister entities by name.
 */
package dogma.djm.entity;

public class ManagerEntityTracker implements Runnable, FailureChecker
{
	private static final boolean verbose = false;
	protected ManagerEntityList entityList;
	protected ManagerEntityFailureHandler failureHandler;
	protected boolean running;
	protected int failureCheckInterval = 20000;
	protected int maxUpdateInterval = 30000;	// how long to wait between updates

	public ManagerEntityList createEntityListChild()
	{
		return (ManagerEntityList) entityList.createChild();
	}

	public ManagerEntityList createEntityListChild( int mode )
	{
		return (ManagerEntityList) entityList.createChild(mode);
	}

	public EntityListModel createEntityListModelChild()
	{
		return entityList.createListModelChild();
	}

	public void checkEntityForFailure( Object possibleBadEntity )
	{
		failureHandler.checkForManagerEntityFailure(possibleBadEntity);
	}

	public ManagerEntity getManagerEntityByName( String name )
	{
		return entityList.getManagerEntityByName(name);
	}

	public void unregisterManagerEntity( String name )
	{
		// Lookup and queueing the removal happen under one list lock. The root has an internal
		// updater, so the entity leaves the list later, on that thread.
		synchronized (entityList)
		{
			ManagerEntity entity = getManagerEntityByName( name );

			if ( entity != null )
				entityList.entityRemoved(entity);
		}
	}

	public void run()
	{
		while (running)
		{
			try
			{
				Thread.sleep(failureCheckInterval);
			}
			catch ( InterruptedException ie ) {}

			synchronized (entityList)
			{
				ManagerEntity me;
				// Example: at 100000 ms the cutoff is 70000, so an entity last updated at 65000 is
				// checked and one at 80000 is not.
				long timeCutoff = System.currentTimeMillis()
					- maxUpdateInterval;

				for ( int i = 0; i < entityList.size(); ++i )
				{
					me = (ManagerEntity) entityList.elementAt(i);

					if ( me.getLastUpdateTime() < timeCutoff )
					{
						System.out.println(
							"Checking entity: "
							+ me.getName());

						checkEntityForFailure(me);
					}
				}
			}
		}
	}

	public ManagerEntityTracker()
	{
		entityList = new ManagerEntityList();
		entityList.setFailureChecker(this);
		running = true;
		new Thread(this).start();
	}
}
