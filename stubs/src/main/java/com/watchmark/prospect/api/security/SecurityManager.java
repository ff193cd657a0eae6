/* Stand-in for the Prospect server: replaces the remote interface of the security manager session bean. */
package com.watchmark.prospect.api.security;

import com.watchmark.common.exception.LocalizedException;
import com.watchmark.prospect.api.datasource.DataSourceId;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface SecurityManager extends EJBObject
{
	/** The user, or null when there is none with that id. */
	User getUser(UserId userId) throws LocalizedException, RemoteException;

	User[] findUsersByDataSource(DataSourceId dataSourceId) throws LocalizedException, RemoteException;
}
