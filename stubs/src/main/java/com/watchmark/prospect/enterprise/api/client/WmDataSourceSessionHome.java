/* Stand-in for the Prospect server: replaces the home of the datasource session bean. */
package com.watchmark.prospect.enterprise.api.client;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface WmDataSourceSessionHome extends EJBHome
{
	WmDataSourceSession create() throws CreateException, RemoteException;
}
