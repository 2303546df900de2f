/*
 * Wraps each added entity in a new JobPanel and appends it to the producer's panels.
 */
package dogma.djm;

import dogma.djm.entity.EntityCellProducer;

//
// The JobCellProducer
//

public class JobCellProducer extends EntityCellProducer{
	public synchronized void addEntity(Object entity){
		entityPanels.addElement(new JobPanel(entity));
	}
}
