/*
 * Wraps each added entity in a NodePanel appended to entityPanels.
 */
package dogma.djm.cmconsole;

import dogma.djm.entity.EntityCellProducer;

public class NodeCellProducer extends EntityCellProducer {

	public void addEntity (Object entity) {
		entityPanels.addElement(new NodePanel(entity));
	}
}
