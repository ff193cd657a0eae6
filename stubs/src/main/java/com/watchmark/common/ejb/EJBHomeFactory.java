/* Stand-in for the Prospect server: replaces its in-VM lookup of EJB homes. */
package com.watchmark.common.ejb;

import javax.ejb.EJBHome;
import javax.naming.NamingException;

/**
 * Looks homes up inside the server: their beans are called directly, by reference, as the caller
 * of the current remote call.
 */
public class EJBHomeFactory
{
	private static final EJBHomeFactory INSTANCE = new EJBHomeFactory();

	public static EJBHomeFactory getInstance()
	{
		return INSTANCE;
	}

	public EJBHome lookup(String jndiName, Class<? extends EJBHome> homeClass) throws NamingException
	{
		return EJBContainer.getCurrent().getLocalHome(jndiName, homeClass);
	}
}
