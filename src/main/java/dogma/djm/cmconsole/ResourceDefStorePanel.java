/*
 * Lists the resource definition stores from a caller-supplied ListModel and loads further stores
 * into the ConfigManagerImpl in three ways: from a chosen file, from a typed URL, or from a
 * selected link. The link list starts empty and is filled through addResourceLinks. The panel
 * listens to its buttons, the text field and the file chooser itself. The "Load From File" button
 * stays disabled from the moment the chooser opens until an approve, a cancel or the chooser's
 * removal from its parent re-enables it. "Display" shows the frame already stored in the selected
 * ResourceDefStore.
 */
package dogma.djm.cmconsole;

import dogma.djm.ConfigManagerImpl;
import dogma.djm.resource.ResourceDefStore;
import dogma.djm.resource.ResourceLink;
import dogma.djm.util.VectorListModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class ResourceDefStorePanel
extends JPanel
implements ActionListener, AncestorListener {

	private JLabel rdStoreListLabel;
	private JList  rdStoreList;

	private ListModel listModel;
	private GridBagLayout gridBag;
	private GridBagConstraints constraints;

	private ConfigManagerImpl configManagerImpl;
	private JButton displayButton;
	private JFileChooser fileChooser;
	private JButton fileChooserButton;
	private File selectedFile;

	private JLabel loadFromURLLabel;
	private JTextField loadFromURLField;

	private JList                 resourceLinksList;
	private VectorListModel       resourceLinks;
	private JButton               loadLinkButton;

	/**
	 * Appends each element in order, and duplicates are kept. LoadFromLink later casts entries to
	 * ResourceLink, so callers must pass ResourceLink objects.
	 */
	public void addResourceLinks(Vector newLinks){
		Enumeration links = newLinks.elements();
		while(links.hasMoreElements()) {
			resourceLinks.addElement(links.nextElement());
		}
	}


    public void actionPerformed(ActionEvent ae){
		if (ae.getActionCommand().equals("FileChooserButton")) {
			// Disabled so the chooser cannot be opened twice; the ApproveSelection,
			// CancelSelection and ancestorRemoved branches turn it back on.
			fileChooserButton.setEnabled(false);
			// The chooser reports approve and cancel as action events with the commands
			// "ApproveSelection" and "CancelSelection". They come back into this method because
			// the panel is registered on the chooser.
			fileChooser.showDialog(this,"OK");
		} else if (ae.getActionCommand().equals("CancelSelection")) {
			fileChooserButton.setEnabled(true);
		} else if (ae.getActionCommand().equals("ApproveSelection")) {
			fileChooserButton.setEnabled(true);
			selectedFile = fileChooser.getSelectedFile();
			System.out.println("Reading: "+selectedFile.getName());
            try {
            	// Any failure, such as a missing file or a parse error in readResourceStoreDef, is
            	// only printed.
            	FileInputStream fis = new FileInputStream(selectedFile);
				configManagerImpl.readResourceStoreDef(fis);
			} catch (Exception e){
				e.printStackTrace();
			}
		} else if (ae.getActionCommand().equals("LoadFromURL")) {
			readRDStoreFromURL(loadFromURLField.getText());
		} else if (ae.getActionCommand().equals("LoadFromLink")) {
			// With single selection the min index is the selected row, or -1 when no row is
			// selected, and then nothing is loaded.
			int linkSelection = resourceLinksList.getMinSelectionIndex();
			if (linkSelection >= 0) {
				readRDStoreFromURL(((ResourceLink)resourceLinks.elementAt(
								linkSelection)).getURL());
			}
		}else if (ae.getActionCommand().equals("Display")) {

			int minSelection = rdStoreList.getMinSelectionIndex();
			if (minSelection >= 0) {
				// Entries are cast to ResourceDefStore, and their frame must already be set, as
				// ResourcesPanel does through setFrame.
				ResourceDefStore rds = (ResourceDefStore)
					listModel.getElementAt(minSelection);
				rds.getFrame().show();
			}
		} else {
			System.out.println(ae.getActionCommand());
			System.out.println("PANIC in FileEntryForm.actionPerformed()");
		}
	}

	/**
	 * Re-enables the button when the chooser leaves the component hierarchy, which covers the
	 * dialog closing without an approve or cancel event.
	 */
	public void ancestorRemoved(AncestorEvent ae){
		fileChooserButton.setEnabled(true);
	}
	public void ancestorAdded(AncestorEvent ae){;}
	public void ancestorMoved(AncestorEvent ae){;}

    /**
     * Opens the URL through a URLConnection and passes the stream to readResourceStoreDef. The
     * text field is cleared only on success. A malformed URL or an I/O or parse error is printed
     * and leaves the typed text in place.
     */
    private void readRDStoreFromURL(String urlString){
		URL url;
		InputStream is;
		try {
			url = new URL(urlString);
			URLConnection connection = url.openConnection();
			is = connection.getInputStream();
			configManagerImpl.readResourceStoreDef(is);
			loadFromURLField.setText("");
		}catch (Exception e){
			System.out.println("Exception trying to read from URL: "+urlString);
			e.printStackTrace();
		}
	}

	public ResourceDefStorePanel(ListModel listModel,
                     ConfigManagerImpl configManagerImpl) {

		// Kept so Display can read the selected store; the list shows whatever this model holds.
		this.listModel = listModel;

		gridBag = new GridBagLayout();
		setLayout(gridBag);
		constraints = new GridBagConstraints();

		this.configManagerImpl = configManagerImpl;

		resourceLinks = new VectorListModel();

		rdStoreListLabel = new JLabel("Resource Definition Stores");
		Util.setConstraints(constraints,0,0,5,1,1.0,0.0,
						GridBagConstraints.NONE);
		gridBag.setConstraints(rdStoreListLabel, constraints);
		add(rdStoreListLabel);

		// Make a JList with our data in it.
		rdStoreList = new JList(listModel);
		// Single selection lets the Display and LoadFromLink handlers treat the min selection
		// index as the only choice.
		rdStoreList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		Util.setConstraints(constraints,0,1,5,7,1.0,0.0,
						GridBagConstraints.VERTICAL);
		gridBag.setConstraints(rdStoreList, constraints);
		add(rdStoreList);

		displayButton = new JButton("Display");
		displayButton.addActionListener(this);
		displayButton.setActionCommand("Display");
		Util.setConstraints(constraints,0,8,5,1,1.0,0.0,
						GridBagConstraints.NONE);
		gridBag.setConstraints(displayButton, constraints);
		add(displayButton);

		resourceLinksList = new JList(resourceLinks);
		resourceLinksList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		Util.setConstraints(constraints,6,0,5,5,1.0,0.0,
						GridBagConstraints.VERTICAL);
		gridBag.setConstraints(resourceLinksList, constraints);
		add(resourceLinksList);

		loadLinkButton = new JButton("Load From Link");
		loadLinkButton.addActionListener(this);
		loadLinkButton.setActionCommand("LoadFromLink");
		Util.setConstraints(constraints,6,5,5,1,1.0,0.0,
						GridBagConstraints.VERTICAL);
		gridBag.setConstraints(loadLinkButton, constraints);
		add(loadLinkButton);

		// selectedFile is still null here, so the chooser opens in the user's default directory.
		fileChooser = new JFileChooser(selectedFile);
		fileChooser.addActionListener(this);
		// Needed for ancestorRemoved, which restores the file button.
		fileChooser.addAncestorListener(this);
		fileChooserButton = new JButton("Load From File");
		fileChooserButton.addActionListener(this);
		fileChooserButton.setActionCommand("FileChooserButton");
		Util.setConstraints(constraints,6,6,5,1,1.0,0.0,
						GridBagConstraints.VERTICAL);
		gridBag.setConstraints(fileChooserButton, constraints);
		add(fileChooserButton);

		loadFromURLLabel = new JLabel("Load From URL");
		Util.setConstraints(constraints,6,7,5,1,1.0,0.0,
						GridBagConstraints.NONE);
		gridBag.setConstraints(loadFromURLLabel, constraints);
		add(loadFromURLLabel);

		loadFromURLField = new JTextField("");
		// Pressing Enter in the field fires "LoadFromURL".
		loadFromURLField.addActionListener(this);
		loadFromURLField.setActionCommand("LoadFromURL");
		Util.setConstraints(constraints,6,8,5,1,1.0,0.0,
						GridBagConstraints.HORIZONTAL);
		gridBag.setConstraints(loadFromURLField, constraints);
		add(loadFromURLField);

	}
}
