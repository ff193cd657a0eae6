package com.ibm.cli.ixport.report.api;

import com.ibm.cli.ixport.report.jaxb.MarshallableFolder;
import com.ibm.cli.ixport.report.jaxb.MarshallableReportDefinition;
import com.ibm.cli.ixport.report.jaxb.MarshallableReportGroup;
import com.ibm.cli.ixport.report.jaxb.MarshallableSchedule;
import com.watchmark.common.exception.LocalizedException;
import com.watchmark.prospect.enterprise.api.WmModuleVersionUdcField;

import java.rmi.RemoteException;
import java.util.List;

/**
 * The IXport remote API.    
 *
 */
public interface IIXportApi {		
	/**
	 * Imports the supplied report definition to the destination
	 * 
	 * @param report
	 */
	public IXportDocumentStatistic importReport(IXportImportCriteria criteria, MarshallableReportDefinition report,
									 			List<MarshallableReportGroup> reportGroups, List<MarshallableSchedule> schedules,
									 			List<WmModuleVersionUdcField> udcFields) 
																		throws LocalizedException, RemoteException;
	
	/**
	 * Imports the supplied report group to the destination
	 * 
	 * @param reportGroup
	 */
	public IXportDocumentStatistic importReportGroup(IXportImportCriteria criteria, MarshallableReportGroup reportGroup,
													 List<MarshallableSchedule> schedules) throws LocalizedException, RemoteException;
	
	/**
	 * Imports the supplied schedule to the destination
	 * 
	 * @param schedule
	 */
	public IXportDocumentStatistic importSchedule(IXportImportCriteria criteria, MarshallableSchedule schedule) 
																		throws LocalizedException, RemoteException;
	/**
	 * Imports the supplied folder to the destination
	 * 
	 * @param folder
	 */
	public IXportDocumentStatistic importFolder(IXportImportCriteria criteria, MarshallableFolder folder) 
																		throws LocalizedException, RemoteException;
	/**
	 * Imports reports described by the supplied criteria to the destination directory
	 * 
	 * @param criteria
	 */
	public IXportResult importReports(IXportImportCriteria criteria) throws LocalizedException, RemoteException;
	/**
	 * Exports reports matching the supplied criteria
	 * 
	 * @param criteria
	 */
	public IXportResult exportReports(IXportExportCriteria criteria) throws LocalizedException, RemoteException;	
}
