/*
 * Entry form whose free-text field holds the parameter value, with the parent's name label above
 * an empty description label.
 */
package dogma.djm.resource;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class DefaultEntryForm extends ParamEntryForm{

	
	private JLabel description;
	private JTextField valueField;
	
	public void setValue(String value) {
		valueField.setText(value);
	}
	
	public String getValue() {
		return valueField.getText();
	}
	
	/**
	 * setValue and getValue work only on the text field; the description label is never filled
	 * here.
	 */
	public DefaultEntryForm(String name, boolean optional) {
		super(name, optional);

		setBorder(new EtchedBorder());
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		description = new JLabel();
		valueField = new JTextField();
		add(nameLabel);
		add(description);
		add(valueField);
	}

}
