/* Stand-in for the Prospect server: replaces the id of a datasource, its name. */
package com.watchmark.prospect.api.datasource;

import java.io.Serializable;

public class DataSourceId implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String name;

	public DataSourceId(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
