/*
 * A named container for every resource definition read from one def. Parameter attributes,
 * application attributes and requirements, node lists, contracts and native apps are kept in
 * Hashtables keyed by name. Cluster and family attributes, web pages and resource links are kept
 * as ordered lists. The add methods for parameter, application and family attributes and for
 * requirements set the entry's store back-reference. resolve is meant to run after all entries are
 * added, and it builds the application panel.
 */
package dogma.djm.resource;

import dogma.djm.ConfigManagerImpl;
import dogma.djm.cmconsole.AppPanel;
import dogma.djm.util.VectorListModel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

public class ResourceDefStore {
	private String name;				// User supplied name.
	/**
	 * Maps from definition name to parameter, application attribute, requirement or node list.
	 * These fields are package-visible, unlike the other collections.
	 */
	Hashtable parameterAttribs;
	Hashtable applicationAttribs;
	Hashtable applicationReqs;
	Hashtable nodeLists;
	private Hashtable nativeApps;
	private Hashtable nodeContracts;
	private VectorListModel clusterAttribs;
	private Vector familyAttribs;
	private Vector webPages;
	private Vector resourceLinks;
	/**
	 * Returned for the name "default" instead of any requirement stored under that name.
	 */
	ApplicationReq defaultAppReq;	

	private CommandRunner commandRunner;
	private JFrame frame;
	private AppPanel appPanel;
	private ConfigManagerImpl configManagerImpl;

	void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	void addApplicationAttrib(ApplicationAttrib attrib) {
		attrib.store = this;
		// Hashtable.put replaces an earlier entry with the same name, and a null name throws
		// NullPointerException.
		applicationAttribs.put(attrib.name, attrib);
	}

	void addParameterAttrib(ParameterAttrib attrib) {
		attrib.store = this;
		parameterAttribs.put(attrib.name, attrib);
	}

	void addApplicationReq(ApplicationReq req) {
		req.store = this;
		applicationReqs.put(req.name, req);
	}

	void addNodeList(NodeList list) {
		nodeLists.put(list.name, list);
	}

	ParameterAttrib getParameterAttribByName(String name) {
		return (ParameterAttrib)parameterAttribs.get(name);
	}

	ApplicationReq getApplicationReqByName(String name) {
		// "default" always yields the built-in defaultAppReq, even if a requirement named
		// "default" was added. Other unknown names yield null.
		if (name.equals("default")) {
			return defaultAppReq;
		} else {
			return (ApplicationReq)applicationReqs.get(name);
		}		
	}

	NodeList getNodeListByName(String name) {
		return (NodeList)nodeLists.get(name);
	}

	void addNodeContract(NodeContract nodeContract) {
		nodeContracts.put(nodeContract.getName(), nodeContract);
	}

	NodeContract getNodeContractByName(String name) {
		return (NodeContract)nodeContracts.get(name);
	}

	void addWebPage(WebPage webPage) {
		webPages.addElement(webPage);
	}

	void addResourceLink(ResourceLink link) {
		resourceLinks.addElement(link);
	}

	public Vector getResourceLinks() {
		return resourceLinks;
	}

	void addNativeApp(NativeApp nativeApp) {
		nativeApps.put(nativeApp.getName(), nativeApp);
	}

	NativeApp getNativeAppByName(String name) {
		return (NativeApp)nativeApps.get(name);
	}

	/**
	 * Resolves every requirement, then every application attribute, then every family attribute,
	 * in that order. The first ResolutionException stops the remaining steps.
	 */
	void resolve() throws ResolutionException {
		Enumeration e = applicationReqs.elements();
		while (e.hasMoreElements()) {
			((ApplicationReq)e.nextElement()).resolve();
		}

		// Set only when at least one application attribute exists. Otherwise no panel is created
		// and getAppPanel keeps returning null.
		boolean resolvedApp = false;
		e = applicationAttribs.elements();
		while (e.hasMoreElements()) {
			resolvedApp = true;
			((ApplicationAttrib)e.nextElement()).resolve();
		}

		e = familyAttribs.elements();
		while (e.hasMoreElements()) {
			((FamilyAttrib)e.nextElement()).resolve();
		}

		if (resolvedApp) {
			createAppPanel();
		}
	}

	/**
	 * The values come from a Hashtable, so their order is not the order in which they were added.
	 */
	public Enumeration getApps() {
		return applicationAttribs.elements();
	}

	/**
	 * Each call builds a new AppPanel that replaces the previous one.
	 */
	private void createAppPanel() {
		appPanel = new AppPanel(configManagerImpl);
		Enumeration e = getApps();
		while (e.hasMoreElements()) {
			appPanel.addApp((ApplicationAttrib)e.nextElement());
		}
	}

	public AppPanel getAppPanel() {
		return appPanel;
	}

	void addClusterAttrib(ClusterAttrib clusterAttrib) {
		clusterAttribs.addElement(clusterAttrib);
	}

	public VectorListModel getClusterAttribs() {
		return clusterAttribs;
	}

	void addFamilyAttrib(FamilyAttrib familyAttrib) {
		familyAttrib.store = this;
		familyAttribs.addElement(familyAttrib);
	}

	public Vector getFamilyAttribs() {
		return familyAttribs;
	}

	public Vector getWebPages() {
		return webPages;
	}

	public String toString() {
		return name;
	}

	/**
	 * Returns the first family, in insertion order, whose isMember accepts the node name, or null
	 * if none does.
	 */
	public FamilyAttrib getNodeFamilyAttrib(String name) {
		for (int i=0; i<familyAttribs.size(); i++) {
			FamilyAttrib familyAttrib = (FamilyAttrib)familyAttribs.elementAt(i);
			if (familyAttrib.isMember(name)) {
				return familyAttrib;
			}
		}
		return null;
	}

	/**
	 * Same search as getNodeFamilyAttrib, but over the cluster attributes list model.
	 */
	public ClusterAttrib getNodeClusterAttrib(String name) {
		for (int i=0; i<clusterAttribs.size(); i++) {
			ClusterAttrib clusterAttrib = (ClusterAttrib)clusterAttribs.elementAt(i);
			if (clusterAttrib.isMember(name)) {
				return clusterAttrib;
			}
		}
		return null;
	}

	public void setFrame(JFrame frame) {
		this.frame = frame;
	}

	public JFrame getFrame() {
		return frame;
	}

	/**
	 * configManagerImpl must be non-null, because its command runner is fetched here. Every
	 * collection is created empty so the add methods can be called right away.
	 */
	ResourceDefStore(ConfigManagerImpl configManagerImpl) {
		this.configManagerImpl = configManagerImpl;
		commandRunner = configManagerImpl.getCommandRunner();
		parameterAttribs = new Hashtable();
		applicationAttribs = new Hashtable();
		applicationReqs = new Hashtable();
		nodeLists = new Hashtable();
		nodeContracts = new Hashtable();
		defaultAppReq = new ApplicationReq(1,1);
		clusterAttribs = new VectorListModel();
		familyAttribs = new Vector();
		webPages = new Vector();
		resourceLinks = new Vector();
		nativeApps = new Hashtable();
	}
}
