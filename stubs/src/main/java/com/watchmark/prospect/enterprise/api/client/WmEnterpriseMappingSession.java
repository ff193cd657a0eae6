/* Stand-in for the Prospect server: replaces the remote interface of the enterprise mapping session bean. */
package com.watchmark.prospect.enterprise.api.client;

import com.watchmark.common.exception.LocalizedException;
import com.watchmark.prospect.enterprise.api.UdcField;
import com.watchmark.prospect.enterprise.api.WmModuleVersion;
import com.watchmark.prospect.enterprise.api.WmModuleVersionUdcField;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface WmEnterpriseMappingSession extends EJBObject
{
	/** The module versions deployed on the named datasource. */
	WmModuleVersion[] getModuleVersionsFromDataSource(String dataSourceName) throws LocalizedException, RemoteException;

	/** The UDCs, on the datasources the module is deployed on, that the UDC's formula names, directly or through another UDC. */
	WmModuleVersionUdcField[] getDependantUdcFields(WmModuleVersion module, UdcField udc) throws LocalizedException, RemoteException;
}
