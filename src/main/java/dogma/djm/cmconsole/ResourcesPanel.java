/*
 * Builds and shows its own "Resources" window from the constructor, with Applications and Clusters
 * tabs taken from the given ResourceDefStore. The cluster tab is registered for changes in the
 * active node list. Closing the window only hides it, and the frame is stored in the store so that
 * ResourceDefStorePanel's Display can show it again.
 */
package dogma.djm.cmconsole;

import dogma.djm.ConfigManagerImpl;
import dogma.djm.entity.EntityList;
import dogma.djm.resource.ResourceDefStore;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * Displays the resources known to this ConfigManager using a ResourceDefStore.
 */
public class ResourcesPanel extends JPanel {

	// UI components
	private ConfigManagerImpl 	configManagerImpl;
	private JTabbedPane	jTabbedPane;
	private ClustersPanel	clustersPanel;
	private AppPanel		appPanel;
	private ResourceDefStore	rdStore;
	private JFrame		myFrame;
	private EntityList	activeNodes;

    private void createFrame(){

		myFrame = new JFrame("Resources");

		// Hiding instead of disposing keeps the frame and its panels alive for reuse.
		WindowAdapter closeListener = new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				myFrame.hide();
			}
		};

		myFrame.addWindowListener(closeListener);

		myFrame.getContentPane().add(this);

		// DO_NOTHING_ON_CLOSE leaves the close handling entirely to the listener above.
		myFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		jTabbedPane = new JTabbedPane();

		// layout ourself
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(jTabbedPane);

		appPanel = rdStore.getAppPanel();
		jTabbedPane.add("Applications", appPanel);

		clustersPanel =  new ClustersPanel(rdStore.getClusterAttribs(),
					configManagerImpl.getCommandRunner(),
					rdStore, configManagerImpl);

		jTabbedPane.add("Clusters", clustersPanel);

		// Node additions, removals and state changes reach the cluster panel from here on.
		activeNodes.addEntityChangeListener(clustersPanel);

		// pack lays out the children, then setSize replaces the packed size with a fixed 600 by
		// 400.
		myFrame.pack();
		myFrame.setSize(600,400);
		myFrame.show();

		rdStore.setFrame(myFrame);
	}

	public ResourcesPanel(ConfigManagerImpl configManagerImpl,
                      ResourceDefStore rdStore,
                      EntityList activeNodes) {

		// All three fields must be set before createFrame, which reads each of them.
		this.configManagerImpl = configManagerImpl;
		this.rdStore = rdStore;
		this.activeNodes = activeNodes;
		createFrame();
	}
}
