/*
 * Shows the job picked in JobsPanel and lets the user cancel it. setJob records the JobRequest,
 * fills in its name and id, and lists the local nodes of the matching ActiveJob from the
 * scheduler. Cancel hands the job's attrib to a JobCommandRunner on a new thread, which calls
 * JobScheduler.cancelJob. The panel is then cleared with setJob(null).
 */
package dogma.djm.cmconsole;

import dogma.djm.ActiveJob;
import dogma.djm.ActiveNode;
import dogma.djm.JobAttrib;
import dogma.djm.JobRequest;
import dogma.djm.JobScheduler;
import dogma.djm.util.VectorListModel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

class JobControlPanel extends JPanel implements ActionListener {
	private JButton            cancelButton;
	private JLabel             jobNameLabel;
	private JLabel             jobIdLabel;
	private GridBagLayout      gridBag;
	private GridBagConstraints constraints;
	private Dimension		   itemSize;
	private JobScheduler   jobScheduler;
	/**
	 * Null when no job is shown, and Cancel then does nothing.
	 */
	private JobRequest     selectedJob;
	private VectorListModel nodeNames;
	private JList nodeList;

	/**
	 * The node list is emptied, then refilled from the ActiveJob the scheduler finds for this
	 * job's attrib. When there is none, such as a job not yet started, the list stays empty.
	 */
	void setJob (JobRequest job) {
		selectedJob = job;

		if (job != null) {
			jobNameLabel.setText(job.getAppName());
			jobIdLabel.setText(new Long(job.getJobId()).toString());
			nodeNames.removeAllElements();
			ActiveJob activeJob = jobScheduler.getActiveJobByAttrib(job.getJobAttrib());

			if (activeJob != null) {
				for (int i = 0; i < activeJob.getNumLocalNodes(); i++) {
					ActiveNode node = activeJob.getLocalNode(i);
					nodeNames.addElement(node.getName());
				}
			}
		} else {
			jobNameLabel.setText(" ");
			jobIdLabel.setText(" ");
		}
	}

	public void actionPerformed (ActionEvent evt) {
		String cmd = evt.getActionCommand();

		// Cancelling runs on its own thread, so actionPerformed returns at once instead of waiting
		// for cancelJob. The attrib is taken now, before setJob(null) clears selectedJob.
		if (cmd.equals("cancelJob") && selectedJob != null) {
			(new Thread(new JobCommandRunner(jobScheduler, selectedJob.getJobAttrib(), JobCommandRunner.CMD_CANCEL_JOB))).start();
			setJob(null);
		}
	}

	/**
	 * command picks the operation and obj is its argument, cast to the type that operation needs;
	 * CMD_CANCEL_JOB is the only code handled, and any other code just prints a message.
	 */
	class JobCommandRunner implements Runnable {
		public static final int CMD_CANCEL_JOB = 0;

		private JobScheduler jobScheduler;
		private int          command;
		private Object       obj;

		public void run () {
			switch (command) {

			case CMD_CANCEL_JOB:
				jobScheduler.cancelJob((JobAttrib) obj);
				break;

			default:
				System.out.println("JobCommandRunner.run(): Unkown Job Command");
			}
		}

		JobCommandRunner (JobScheduler scheduler, Object obj,
						  int command) {
			this.jobScheduler = scheduler;
			this.obj     = obj;
			this.command = command;
		}
	}

	JobControlPanel (JobScheduler scheduler) {
		jobScheduler = scheduler;
		gridBag      = new GridBagLayout();
		setLayout(gridBag);
		constraints = new GridBagConstraints();

		setBorder(new BevelBorder(BevelBorder.LOWERED));
		// Both labels are sized to this 340 by 20 box. The cancel button and node list get their
		// own sizes below.
		itemSize     = new Dimension(340, 20);
		cancelButton = new JButton("Cancel");
		Util.setConstraints(constraints, 0, 0, 8, 1, 0.0, 0.0,
			GridBagConstraints.NONE);
		// Applies to the cancel button only for as long as the shared constraints keep this value;
		// the later Util.setConstraints calls may change it.
		constraints.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(cancelButton, constraints);
		Util.setSize(cancelButton, new Dimension(90, 20));
		cancelButton.setActionCommand("cancelJob");
		cancelButton.addActionListener(this);
		add(cancelButton);

		jobNameLabel = new JLabel();
		Util.setConstraints(constraints, 0, 1, 31, 1, 0.0, 0.0,
			GridBagConstraints.NONE);
		gridBag.setConstraints(jobNameLabel, constraints);
		Util.setSize(jobNameLabel, itemSize);
		add(jobNameLabel);

		jobIdLabel = new JLabel();
		Util.setConstraints(constraints, 0, 2, 31, 1, 0.0, 0.0,
			GridBagConstraints.NONE);
		gridBag.setConstraints(jobIdLabel, constraints);
		Util.setSize(jobIdLabel, itemSize);
		add(jobIdLabel);

        nodeNames = new VectorListModel();
		nodeList = new JList<>(nodeNames);
		Util.setConstraints(constraints, 32, 0, 16, 6, 0.0, 0.0,
			GridBagConstraints.NONE);
		gridBag.setConstraints(nodeList, constraints);
		Util.setSize(nodeList, new Dimension(180, 60));
		add(nodeList);
	}
}
