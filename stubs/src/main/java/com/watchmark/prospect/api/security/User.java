/* Stand-in for the Prospect server: replaces a user of the server. */
package com.watchmark.prospect.api.security;

import java.io.Serializable;

public class User implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String userId;

	public User(String userId)
	{
		this.userId = userId;
	}

	public String getUserId()
	{
		return userId;
	}
}
