/* Stand-in for the Prospect server: replaces the first and final run dates of a schedule. */
package com.watchmark.prospect.enterprise.api.reportDefClient;

import java.io.Serializable;
import java.util.Date;

public class WmScheduleDateTimeScope implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Date firstDateTime;
	private Date finalDateTime;

	public Date getFirstDateTime()
	{
		return firstDateTime;
	}

	public void setFirstDateTime(Date firstDateTime)
	{
		this.firstDateTime = firstDateTime;
	}

	public Date getFinalDateTime()
	{
		return finalDateTime;
	}

	public void setFinalDateTime(Date finalDateTime)
	{
		this.finalDateTime = finalDateTime;
	}
}
