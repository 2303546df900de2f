/*
 * A parameter entry panel that lets the user pick a file and reports the choice as an HTTP URL
 * served by the config manager. Pressing the button disables it and opens the chooser dialog. The
 * chooser's ApproveSelection and CancelSelection action events come back into actionPerformed,
 * which re-enables the button and, on approval, stores the file and shows its name.
 * ancestorRemoved also re-enables the button when the chooser leaves its component hierarchy.
 * getValue turns the stored file into a URL and registers an HTTP alias for it as a side effect.
 */
package dogma.djm.resource;

import dogma.djm.ConfigManagerImpl;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class FileEntryForm extends ParamEntryForm
	implements ActionListener, AncestorListener {

	private JLabel description;

	private JFileChooser fileChooser;
	private JButton fileChooserButton;
	private File selectedFile;

	private ConfigManagerImpl configManagerImpl;
	private Dimension vfMax;

	public void actionPerformed(ActionEvent event) {
		if (event.getActionCommand().equals("FileChooserButton")) {
			// Display the file choose when the button is pushed.
			fileChooserButton.setEnabled(false);
			// The filechooser send the approved and cancelled messages.
			fileChooser.showDialog(this, "OK");
		} else if (event.getActionCommand().equals("CancelSelection")) {
			fileChooserButton.setEnabled(true);
		} else if (event.getActionCommand().equals("ApproveSelection")) {
			fileChooserButton.setEnabled(true);
			// The selected file replaces any default set through setValue, and its plain name
			// becomes the button label.
			selectedFile = fileChooser.getSelectedFile();
			fileChooserButton.setText(selectedFile.getName());
		} else {
			// Any other action command is only printed and changes no state.
			System.out.println(event.getActionCommand());
			System.out.println("PANIC in FileEntryForm.actionPerformed()");
		}
	}

	public void setValue(String value) {
		selectedFile = new File(value);
	}

	public String getValue() {
		try {
			String fragment =
				"/DOGMAdata/" + selectedFile.getCanonicalPath();

			String value =  "http://" + configManagerImpl.getCMHostName() +
				":" + ConfigManagerImpl.HTTP_PORT + fragment;

			// Tell the HTTPServer what to serve.
			configManagerImpl.addHttpServerAlias(
				"file", fragment, selectedFile.getCanonicalPath());

			return value;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void ancestorRemoved(AncestorEvent event) {
		fileChooserButton.setEnabled(true);
	}

	public void ancestorAdded(AncestorEvent event) {}
	public void ancestorMoved(AncestorEvent event) {}

	public FileEntryForm(String name, boolean optional, String defaultValue,
		ConfigManagerImpl configManagerImpl) {

		super(name, optional);

		// setValue must run before the button and chooser are built, because both take their
		// initial label and directory from selectedFile.
		setValue(defaultValue);

		this.configManagerImpl = configManagerImpl;

		setBorder(new EtchedBorder());
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		description = new JLabel();

		fileChooserButton = new JButton(selectedFile.getName());
		fileChooserButton.addActionListener(this);
		fileChooserButton.setActionCommand("FileChooserButton");

		fileChooser = new JFileChooser(selectedFile);

		fileChooser.addActionListener(this);
		// The ancestor listener on the chooser is what lets ancestorRemoved re-enable the button
		// when the dialog goes away.
		fileChooser.addAncestorListener(this);

		add(nameLabel);
		add(description);
		add(fileChooserButton);
	}
}
