/*
 * Base for named entities: equals and hashCode use only getName, so two objects with the same name
 * count as one entity in the lists. The timestamps record the last update and the activation.
 */
package dogma.djm.entity;

import java.util.Date;

public abstract class ManagerEntity
{
	protected long lastUpdateTime;
	protected Date activationTime;

	public ManagerEntity()
	{
		this.lastUpdateTime = System.currentTimeMillis();
	}

	public abstract String getName();

	public abstract void setState( Object entityState );

	public void setUpdateTime( long time )
	{
		lastUpdateTime = time;
	}

	public long getLastUpdateTime()
	{
		return lastUpdateTime;
	}

	public void setActivationTime( Date time )
	{
		activationTime = time;
	}

	public void setActivationTime()
	{
		activationTime = new Date();
	}

	public Date getActivationTime()
	{
		return activationTime;
	}

	/**
	 * Example: activated at 10000 ms and read at 15000 ms gives 5000; never activated gives -1.
	 */
	public long getUptimeMillis()
	{
		if ( activationTime != null )
			return System.currentTimeMillis()
				- activationTime.getTime();
		else
			return -1;
	}

	public boolean equals( Object obj )
	{
		if ( obj instanceof ManagerEntity )
			return ((ManagerEntity) obj).getName().equals(getName());

		return false;
	}

	public int hashCode()
	{
		return getName().hashCode();
	}
}
