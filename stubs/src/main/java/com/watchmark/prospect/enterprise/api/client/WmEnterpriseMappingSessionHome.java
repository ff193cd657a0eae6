/* Stand-in for the Prospect server: replaces the home of the enterprise mapping session bean. */
package com.watchmark.prospect.enterprise.api.client;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface WmEnterpriseMappingSessionHome extends EJBHome
{
	WmEnterpriseMappingSession create() throws CreateException, RemoteException;
}
