/* Stand-in for the Prospect server: replaces the id of a user. */
package com.watchmark.prospect.api.security;

import java.io.Serializable;

public class UserId implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String id;

	public UserId(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}
}
