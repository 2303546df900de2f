/*
 * Priority value PrioritizedEntityList uses to order its entities.
 */
package dogma.djm.entity;

public interface PrioritizedObject
{
	public int getPriority();
	public void setPriority( int priority );
}
