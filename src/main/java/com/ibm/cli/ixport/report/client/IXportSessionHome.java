/*
 * EJB home interface whose create() yields a remote IXportSession stateless session bean.
 */
package com.ibm.cli.ixport.report.client;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface IXportSessionHome extends EJBHome
{
   IXportSession create() throws CreateException, RemoteException;
}
