/* Stand-in for the Prospect server: replaces a document's permissions. */
package com.watchmark.prospect.enterprise.api.document;

import java.io.Serializable;

public class Permissions implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String defaultGroupName;
	private boolean defaultGroupRead;
	private boolean defaultUserRead;
	private boolean defaultUserWrite;

	public String getDefaultGroupName()
	{
		return defaultGroupName;
	}

	public void setDefaultGroupName(String defaultGroupName)
	{
		this.defaultGroupName = defaultGroupName;
	}

	public boolean isDefaultGroupRead()
	{
		return defaultGroupRead;
	}

	public void setDefaultGroupRead(boolean defaultGroupRead)
	{
		this.defaultGroupRead = defaultGroupRead;
	}

	public boolean isDefaultUserRead()
	{
		return defaultUserRead;
	}

	public void setDefaultUserRead(boolean defaultUserRead)
	{
		this.defaultUserRead = defaultUserRead;
	}

	public boolean isDefaultUserWrite()
	{
		return defaultUserWrite;
	}

	public void setDefaultUserWrite(boolean defaultUserWrite)
	{
		this.defaultUserWrite = defaultUserWrite;
	}
}
