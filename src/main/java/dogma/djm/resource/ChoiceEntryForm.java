/*
 * Entry form offering a fixed list of choices in a combo box, where the chosen text is the
 * parameter value. The name label from the parent form sits above an empty description label and
 * the box.
 */
package dogma.djm.resource;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

public class ChoiceEntryForm extends ParamEntryForm{

	
	private Vector choices;
	private JLabel description;
	private JComboBox choiceBox;
	private Dimension vfMax;
	
	public void setValue(String value) {
		// The last matching choice wins; a value not in the list leaves the selection as it was,
		// and a null value throws.
		for(int i = 0; i < choices.size(); i++) {
			if(value.equals((String)choices.elementAt(i))) {
				choiceBox.setSelectedIndex(i);
			}
		}
		
	}
	
	public String getValue() {
		return (String)choiceBox.getSelectedItem();
	}
	
	public ChoiceEntryForm(String name, boolean optional, Vector choices) {
		super(name, optional);
		this.choices = choices;
		setBorder(new EtchedBorder());
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		description = new JLabel();
		// Box items follow the order of choices, so index i in setValue selects element i of
		// choices.
		choiceBox = new JComboBox(choices);
		vfMax = new Dimension(260, 22);
		choiceBox.setMaximumSize(vfMax);
		choiceBox.setMinimumSize(new Dimension(500, 20));
		add(nameLabel);
		add(description);
		add(choiceBox);
	}

}
