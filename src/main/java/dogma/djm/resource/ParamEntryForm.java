/*
 * Abstract base for the parameter entry panels. It holds the name label, the optional flag and a
 * list of change listeners, and sets each panel's preferred and minimum size to 500 by 60.
 * setValue and getValue are left to subclasses, and ready combines the optional flag with
 * getValue.
 */
package dogma.djm.resource;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class ParamEntryForm extends JPanel {
	/**
	 * One static Dimension object is shared as the size of every form.
	 */
	static Dimension size = new Dimension(500, 60);

	protected JLabel nameLabel;
	protected boolean optional;
	protected Vector paramChangeListeners;

	public void addParamChangeListener(ParamChangeListener paramChangeListener) {
		paramChangeListeners.addElement(paramChangeListener);
	}

	public void removeParamChangeListener(
		ParamChangeListener paramChangeListener) {

		paramChangeListeners.removeElement(paramChangeListener);
	}

	/**
	 * Overrides Component.getName to return the label text passed to the constructor.
	 */
	public String getName() {
		return nameLabel.getText();
	}

	public boolean ready() {
		// An optional form is always ready. One that is not optional is ready only when getValue
		// is non-null.
		return optional || getValue() != null;
	}

	public abstract void setValue(String value);
	public abstract String getValue();

	public ParamEntryForm(String name, boolean optional) {
		nameLabel = new JLabel(name);
		this.optional = optional;
		paramChangeListeners = new Vector();
		
		setPreferredSize(size);
		setMinimumSize(size);
	}
}
