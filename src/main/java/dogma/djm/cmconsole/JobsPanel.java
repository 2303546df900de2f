/*
 * Shows the job scheduler's four request models as four lists, pending and active for both static
 * and dynamic jobs. The shared JobControlPanel sits above them. Each list uses the cell renderer
 * its own model supplies. Selecting a job in any list sends it to the control panel and clears the
 * other three lists, so across all four at most one job is selected at a time.
 */
package dogma.djm.cmconsole;

import dogma.djm.ConfigManagerImpl;
import dogma.djm.JobRequest;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JobsPanel extends JPanel implements
		ListSelectionListener {
	private ConfigManagerImpl configManagerImpl;
	private JLabel	 pendingStaticJobsLabel;
	private JList  pendingStaticJobs;
	private JLabel	 activeStaticJobsLabel;
	private JList  activeStaticJobs;
	private JLabel	 pendingDynamicJobsLabel;
	private JList  pendingDynamicJobs;
	private JLabel	 activeDynamicJobsLabel;
	private JList  activeDynamicJobs;

	private Dimension jobListDimension, jobCPDimension;
	private GridBagLayout	   gridBag;
	private GridBagConstraints constraints;
	private JobControlPanel jobControlPanel;

	public void actionPerformed (ActionEvent evt) {}

	public void valueChanged (ListSelectionEvent evt) {
		// Events fired while a selection is still being dragged are skipped; only the settled
		// selection is acted on.
		if (!evt.getValueIsAdjusting()) {
			JList sourceList = (JList) evt.getSource();
			// The lowest selected index is used, and -1 means the list's selection is now empty.
			int selectIndex = sourceList.getMinSelectionIndex();

			if (selectIndex >= 0) {
				// Every element of these scheduler models must be a JobRequest for this cast to
				// hold.
				JobRequest  job = (JobRequest) sourceList.getModel().
								  getElementAt(selectIndex);
				jobControlPanel.setJob(job);

				if (sourceList != pendingStaticJobs) {
					// Clearing another list fires its own selection event, but that list is then
					// empty, so its call stops at the index check and the control panel keeps the
					// job just chosen.
					pendingStaticJobs.clearSelection();
				}

				if (sourceList != activeStaticJobs) {
					activeStaticJobs.clearSelection();
				}

				if (sourceList != pendingDynamicJobs) {
					pendingDynamicJobs.clearSelection();
				}

				if (sourceList != activeDynamicJobs) {
					activeDynamicJobs.clearSelection();
				}
			}
		}
	}

	private void unselectAll () {
	}

	public JobsPanel (ConfigManagerImpl mgr) {
		configManagerImpl = mgr;

		// Each list's model and cell renderer both come from the same scheduler model object,
		// fetched once for each.
		pendingStaticJobs = new JList<>(
			configManagerImpl.getJobScheduler().
			getPendingStaticJobReqs());
		pendingStaticJobs.setCellRenderer(
			configManagerImpl.getJobScheduler().
			getPendingStaticJobReqs().getCellRenderer());
		pendingStaticJobs.addListSelectionListener(this);

		activeStaticJobs = new JList<>(
			configManagerImpl.getJobScheduler().
			getActiveStaticJobReqs());
		activeStaticJobs.setCellRenderer(
			configManagerImpl.getJobScheduler().
			getActiveStaticJobReqs().getCellRenderer());
		activeStaticJobs.addListSelectionListener(this);

		pendingDynamicJobs = new JList<>(
			configManagerImpl.getJobScheduler().
			getPendingDynamicJobReqs());
		pendingDynamicJobs.setCellRenderer(
			configManagerImpl.getJobScheduler().
			getPendingDynamicJobReqs().getCellRenderer());
		pendingDynamicJobs.addListSelectionListener(this);

		activeDynamicJobs = new JList<>(
			configManagerImpl.getJobScheduler().
			getActiveDynamicJobReqs());
		activeDynamicJobs.setCellRenderer(
			configManagerImpl.getJobScheduler().
			getActiveDynamicJobReqs().getCellRenderer());
		activeDynamicJobs.addListSelectionListener(this);

		gridBag     = new GridBagLayout();
		setLayout(gridBag);
		constraints = new GridBagConstraints();

		// The control panel gets a fixed 600 by 70 size and is placed above the four job lists.
		jobCPDimension = new Dimension(600, 70);
		jobControlPanel = new JobControlPanel(configManagerImpl.getJobScheduler());

		Util.setConstraints(constraints, 0, 0, 32, 4, 0.0, 0.0,
			GridBagConstraints.NONE);
		gridBag.setConstraints(jobControlPanel, constraints);
		Util.setSize(jobControlPanel, jobCPDimension);
		add(jobControlPanel);

		// All four lists share this 130 by 240 size.
		jobListDimension = new Dimension(130, 240);
		pendingStaticJobsLabel = new JLabel("Pending Static Jobs");
		// Each label and list pair repeats this pattern, with the first argument stepping 0, 8,
		// 16, 24. Lists use VERTICAL fill and labels NONE.
		Util.setConstraints(constraints, 0, 4, 8, 1, 0.1, 0.0,
			GridBagConstraints.NONE);
		gridBag.setConstraints(pendingStaticJobsLabel, constraints);
		add(pendingStaticJobsLabel);

		Util.setConstraints(constraints, 0, 5, 8, 20, 0.1, 0.0,
			GridBagConstraints.VERTICAL);
		gridBag.setConstraints(pendingStaticJobs, constraints);
		Util.setSize(pendingStaticJobs, jobListDimension);
		add(pendingStaticJobs);

		activeStaticJobsLabel = new JLabel("Active Static Jobs");
		Util.setConstraints(constraints, 8, 4, 8, 1, 0.1, 0.0,
			GridBagConstraints.NONE);
		gridBag.setConstraints(activeStaticJobsLabel, constraints);
		add(activeStaticJobsLabel);

		Util.setConstraints(constraints, 8, 5, 8, 20, 0.1, 0.0,
			GridBagConstraints.VERTICAL);
		gridBag.setConstraints(activeStaticJobs, constraints);
		Util.setSize(activeStaticJobs, jobListDimension);
		add(activeStaticJobs);

		pendingDynamicJobsLabel = new JLabel("Pending Dynamic Jobs");
		Util.setConstraints(constraints, 16, 4, 8, 1, 0.1, 0.0,
			GridBagConstraints.NONE);
		gridBag.setConstraints(pendingDynamicJobsLabel, constraints);
		add(pendingDynamicJobsLabel);

		Util.setConstraints(constraints, 16, 5, 8, 20, 0.1, 0.0,
			GridBagConstraints.VERTICAL);
		gridBag.setConstraints(pendingDynamicJobs, constraints);
		Util.setSize(pendingDynamicJobs, jobListDimension);
		add(pendingDynamicJobs);

		activeDynamicJobsLabel = new JLabel("Active Dynamic Jobs");
		Util.setConstraints(constraints, 24, 4, 8, 1, 0.1, 0.0,
			GridBagConstraints.NONE);
		gridBag.setConstraints(activeDynamicJobsLabel, constraints);
		add(activeDynamicJobsLabel);

		Util.setConstraints(constraints, 24, 5, 8, 20, 0.1, 0.0,
			GridBagConstraints.VERTICAL);
		gridBag.setConstraints(activeDynamicJobs, constraints);
		Util.setSize(activeDynamicJobs, jobListDimension);
		add(activeDynamicJobs);
	}
}
