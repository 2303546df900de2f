/*
 * Callback a root entity list hands possibly failed entities to.
 */
package dogma.djm.entity;

public interface FailureChecker
{
	public void checkEntityForFailure( Object possibleFailure );
}
