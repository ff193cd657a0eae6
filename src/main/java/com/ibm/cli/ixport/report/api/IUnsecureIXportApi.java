/*
 * Remote interface with two operations: importing a report result described by an
 * IXportResultImportCriteria, and fetching every data source value. Both may throw
 * LocalizedException or RemoteException.
 */
package com.ibm.cli.ixport.report.api;

import com.ibm.cli.ixport.result.api.IXportResultImportCriteria;
import com.watchmark.common.exception.LocalizedException;
import com.watchmark.prospect.enterprise.api.WmDataSourceValue;

import java.rmi.RemoteException;

public interface IUnsecureIXportApi {
	public boolean importReportResult(IXportResultImportCriteria criteria) throws LocalizedException, RemoteException;
	public WmDataSourceValue[] getAllDataSourcesLocal() throws LocalizedException, RemoteException;
}
