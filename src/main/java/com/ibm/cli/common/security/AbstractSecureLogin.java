package com.ibm.cli.common.security;

import java.io.File;

import javax.naming.Context;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Base of the client logins: holds the credentials, points the JNDI client at the server and logs
 * in through the JAAS entry that uses the JBoss ClientLoginModule.
 */
public abstract class AbstractSecureLogin
{
	/** JAAS configuration entry (see auth.conf) */
	public static final String LOGIN_CONFIG_NAME = "client-login";

	private String username = null;
	private String password = null;

	protected abstract void extractCredentials(File credentialsFile) throws LoginException;

	/**
	 * Sets the JNDI system properties for the jnp naming client of the server at "host:port".
	 */
	protected void setClientJndiLookupProperties(String serverNameAndPort)
	{
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
		System.setProperty(Context.PROVIDER_URL, "jnp://" + serverNameAndPort);
		System.setProperty(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
	}

	/**
	 * Logs the credentials in; the ClientLoginModule hands them to every following EJB call.
	 */
	protected LoginContext performLogin() throws LoginException
	{
		LoginContext loginContext = new LoginContext(LOGIN_CONFIG_NAME, new CallbackHandler()
		{
			public void handle(Callback[] callbacks) throws UnsupportedCallbackException
			{
				for (Callback callback : callbacks)
				{
					if (callback instanceof NameCallback)
					{
						((NameCallback) callback).setName(getUsername());
					}
					else if (callback instanceof PasswordCallback)
					{
						((PasswordCallback) callback).setPassword(getPassword().toCharArray());
					}
					else
					{
						throw new UnsupportedCallbackException(callback);
					}
				}
			}
		});
		loginContext.login();
		return loginContext;
	}

	protected void logout(LoginContext loginContext) throws LoginException
	{
		if (loginContext != null)
		{
			loginContext.logout();
		}
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}
}
