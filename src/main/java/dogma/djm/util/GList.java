/*
 * Plain JList subclass that adds no members of its own.
 */
package dogma.djm.util;

import javax.swing.JList;

public class GList extends JList {

}
