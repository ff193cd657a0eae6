/* Stand-in for the Prospect server: replaces the remote interface of the UDC editor session bean. */
package com.watchmark.prospect.enterprise.api.client;

import com.watchmark.common.exception.LocalizedException;
import com.watchmark.prospect.enterprise.api.UdcField;
import com.watchmark.prospect.enterprise.api.WmApiEntity;
import com.watchmark.prospect.enterprise.api.WmDataSourcePk;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface WmUDCEditorSession extends EJBObject
{
	UdcField[] getUDCList(WmDataSourcePk dataSource, WmApiEntity entity) throws LocalizedException, RemoteException;

	boolean doesUdcExist(WmDataSourcePk dataSource, UdcField udc) throws LocalizedException, RemoteException;

	void createUDC(WmDataSourcePk dataSource, UdcField udc, String username, String password) throws LocalizedException, RemoteException;

	void updateUDC(WmDataSourcePk dataSource, UdcField udc, String username, String password) throws LocalizedException, RemoteException;
}
