/* Stand-in for the Prospect server: replaces the home of the metadata session bean. */
package com.watchmark.prospect.enterprise.api.client;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface WmMetaDataSessionHome extends EJBHome
{
	WmMetaDataSession create() throws CreateException, RemoteException;
}
