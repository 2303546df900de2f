/*
 * Callbacks through which lists and listeners receive entity additions, removals and state
 * changes.
 */
package dogma.djm.entity;

public interface EntityChangeListener
{
	public void entityAdded( Object entity );
	public void entityRemoved( Object entity );
	public void entityStateChanged( Object entity, int state );
}
