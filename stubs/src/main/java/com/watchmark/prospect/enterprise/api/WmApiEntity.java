/* Stand-in for the Prospect server: replaces the name of an entity (table) of a datasource. */
package com.watchmark.prospect.enterprise.api;

import java.io.Serializable;

public class WmApiEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String name;

	public WmApiEntity(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
