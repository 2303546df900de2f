package dogma.djm;

import dogma.djm.resource.ApplicationAttrib;

import java.io.Serializable;

/*
 *  dogma.djm.DynamicJobRequest
 *
 *  A request to start a new job dynamically
 */

public class DynamicJobRequest extends JobRequest implements Serializable {
	/**
	 * @param generation The generation value for this job
	 */
	void setGeneration(int generation) {
		m_generation = generation;
	}
	
	/**
	 * @return The generation value for this job.
	 */
	int getGeneration() {
		return m_generation;
	}
  /**
   * @param parentCM The CM that created this job
   */
	void setParentCM(ConfigManager parentCM) {
		m_parentCM = parentCM;
	}
	
	/**
	 * @return The CM that created this job
	 */
	ConfigManager getParentCM() {
		return m_parentCM;
	}
  /**
   * @param applicationAttrib application attributes
   * @param jobAttrib job attributes
   * @param cm config manager passed on to the job request
   * @param args arguments to the job
   * @param generation the generation value for this job
   * @param parentCM the parent CM
   */
  DynamicJobRequest(ApplicationAttrib applicationAttrib, JobAttrib jobAttrib, ConfigManager cm, String[] args, int generation, ConfigManager parentCM) {
		super(applicationAttrib, jobAttrib, cm, args);
		m_parentCM = parentCM;
		m_generation = generation;
	}
	
	private ConfigManager m_parentCM;
	private int m_generation;

} //dogma.djm.DynamicJobRequest
