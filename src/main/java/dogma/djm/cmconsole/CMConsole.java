package dogma.djm.cmconsole;

import dogma.djm.ConfigManagerImpl;
import dogma.djm.entity.ManagerEntityList;
import dogma.djm.resource.ResourceDefStore;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * The Configuration Manager's console: its nodes, jobs, resource definitions and system.
 * Closing it shuts the Configuration Manager down.
 */
public class CMConsole extends JFrame {

	private ConfigManagerImpl configManagerImpl;
	private ManagerEntityList activeNodes;
	private ResourceDefStorePanel resourceDefStorePanel;

	/**
	 * Opens the frame of a newly read store and offers the store's links.
	 */
	public void addResourceDefStore(ResourceDefStore store) {
		new ResourcesPanel(configManagerImpl, store, activeNodes);
		resourceDefStorePanel.addResourceLinks(store.getResourceLinks());
	}

	public CMConsole(final ConfigManagerImpl configManagerImpl) {
		super("Configuration Manager");
		this.configManagerImpl = configManagerImpl;

		// The nodes list must be empty here: only nodes added later get a cell panel
		activeNodes = configManagerImpl.getNodeTracker().createEntityListChild();
		NodesPanel nodesPanel = new NodesPanel(activeNodes);
		configManagerImpl.addCMUpdateListener(nodesPanel);
		resourceDefStorePanel = new ResourceDefStorePanel(
			configManagerImpl.getResourceDefStores(), configManagerImpl);

		JTabbedPane tabs = new JTabbedPane();
		tabs.add("Nodes", nodesPanel);
		tabs.add("Jobs", new JobsPanel(configManagerImpl));
		tabs.add("Resources", resourceDefStorePanel);
		tabs.add("System", new SystemPanel(this));
		getContentPane().add(tabs);

		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				configManagerImpl.requestShutdown();
			}
		});
		pack();
		setSize(800, 450);
		setVisible(true);
	}
}
