/*
 * EJB home interface whose create() yields a remote UnsecureIXportSession stateless session bean.
 */
package com.ibm.cli.ixport.report.client;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface UnsecureIXportSessionHome extends EJBHome
{
   UnsecureIXportSession create() throws CreateException, RemoteException;
}
