/* Stand-in for the Prospect server: replaces a version of a data module deployed on datasources. */
package com.watchmark.prospect.enterprise.api;

import java.io.Serializable;

public class WmModuleVersion implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final int id;

	public WmModuleVersion(int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}
}
