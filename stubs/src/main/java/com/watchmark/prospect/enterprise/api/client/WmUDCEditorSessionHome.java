/* Stand-in for the Prospect server: replaces the home of the UDC editor session bean. */
package com.watchmark.prospect.enterprise.api.client;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface WmUDCEditorSessionHome extends EJBHome
{
	WmUDCEditorSession create() throws CreateException, RemoteException;
}
