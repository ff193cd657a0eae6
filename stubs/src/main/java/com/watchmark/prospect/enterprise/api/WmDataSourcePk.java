/* Stand-in for the Prospect server: replaces the key of a datasource, its name. */
package com.watchmark.prospect.enterprise.api;

import java.io.Serializable;

public class WmDataSourcePk implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;

	public WmDataSourcePk()
	{
	}

	public WmDataSourcePk(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
