/* Stand-in for the Prospect server: replaces the base class of its stateless session beans. */
package com.watchmark.common.ejb;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public abstract class AbstractStatelessSessionBean implements SessionBean
{
	private static final long serialVersionUID = 1L;

	private SessionContext sessionContext;

	public void setSessionContext(SessionContext sessionContext)
	{
		this.sessionContext = sessionContext;
	}

	public SessionContext getSessionContext()
	{
		return sessionContext;
	}

	public void ejbRemove()
	{
	}

	public void ejbActivate()
	{
	}

	public void ejbPassivate()
	{
	}
}
