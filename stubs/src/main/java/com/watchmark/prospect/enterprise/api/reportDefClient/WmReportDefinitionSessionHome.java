/* Stand-in for the Prospect server: replaces the home of the report definition session bean. */
package com.watchmark.prospect.enterprise.api.reportDefClient;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface WmReportDefinitionSessionHome extends EJBHome
{
	WmReportDefinitionSession create() throws CreateException, RemoteException;
}
