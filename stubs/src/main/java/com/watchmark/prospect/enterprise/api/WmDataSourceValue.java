/* Stand-in for the Prospect server: replaces a datasource as the server lists it. */
package com.watchmark.prospect.enterprise.api;

import java.io.Serializable;

/**
 * A datasource: the local one holds the server's own data (report results), remote ones ("-RS")
 * the network data that reports read.
 */
public class WmDataSourceValue implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String name;
	private final boolean local;

	public WmDataSourceValue(String name, boolean local)
	{
		this.name = name;
		this.local = local;
	}

	public String getName()
	{
		return name;
	}

	public boolean isLocal()
	{
		return local;
	}

	public WmDataSourcePk getDataSourcePk()
	{
		return new WmDataSourcePk(name);
	}
}
