package dogma.djm;

import dogma.djm.resource.ApplicationAttrib;

/*
 *  dogma.djm.JobLauncher
 *
 *  To start a job
 */

public interface JobLauncher {

  /**
   * Start a job
   * @param ajob the active job to be started
   * @param applicationAttrib the ApplicationAttrib of the application requested
   * @param args arguments to the job
   * @param configManager reference to the ConfigManager of this CM
   * @param user The UserAttrib for the user submitting this job
   */
  abstract public void startJob(ActiveJob ajob, ApplicationAttrib applicationAttrib, String[] args, PublicConfigManager configManager, UserAttrib user)
    throws dogma.djm.CreationException;
} //dogma.djm.JobLauncher
