/*
 * Shows a console panel that lists applications, shows the selected one's description and
 * parameter form, and queues it as a job. addApp fills four parallel vectors, and the list's
 * selected index indexes all of them. A selection change or an add refreshes the card and
 * description through showSelectedApp. The Submit button reads the selected panel's values and
 * queues the job on a new thread.
 */
package dogma.djm.cmconsole;

import dogma.djm.ConfigManagerImpl;
import dogma.djm.resource.AppParameterPanel;
import dogma.djm.resource.ApplicationAttrib;
import dogma.djm.resource.ParameterAttrib;
import dogma.djm.util.VectorListModel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The applications of a resource definition store: the selected one's description and
 * parameters, and a Submit button that queues it as a job.
 */
public class AppPanel extends JPanel implements ActionListener, ListSelectionListener {

	private ConfigManagerImpl configManagerImpl;
	/**
	 * Index i here, in paramModels, in paramPanels and in appNames is the same application, so
	 * each added application must go into all four.
	 */
	private Vector apps = new Vector();
	// One parameter model and panel per application, in the order of apps
	private Vector paramModels = new Vector();
	private Vector paramPanels = new Vector();
	private VectorListModel appNames = new VectorListModel();
	private JList appList;
	private JPanel paramCards;
	private JTextArea description;
	private JButton submitButton;

	public void addApp(ApplicationAttrib app) {
		VectorListModel model = new VectorListModel(app.getParameters());
		AppParameterPanel panel = new AppParameterPanel(app.getName());
		panel.setListModel(model);
		apps.addElement(app);
		paramModels.addElement(model);
		paramPanels.addElement(panel);
		paramCards.add(panel, app.getName());
		appNames.addElement(app.getName());
		// The first application finds no selection, so selecting row 0 fires valueChanged, which
		// shows it; later adds keep the selection and refresh it directly.
		if (appList.getSelectedIndex() < 0)
			appList.setSelectedIndex(0);
		else
			showSelectedApp();
	}

	public void valueChanged(ListSelectionEvent e) {
		// Skips the interim events of a drag, so the card switches once.
		if (!e.getValueIsAdjusting())
			showSelectedApp();
	}

	private void showSelectedApp() {
		int i = appList.getSelectedIndex();
		// With nothing selected, the card and description stay as they are.
		if (i < 0)
			return;
		ApplicationAttrib app = (ApplicationAttrib)apps.elementAt(i);
		AppParameterPanel panel = (AppParameterPanel)paramPanels.elementAt(i);
		VectorListModel model = (VectorListModel)paramModels.elementAt(i);
		// A parameter's form may have moved to another application's panel
		if (panel.getComponentCount() != model.getSize())
			panel.setListModel(model);
		((CardLayout)paramCards.getLayout()).show(paramCards, app.getName());
		description.setText(app.description);
		// Puts the caret at the start, so a long description is shown from its top.
		description.setCaretPosition(0);
	}

	/**
	 * Submit: one argument per parameter of the selected application, in its order.
	 */
	public void actionPerformed(ActionEvent e) {
		int i = appList.getSelectedIndex();
		// Only the Submit button's command, with a selected row, queues a job.
		if (!e.getActionCommand().equals("submitJob") || i < 0)
			return;
		final ApplicationAttrib app = (ApplicationAttrib)apps.elementAt(i);
		AppParameterPanel panel = (AppParameterPanel)paramPanels.elementAt(i);
		final String[] args = new String[app.getParameters().size()];
		for (int p = 0; p < args.length; p++) {
			args[p] = panel.getParameterValue(p);
			// A missing value cancels the whole submit: for three parameters with the second
			// empty, the second's name is printed and no job is queued.
			if (args[p] == null) {
				System.out.println("no value for parameter " +
					((ParameterAttrib)app.getParameters().elementAt(p)).getName());
				return;
			}
		}
		// The scheduler may be busy with a pass
		new Thread("submit " + app.getName()) {
			// app and args are final so that the thread can use them.
			public void run() {
				configManagerImpl.getJobScheduler().queueJob(app,
					configManagerImpl.getDefaultUser(), args);
			}
		}.start();
	}

	public AppPanel(ConfigManagerImpl configManagerImpl) {
		this.configManagerImpl = configManagerImpl;
		setLayout(new BorderLayout());

		// The list shows appNames as its rows, so row i matches entry i of the vectors.
		appList = new JList(appNames);
		appList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		appList.addListSelectionListener(this);
		add(new JScrollPane(appList), BorderLayout.WEST);

		paramCards = new JPanel(new CardLayout());
		add(new JScrollPane(paramCards), BorderLayout.CENTER);

		description = new JTextArea(4, 40);
		description.setEditable(false);
		add(new JScrollPane(description), BorderLayout.NORTH);

		submitButton = new JButton("Submit");
		submitButton.setActionCommand("submitJob");
		submitButton.addActionListener(this);
		add(submitButton, BorderLayout.SOUTH);
	}
}
