/*
 * The createChild overrides build ManagerEntityList children, so callers may cast their result to
 * this type; the name lookup scans the list under its lock.
 */
package dogma.djm.entity;

/** ManagerEntityLists are EntityLists which are expected to contain only
	ManagerEntities.  This class also provides functionality to search
	for a ManagerEntity by name.
*/
public class ManagerEntityList extends EntityList
{
	private static final boolean debug = true;

	public synchronized EntityList createChild()
	{
		// Same copy and register steps as EntityList.createChild, but the child is of this class,
		// which the tracker's casts rely on.
		EntityList child = new ManagerEntityList();

		for ( int i = 0; i < entities.size(); ++i )
			child.entities.addElement(entities.elementAt(i));

		ExternalUpdater u = new ExternalUpdater( this, child );
		externalUpdaters.addElement(u);
		child.parent = this;

		return child;
	}

	public synchronized EntityList createChild(int mode)
	{
		EntityList child = new ManagerEntityList(mode);

		for ( int i = 0; i < entities.size(); ++i )
			child.entities.addElement(entities.elementAt(i));

		ExternalUpdater u = new ExternalUpdater( this, child );
		externalUpdaters.addElement(u);
		child.parent = this;

		return child;
	}

	/**
	 * A null key gives null. Otherwise the first entity whose name equals key exactly is returned,
	 * or null if none does. Each element is cast to ManagerEntity, so any other element type
	 * throws ClassCastException.
	 */
	synchronized public ManagerEntity getManagerEntityByName( String key )
	{
		if ( key == null )
			return null;

		ManagerEntity managerEntity;

		for ( int i = 0; i < size(); ++i )
		{
			managerEntity = (ManagerEntity) elementAt(i);

			if ( managerEntity.getName().equals(key) )
				return managerEntity;
		}

		return null;
	}

	public ManagerEntityList() { super(); }
	public ManagerEntityList(int mode) { super(mode); }
}
