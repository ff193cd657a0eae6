/* Stand-in for the Prospect server: replaces the home of the security manager session bean. */
package com.watchmark.prospect.api.security;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SecurityManagerRemoteHome extends EJBHome
{
	SecurityManager create() throws CreateException, RemoteException;
}
