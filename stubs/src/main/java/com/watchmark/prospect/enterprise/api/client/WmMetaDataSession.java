/* Stand-in for the Prospect server: replaces the remote interface of the metadata session bean. */
package com.watchmark.prospect.enterprise.api.client;

import com.watchmark.common.exception.LocalizedException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface WmMetaDataSession extends EJBObject
{
	/** The release of the server, written as the version of export files. */
	String getReleaseNumber() throws LocalizedException, RemoteException;
}
