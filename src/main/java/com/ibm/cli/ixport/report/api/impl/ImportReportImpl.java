/*
 * Imports an exported set of folders, report definitions, report groups and schedules from XML
 * into the report repository, applying the caller's conflict-resolution mode to each document.
 * importAllData writes the import XML to a temp file, upgrades it to the latest format, unmarshals
 * it with Castor, then runs the folder, report, report-group and schedule stages in that order,
 * each passing items one by one to the import/export session bean. The per-document methods find a
 * target folder, hand documents whose owner is missing on this system to the importing user, and
 * then create, overwrite or skip the document. Reports rewrite the paths held in the group and
 * schedule lists they are given, and groups rewrite schedule paths, so later stages see the moved
 * locations. After the stages, the folder cache of each user root or public root that received a
 * document is refreshed.
 */
package com.ibm.cli.ixport.report.api.impl;

import com.ibm.cli.ixport.common.ConflictResolutionMode;
import com.ibm.cli.ixport.common.IXportDocumentType;
import com.ibm.cli.ixport.common.IXportEJBHelper;
import com.ibm.cli.ixport.common.IXportFolderHelper;
import com.ibm.cli.ixport.common.IXportUtils;
import com.ibm.cli.ixport.report.api.IXportDocumentStatistic;
import com.ibm.cli.ixport.report.api.IXportImportCriteria;
import com.ibm.cli.ixport.report.api.IXportResult;
import com.ibm.cli.ixport.report.jaxb.MarshallableFolder;
import com.ibm.cli.ixport.report.jaxb.MarshallableImportExportDefinition;
import com.ibm.cli.ixport.report.jaxb.MarshallableReportDefinition;
import com.ibm.cli.ixport.report.jaxb.MarshallableReportGroup;
import com.ibm.cli.ixport.report.jaxb.MarshallableSchedule;
import com.watchmark.common.exception.LocalizedException;
import com.watchmark.common.logging.LogHelper;
import com.watchmark.common.util.DeploymentProps;
import com.watchmark.common.util.WmReportIoUtil;
import com.watchmark.common.util.WmXmlUtil;
import com.watchmark.prospect.enterprise.api.WmDataSourcePk;
import com.watchmark.prospect.enterprise.api.WmModuleVersionUdcField;
import com.watchmark.prospect.enterprise.api.client.WmUDCEditorSession;
import com.watchmark.prospect.enterprise.api.document.Document;
import com.watchmark.prospect.enterprise.api.folderClient.Folder;
import com.watchmark.prospect.enterprise.api.reportDefClient.WmReportDefPk;
import com.watchmark.prospect.enterprise.api.reportDefClient.WmReportDefValue;
import com.watchmark.prospect.enterprise.api.reportDefClient.WmReportDefinitionSession;
import com.watchmark.prospect.enterprise.api.reportDefClient.WmSchedulePk;
import com.watchmark.prospect.enterprise.api.reportDefClient.WmScheduleValue;
import com.watchmark.prospect.enterprise.api.reportGroupClient.ReportGroup;
import com.watchmark.prospect.enterprise.api.reportGroupClient.ReportGroupPk;
import com.watchmark.prospect.enterprise.common.ProspectPropsCache;
import com.watchmark.prospect.enterprise.folder.client.WmDocumentForeignKey;
import com.watchmark.prospect.enterprise.folder.impl.core.WmFolderManagerImpl;

import java.io.File;
import java.io.Reader;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Holds the settings of a single import run, read from the criteria at construction, plus the data
 * set unmarshalled by importAllData. The per-document methods read these fields, so one instance
 * should serve one import criteria.
 */
public class  ImportReportImpl {
	
	private Logger _logger = LogHelper.getLogger(getClass());
	/**
	 * User running the import; becomes the owner of any document whose original owner does not
	 * exist here, and picks the user home that counts as writable in importFolder.
	 */
	private String importerUserName = null;
	/**
	 * Cached conflict mode used for the existence decisions in importReport, importReportGroup,
	 * importFolder and importSchedule. Other checks call
	 * importCriteria.getConflictResolutionMode() directly.
	 */
	private ConflictResolutionMode importMode = null;
	/**
	 * Destination folder requested by the user. Null means documents go back to their exported
	 * locations where those locations are still valid.
	 */
	private String destFolder = null;
	private IXportImportCriteria importCriteria = null;
	/**
	 * Root of the unmarshalled import; null until step 3 of importAllData succeeds.
	 */
	private MarshallableImportExportDefinition importDataSet = null;
	
	/**
	 * Copies the user name, conflict mode and destination out of the criteria once. importCriteria
	 * must not be null, because it is dereferenced right away.
	 */
	public ImportReportImpl(IXportImportCriteria importCriteria) {
		this.importCriteria = importCriteria;
		this.importerUserName = this.importCriteria.getUsername();
		this.importMode = this.importCriteria.getConflictResolutionMode();
		this.destFolder = this.importCriteria.getDestinationFolder();
	}
	
	/**
	 * Runs the whole import and returns one statistic per processed document. Parsing failures are
	 * raised as LocalizedException before any document is touched. A LocalizedException from a
	 * stage ends the run: in FAIL_ON_ERROR mode it becomes a final failure statistic and the
	 * partial result is returned, while in other modes it is rethrown. The finally block runs in
	 * both cases, so caches are refreshed for whatever was already imported.
	 */
	public IXportResult importAllData(Mapping mapping) throws LocalizedException, RemoteException {
		if(_logger.isDebugEnabled()) {
			_logger.debug("doReportImport() - ENTER");
		}
		
		_logger.info("===================");
		_logger.info("Import starting ...");
		_logger.info("===================");
		
		if(_logger.isDebugEnabled()) {
			_logger.debug("Castor Version: [0.9.5.3]");
			_logger.debug("JVM Default Timezone: ["+TimeZone.getDefault().getDisplayName()+"]");
		    _logger.debug("JVM Default Timezone Raw offset: ["+TimeZone.getDefault().getRawOffset()+"]");
		}
		
		// Step 1: Convert the XML document to a file
		try {
			// Encoding used when the import document is written out to the temp file, read from
			// the shared property cache.
			String resultsEncoding = ProspectPropsCache.getInstance().getProperty("web.reporting.results.store.encoding");
			File originalXmlFile = WmXmlUtil.convertDocumentToFile(importCriteria.getImportXml(), IXportUtils.newTempXmlFile().getAbsolutePath(), resultsEncoding, 4);
			// Step 2: Transform the XML file to the latest version if necessary
			File transformedFile = VersionTransformationManager.transformToLatestVersion(new WmReportIoUtil().getFileInputSource(originalXmlFile).getCharacterStream());
			// Step 3: Unmarshall the XML document
			importDataSet = unmarshall(mapping, new WmReportIoUtil().getFileInputSource(transformedFile).getCharacterStream());
		} catch(LocalizedException le) {
			// LocalizedExceptions from the conversion, transformation or unmarshall steps are
			// rethrown unchanged so their own message keys reach the caller. Any other exception
			// is wrapped under the generic transform error key.
			throw le;
		} catch(Exception e) {
			throw new LocalizedException(e,"import.xml.transform.error");
		}
		
		// The data set exposes Vectors. They are passed straight to the List-typed stage methods,
		// so any rewriting a stage does to groups or schedules is visible to the stages after it.
		Vector reports = importDataSet.getReportDefinitions();
		Vector reportGroups = importDataSet.getReportGroups();
		Vector schedules = importDataSet.getSchedules();
		Vector folders = importDataSet.getFolders();

		if(_logger.isDebugEnabled()) {
			_logger.debug("Default import location for this import: ["+importCriteria.getDefaultFolder()+"]");
		}
		
		// Only used for the log line. importFolder and importSchedule recheck destFolder for
		// themselves.
		boolean nullDestFolder = destFolder == null;
		String destFolderMessage = (nullDestFolder) ? " - will attempt to import into original exported locations.":": ["+destFolder+"]";
		
		_logger.info("User has "+((nullDestFolder) ? "NOT":"")+" specified an import destination"+destFolderMessage);
		
		IXportResult importResult = new IXportResult();
		// Records which stage is running, so that a stage failure in FAIL_ON_ERROR mode is
		// reported against the right document type. For example, an exception thrown while groups
		// are processed is recorded as REPORT_GROUP with a null document.
		IXportDocumentType documentTypeBeingProcessed = IXportDocumentType.FOLDER;
		
		try {
			// The order matters. Folders must exist before documents are placed in them. Reports
			// must be imported before groups, because populateImportedReportPKs looks up every
			// member report's key. Schedules come last, because the report and group stages
			// rewrite the paths that schedules depend on.
			importResult.addAllDocumentStatistics(importAllFolders(folders));
			documentTypeBeingProcessed = IXportDocumentType.REPORT;
			importResult.addAllDocumentStatistics(importAllReports(reports, reportGroups, schedules));
			documentTypeBeingProcessed = IXportDocumentType.REPORT_GROUP;
			importResult.addAllDocumentStatistics(importAllReportGroups(reportGroups, schedules));
			documentTypeBeingProcessed = IXportDocumentType.SCHEDULE;
			importResult.addAllDocumentStatistics(importAllSchedules(schedules));
			
		} catch (LocalizedException e1) {
			// In FAIL_ON_ERROR mode the exception is turned into a failed statistic, with a null
			// document and the exception message, and the partial result is returned. In any other
			// mode the stage methods catch per-document errors themselves, so an exception
			// reaching this point is rethrown.
			if(ConflictResolutionMode.FAIL_ON_ERROR.equals(importCriteria.getConflictResolutionMode())) {
				importResult.addDocumentStatistic(new IXportDocumentStatistic(documentTypeBeingProcessed, null, false, e1.getMessage()));
				return importResult;
			} else {
				throw e1;
			}
		} finally {
			if(_logger.isDebugEnabled()) {
				_logger.debug("Refreshing document cache after import...");
			}
			// Document names are compared against this prefix in lower case. A document under any
			// user home or the public home, in any letter case, therefore triggers a refresh of
			// that root.
			String USER_ROOT_PREFIX = "/users/";
			int rootsRefreshed = 0;
			// get a list of all the user's that had their document's imported/updated, into an array
			// so we can call refreshPrivateRoot(ownerName) to avoid refreshing every user's private root
			ArrayList usersRefreshed = new ArrayList();
			for(Iterator i = importResult.getDocumentStatistics().iterator(); i.hasNext();) {
				IXportDocumentStatistic statistic = (IXportDocumentStatistic)i.next();
				String docPath = statistic.getDocumentName();
				// Only successful imports are considered. Skipped or failed documents did not
				// change the repository, so their roots are left alone.
				if(statistic.wasSuccessful() && docPath.toLowerCase().startsWith(USER_ROOT_PREFIX)) {
					// extract the owner name of this document
					String ownerName = docPath.substring( USER_ROOT_PREFIX.length(), docPath.indexOf("/", USER_ROOT_PREFIX.length()) ); 
					if(!usersRefreshed.contains(ownerName)) {
						long startTime = System.currentTimeMillis();
						// The public home shares the user-root layout but has its own cache entry,
						// so it is matched without regard to case and refreshed through
						// refreshPublicRoot.
						if(ownerName.equalsIgnoreCase("public")) {
						    // within this path we are dealing with the public home folder
							if(_logger.isDebugEnabled()) {
								_logger.debug("Refreshing public root folder cache ...");
							}
							
						    try {
								// A refresh failure is logged, not thrown, so one bad root neither
								// hides the import result nor stops the other roots from being
								// refreshed.
								WmFolderManagerImpl.getInstance().refreshPublicRoot();
							} catch (LocalizedException e) {
								_logger.error("An error occurred while refreshing [PUBLIC] root in cache.",e);
							}
							
							if(_logger.isDebugEnabled()) {
								_logger.debug("Public root folder cache refresh comlpete. ["+(System.currentTimeMillis()-startTime)+"]ms");
							}
						} else {
						    // within this path we are dealing with a user home folder
							if(_logger.isDebugEnabled()) {
								_logger.debug("Refreshing private root folder cache of user ["+ownerName+"] ...");
							}
							
						    try {
						    	WmFolderManagerImpl.getInstance().refreshPrivateRoot(ownerName);
							} catch (LocalizedException e) {
								_logger.error("An error occurred while refreshing [PRIVATE] root in cache (user: ["+ownerName+"])",e);
							}
							
							if(_logger.isDebugEnabled()) {
								_logger.debug("Private root folder cache refresh of user ["+ownerName+"] complete. ["+(System.currentTimeMillis()-startTime)+"]ms");
							}
						}
						
						// The owner is recorded only after the refresh attempt, whether or not
						// that attempt succeeded, so a failing root is not retried for later
						// documents.
						usersRefreshed.add(ownerName);
						rootsRefreshed++;
					}
				}
			}
			
			if(_logger.isDebugEnabled()) {
				_logger.debug("Cache refresh complete ("+rootsRefreshed+" roots refreshed)");
			}
		
			// Logs the statistics grouped by the helper. This runs on both the success and the
			// failure path.
			IXportUtils.printGroupedStatistics(importResult.getDocumentStatistics(), _logger);
		}
		
		return importResult;
	}
	
	/**
	 * Builds a Castor Unmarshaller from the supplied mapping and reads the whole document from the
	 * reader. The root object is cast to MarshallableImportExportDefinition.
	 */
	private MarshallableImportExportDefinition unmarshall(Mapping mapping, Reader documentAsReader) throws LocalizedException {
		 try{
			if(_logger.isDebugEnabled()) {
				_logger.debug("unmarshall() - ENTER");
			}
			
			Unmarshaller unmarshaller = new Unmarshaller(mapping);
			
			if(_logger.isDebugEnabled()) {
				_logger.debug("Unmarshaller setup complete");
			}
			
			MarshallableImportExportDefinition myImportExportDef = (MarshallableImportExportDefinition)unmarshaller.unmarshal(documentAsReader);
			
			if(_logger.isDebugEnabled()) {
				_logger.debug("unmarshall() - EXIT");
			}
			
			return myImportExportDef;
		}catch (Exception e) {
			_logger.error(e);
			throw new LocalizedException(e,"import.unmarshalling.error");
		}
	}
	
	/**
	 * Imports each report through the session bean in list order. The same group and schedule
	 * lists go to every report, so a path rewritten for one report stays in place for the reports
	 * after it and for the later stages.
	 */
	protected List<IXportDocumentStatistic> importAllReports(List<MarshallableReportDefinition> reports, List<MarshallableReportGroup> reportGroups, List<MarshallableSchedule> schedules) throws LocalizedException, RemoteException {
		if(_logger.isDebugEnabled()) {
			_logger.debug("importAllReports() - ENTER");
			_logger.debug("Attempting to import ["+reports.size()+"] reports");
		}
		
		List<IXportDocumentStatistic> stats = new ArrayList<IXportDocumentStatistic>();
		// Shared by every report in this run. A UDC that one report creates is added here, so
		// later reports that depend on the same UDC skip it.
		List<WmModuleVersionUdcField> createdUdcs = new ArrayList<WmModuleVersionUdcField>();
		
		// Now process reports if any exist.
		for(int i=0;i<reports.size();i++){
			MarshallableReportDefinition rptDef = reports.get(i);
			if(_logger.isDebugEnabled()) {
				_logger.debug("Processing report ["+(i+1)+"] of ["+reports.size()+"]");
			}
			IXportDocumentStatistic statistic = null;
			try {
				statistic = IXportEJBHelper.getImportExportSessionBean().importReport(importCriteria, rptDef, reportGroups, schedules, createdUdcs);
			} catch(LocalizedException le) {
				// In FAIL_ON_ERROR mode the first failure aborts the stage and is handled in
				// importAllData. Otherwise the failure is recorded against this report and the
				// loop carries on with the next one.
				if(ConflictResolutionMode.FAIL_ON_ERROR.equals(importCriteria.getConflictResolutionMode())) {
					throw le;
				} else {
					statistic = new IXportDocumentStatistic(IXportDocumentType.REPORT, rptDef.getDocument(), false, le.getMessage());
				}
			}
			stats.add(statistic);
		}
		
		if(_logger.isDebugEnabled()) {
			_logger.debug("importAllReports() - EXIT");
		}
		
		return stats;
	}
	
	/**
	 * Imports one report definition. It finds a target folder, rewrites references to the report
	 * in the pending schedules and groups, creates dependent UDCs, fixes the owner, and then
	 * creates, overwrites or rejects the report. Any early exit returns a failed statistic instead
	 * of throwing. Exceptions come only from the remote calls and helpers it uses.
	 */
	public IXportDocumentStatistic importReport(MarshallableReportDefinition report, List<MarshallableReportGroup> importedGroups, List<MarshallableSchedule> importedSchedules, List<WmModuleVersionUdcField> createdUdcs) throws LocalizedException, RemoteException {
		if(_logger.isDebugEnabled()) {
			_logger.debug("importReport() - START");
			_logger.debug("Attempting to import report ["+((WmReportDefValue)report.getDocument()).getName()+"] ...");
		}
		
		WmReportDefinitionSession rs = IXportEJBHelper.getReportDefSessionBean();
		Vector rptUdcs = report.getDependentUdcs();
		WmReportDefValue repDef = (WmReportDefValue)report.getDocument();
		// Every report that carries a datasource is repointed to the datasource configured for
		// this import, whatever datasource it had when it was exported.
		WmDataSourcePk importDataSourcePk = IXportUtils.getReportsDatasource(importCriteria).getDataSourcePk();
		
		// A report without a datasource key is accepted only on enterprise deployments, where its
		// key is left null. Elsewhere it is rejected with a failed statistic before anything is
		// written.
		if((repDef.getDataSourcePk() == null)) {
			if (!DeploymentProps.isEnterprise()) {
				_logger.error("This system does not support E2E reports, so cannot import report");
				return new IXportDocumentStatistic(IXportDocumentType.REPORT, repDef, false, "This system does not support E2E reports");
			}
		} else {
			repDef.setDataSourcePk(importDataSourcePk);
		}
		
		if(_logger.isDebugEnabled()) {
			_logger.debug("Report description before CR removal ["+repDef.getReportSpec().getReportDescription()+"]");
		}
		
		// Line breaks are removed from the description before it is stored; see
		// removeCarriageReturns.
		repDef.getReportSpec().setReportDescription(removeCarriageReturns(repDef.getReportSpec().getReportDescription()));
		
		if(_logger.isDebugEnabled()) {
			_logger.debug("Report description after CR removal ["+repDef.getReportSpec().getReportDescription()+"]");
		}
		
		// The helper is given the exported owner, path and name. A null result means no folder
		// could be used. Under IGNORE mode the message below treats that as an existing report
		// that is being skipped.
		Folder validImportLocation = IXportFolderHelper.calculateValidImportFolder(importCriteria, repDef.getUserName(), repDef.getPath(), IXportDocumentType.REPORT, repDef.getName());
		
		if(validImportLocation == null) {
			if(ConflictResolutionMode.IGNORE.equals(importCriteria.getConflictResolutionMode())) {
				return new IXportDocumentStatistic(IXportDocumentType.REPORT, repDef, false, "(IGNORE mode): Report already exists, skipping ...");
			} else {
				return new IXportDocumentStatistic(IXportDocumentType.REPORT, repDef, false, "Import location not derived");	
			}
		} else {
			// Folder path plus folder name, passed through makeValidPath. This gives the full path
			// that the report will live in.
			String resolvedPath = IXportFolderHelper.makeValidPath(validImportLocation.getPath() + validImportLocation.getName());
			
			if(_logger.isDebugEnabled()) {
				_logger.debug("Calculated import location: ["+resolvedPath+"] (PK:["+validImportLocation.getFolderPk().getId()+"])");
			}
			
			// These updates must run while repDef still holds its exported path. Schedules and
			// group members are matched against the old path and name, and the path is only
			// replaced at setPath below.
			int numSchedulesUpdated = updateSchedulesWithNewTargetLocation(importedSchedules, repDef.getPath(), repDef.getName(), resolvedPath);
			int numGroupsUpdated = updateReportGroupsWithNewReportLocation(importedGroups, repDef.getPath(), repDef.getName(), resolvedPath); 
			
			if(_logger.isDebugEnabled()) {
				_logger.debug("Updated ["+numSchedulesUpdated+"] schedules to reference new report definition location ["+resolvedPath+"]");
				_logger.debug("Updated ["+numGroupsUpdated+"] report groups to reference new report definition location ["+resolvedPath+"]");
				_logger.debug("Final import location ["+resolvedPath+"]");
				_logger.debug("Final report owner ["+validImportLocation.getUserName()+"]");
			}
			
			// store the new folderPk (for the import location) in the report spec
			repDef.getReportSpec().setFolderPk(validImportLocation.getFolderPk());
			repDef.setPath(resolvedPath);
			
			// create the UDCs this report depends on
			createReportDependentUdcs(repDef, rptUdcs, importCriteria, createdUdcs);
			// The owner is checked after the folder lookup. The exported owner therefore still
			// takes part in picking the location even when it is then replaced by the importing
			// user.
			String sourceOwnerName = repDef.getUserName();
			
			boolean sourceUserExists = IXportUtils.doesUserExist(sourceOwnerName, importCriteria, IXportDocumentType.REPORT); 
			
			if(_logger.isDebugEnabled()) {
				_logger.debug("Original owner ["+sourceOwnerName+"] already exists? ["+sourceUserExists+"]");
			}
			
			if(!sourceUserExists) {
				if(_logger.isDebugEnabled()) {
					_logger.debug("Original owner does not exist on importing system, seting report owner to importing user ["+importerUserName+"]");
				}
				repDef.setUserName(importerUserName);
			}
			
			boolean reportExists = rs.isNameExists(repDef.getName(), validImportLocation.getFolderPk().getId());
			
			if(_logger.isDebugEnabled()) {
				_logger.debug("Does report definition already exist? ["+reportExists+"]");
				_logger.debug("(Duplicate document behaviour mode ["+importMode+"])");
			}
			
			// Three outcomes. An existing report with OVERWRITE takes over the existing key and is
			// updated in place. An existing report under any other mode is refused. A new report
			// is created.
			if(reportExists && (ConflictResolutionMode.OVERWRITE.equals(importMode))) {
				repDef.setReportDefPk(rs.getRepDefPK(repDef.getName(), repDef.getReportSpec().getFolderPk()));
				_logger.info("Overwriting existing report ["+repDef.getName()+"] in folder ["+repDef.getPath()+"] ...");
				rs.updateRepDef(repDef);
			} else if(reportExists){
				return new IXportDocumentStatistic(IXportDocumentType.REPORT, repDef, false, "Report could not be created or updated.");
			} else {
				_logger.info("Creating report definition: ["+repDef.getPath()+repDef.getName()+"] ...");
				rs.createAllRepDefs(new WmReportDefValue[]{repDef});	
				
				// make sure the report actually ended up in the database after the create call
				if(!IXportUtils.doesReportDefExist(repDef.getPath(), repDef.getName())) {
					return new IXportDocumentStatistic(IXportDocumentType.REPORT, repDef, false, "Report did not exist after call to create.");
				}
			}
			
			if(_logger.isDebugEnabled()) {
				_logger.debug("importReport() - EXIT");
			}
			
			return new IXportDocumentStatistic(IXportDocumentType.REPORT, repDef, true, "");
		}
	}
	
	/**
	 * Strips CRLF pairs first and then lone LF characters. Null and empty input both give "". For
	 * example, "a\r\nb\nc" becomes "abc", while a lone "\r" is kept.
	 */
	private String removeCarriageReturns(String data) {
		String cleanData = "";
		
		if(data != null && !"".equals(data)) {
			cleanData = data.replaceAll("\r\n", "");
			cleanData = cleanData.replaceAll("\n", "");
		}
		
		return cleanData;
	}
	
	/**
	 * Imports each report group through the session bean, using the schedule list that the report
	 * stage may already have rewritten. Error handling matches importAllReports: the first error
	 * aborts in FAIL_ON_ERROR mode, otherwise a failed statistic is recorded and the loop
	 * continues.
	 */
	protected List<IXportDocumentStatistic> importAllReportGroups(List<MarshallableReportGroup> reportGroups, List<MarshallableSchedule> schedules) throws LocalizedException, RemoteException {
		if(_logger.isDebugEnabled()) {
			_logger.debug("importAllReportGroups() - ENTER");
			_logger.debug("Now attempting to import ["+reportGroups.size()+"] report groups");
		}
		
		List<IXportDocumentStatistic> stats = new ArrayList<IXportDocumentStatistic>();
		
		for(int i=0;i<reportGroups.size();i++){
			MarshallableReportGroup repGrp = reportGroups.get(i);
			if(_logger.isDebugEnabled()) {
				_logger.debug("Processing report group ["+(i+1)+"] of ["+reportGroups.size()+"] ...");
			}
			IXportDocumentStatistic statistic = null;
			try {
				statistic = IXportEJBHelper.getImportExportSessionBean().importReportGroup(importCriteria, repGrp, schedules);
			} catch(LocalizedException le) {
				if(ConflictResolutionMode.FAIL_ON_ERROR.equals(importCriteria.getConflictResolutionMode())) {
					throw le;
				} else {
					statistic = new IXportDocumentStatistic(IXportDocumentType.REPORT_GROUP, repGrp.getDocument(), false, le.getMessage());
				}
			}
			stats.add(statistic);
		}
		
		if(_logger.isDebugEnabled()) {
			_logger.debug("importAllReportGroups() - EXIT");
		}
		return stats;
	}
	
	/**
	 * Imports one report group the same way importReport imports a report: find a folder, rewrite
	 * schedules that depend on the group, fix the owner, then create, overwrite or reject. Before
	 * writing, every member report is mapped to its key on this system, so the member reports must
	 * already exist.
	 */
	public IXportDocumentStatistic importReportGroup(MarshallableReportGroup repGrp, List<MarshallableSchedule> importedSchedules) throws LocalizedException, RemoteException {
		if(_logger.isDebugEnabled()) {
			_logger.debug("importReportGroup() - START");
			_logger.debug("Attempting to import report group ["+((ReportGroup)repGrp.getDocument()).getName()+"] ...");
		}
		
		WmReportDefinitionSession rs = IXportEJBHelper.getReportDefSessionBean();
		ReportGroup grp = (ReportGroup) repGrp.getDocument();
			
		Folder validImportLocation = IXportFolderHelper.calculateValidImportFolder(importCriteria, grp.getUserName(), grp.getPath(), IXportDocumentType.REPORT_GROUP, grp.getName());
		
		if(validImportLocation == null) {
			if(ConflictResolutionMode.IGNORE.equals(importCriteria.getConflictResolutionMode())) {
				return new IXportDocumentStatistic(IXportDocumentType.REPORT_GROUP, grp, false, "(IGNORE mode): Report group already exists, skipping ...");
			} else {
				return new IXportDocumentStatistic(IXportDocumentType.REPORT_GROUP, grp, false, "Import location not derived");	
			}
		} else {
			if(_logger.isDebugEnabled()) {
				_logger.debug("Calculated import location: ["+validImportLocation.getPath()+validImportLocation.getName()+"] (PK:["+validImportLocation.getFolderPk().getId()+"])");
			}
			
			// Schedules are matched on the group's old path, so the update runs before grp.setPath
			// replaces it.
			String updatedPath = IXportFolderHelper.makeValidPath(validImportLocation.getPath() + validImportLocation.getName());
			int numSchedulesUpdated = updateSchedulesWithNewTargetLocation(importedSchedules, grp.getPath(), grp.getName(), updatedPath);
			grp.setPath(updatedPath);
			if(_logger.isDebugEnabled()) {
				_logger.debug("Updated ["+numSchedulesUpdated+"] schedules to reference new report group location ["+updatedPath+"]");	
			}
			String sourceOwnerName = grp.getUserName();

			boolean sourceUserExists = IXportUtils.doesUserExist(sourceOwnerName, importCriteria, IXportDocumentType.REPORT_GROUP);
			
			if(_logger.isDebugEnabled()) {
				_logger.debug("Original owner ["+sourceOwnerName+"] already exists? ["+sourceUserExists+"]");
			}
			
			if(!sourceUserExists) {
				if(_logger.isDebugEnabled()) {
					_logger.debug("Original owner does not exist on importing system, seting report group owner to importing user ["+importerUserName+"]");
				}
				grp.setUserName(importerUserName);
			}
			
			// Existence is checked at the new path, after the owner has been adjusted.
			boolean reportGroupExists = IXportUtils.doesReportGroupExist(grp.getPath(), grp.getName());
			
			if(_logger.isDebugEnabled()) {
				_logger.debug("Does report group already exist? ["+reportGroupExists+"]");
				_logger.debug("(Duplicate document behaviour mode ["+importMode+"])");
			}
			
			// Throws a LocalizedException if any member report cannot be found at its recorded
			// path. The group is then neither created nor updated.
			populateImportedReportPKs(grp);
			
			// An existing group with OVERWRITE takes the existing key and is updated. An existing
			// group under any other mode is refused. Otherwise the group is created and then
			// checked for by path.
			if(reportGroupExists && (ConflictResolutionMode.OVERWRITE.equals(importMode))){
				// update existing report group
				ReportGroupPk pk = rs.getReportGroupPk(grp.getName(), validImportLocation.getFolderPk());
				grp.setReportGroupPk(pk);
				
				_logger.info("Overwriting existing report group ["+grp.getPath()+grp.getName()+"] ...");
				rs.importUpdateReportGroups(new ReportGroup[]{grp});
			} else if(reportGroupExists) {
				return new IXportDocumentStatistic(IXportDocumentType.REPORT_GROUP, grp, false, "Report group could not be created or updated.");
			} else {
				_logger.info("Creating report group ["+grp.getPath()+grp.getName()+"] ...");
				rs.importReportGroups(new ReportGroup[]{grp});
				
				if(!IXportUtils.doesReportGroupExist(grp.getPath(), grp.getName())) {
					return new IXportDocumentStatistic(IXportDocumentType.REPORT_GROUP, grp, false, "Report group did not exist after call to create.");
				}
			}
			
			if(_logger.isDebugEnabled()) {
				_logger.debug("importReportGroup() - EXIT");
			}
			return new IXportDocumentStatistic(IXportDocumentType.REPORT_GROUP, grp, true, "");
		}
	}
	
	/**
	 * Imports folders in sorted order through the session bean. A failure aborts in FAIL_ON_ERROR
	 * mode; in other modes it is recorded and the loop moves on.
	 */
	protected List<IXportDocumentStatistic> importAllFolders(List<MarshallableFolder> folders) throws LocalizedException, RemoteException {
		if(_logger.isDebugEnabled()) {
			_logger.debug("importAllFolders() - ENTER");
		}
		_logger.info("Attempting to import ["+folders.size()+"] folders ...");
		
		List<IXportDocumentStatistic> stats = new ArrayList<IXportDocumentStatistic>();
		
		if(_logger.isDebugEnabled()) {
			_logger.debug("Sorting folders by correct order of creation");
		}
		
		// Sorts the caller's list in place using MarshallableFolder's natural ordering, which the
		// log describes as creation order. Each folder is then created only after the folders
		// ahead of it in that order.
		Collections.sort(folders);
		for(int i=0;i<folders.size(); i++) {
			MarshallableFolder folder = folders.get(i);
			if(_logger.isDebugEnabled()) {
				_logger.debug("Processing folder ["+(i+1)+"] of ["+folders.size()+"]");
			}
			IXportDocumentStatistic statistic = null;
			try {
				statistic = IXportEJBHelper.getImportExportSessionBean().importFolder(importCriteria, folder);
			} catch(LocalizedException le) {
				if(ConflictResolutionMode.FAIL_ON_ERROR.equals(importCriteria.getConflictResolutionMode())) {
					throw le;
				} else {
					statistic = new IXportDocumentStatistic(IXportDocumentType.FOLDER, folder.getDocument(), false, le.getMessage());
				}
			}
			stats.add(statistic);
		}
		
		if(_logger.isDebugEnabled()) {
			_logger.debug("importAllFolders() - EXIT");
		}
		return stats;
	}
	
	/**
	 * Places one folder. With a destination, it goes under that destination if the importer may
	 * write there, or otherwise under the default folder. Without a destination, it stays at its
	 * exported location when that location is in the owner's or the public home, and otherwise
	 * goes to the default folder. An existing folder is handled by mode: FAIL_ON_ERROR throws,
	 * IGNORE skips, and OVERWRITE copies the retention settings onto the existing folder.
	 */
	public IXportDocumentStatistic importFolder(MarshallableFolder folder) throws LocalizedException, RemoteException {
		if(_logger.isDebugEnabled()) {
			_logger.debug("importFolder() - ENTER");
			_logger.debug("Attempting to import folder ["+((Folder)folder.getDocument()).getPath()+((Folder)folder.getDocument()).getName()+"]");
		}
		
		boolean nullDestFolder = destFolder == null;
		WmReportDefinitionSession rs = IXportEJBHelper.getReportDefSessionBean();
		Folder fd = (Folder)folder.getDocument();
		String sourceOwnerName = fd.getUserName();
		
		if(_logger.isDebugEnabled()) {
			_logger.debug("A destination ["+((nullDestFolder) ? "has not":"has")+"] been specified");
		}
		
		// Check to see if the original owner flagged alongside the folder exists on this system ...
		boolean sourceUserExists = IXportUtils.doesUserExist(sourceOwnerName, importCriteria, IXportDocumentType.REPORT);
		
		if(_logger.isDebugEnabled()) {
			_logger.debug("Does original owner of folder ["+sourceOwnerName+"] exist on importing system? ["+sourceUserExists+"]");
		}
		
		if(!sourceUserExists) {
			if(_logger.isDebugEnabled()) {
				_logger.debug("Setting folder owner to importing user ["+importerUserName+"]");
			}
			fd.setUserName(importerUserName);
		}
		
		Folder pathToImport = null;
		String finalFolderLocation = "";
		// Stays true on the overwrite paths, where only retention settings change. The create
		// paths replace it with an existence check.
		boolean folderCreated = true;
		
		if(!nullDestFolder) {	
			// check to see if the destination is writable by the importer's user
			
			String LOWERCASE_PREFIX = "/users/"+importerUserName.toLowerCase()+"/";
			String PUBLIC_PREFIX_LOWERCASE = "/Users/public/".toLowerCase();
			
			if(!(destFolder.toLowerCase().startsWith(LOWERCASE_PREFIX) || destFolder.toLowerCase().startsWith(PUBLIC_PREFIX_LOWERCASE))) {
				// For a destination that is not writable, the folder's exported path is re-rooted
				// under the default folder and created there directly, without the existence check
				// the other branches make.
				finalFolderLocation = IXportFolderHelper.calculatePathRootReplacement(fd.getPath(), importCriteria.getDefaultFolder(), importerUserName, true, false);

				if(_logger.isDebugEnabled()) {
					_logger.debug("Specified destination ["+destFolder+"] is not writable by importing user "+"["+importerUserName+"], redirecting to ["+finalFolderLocation+"]");
				}
				fd.setPath(finalFolderLocation);
				
				_logger.info("Creating folder ["+fd.getPath()+fd.getName()+"] ...");
				IXportFolderHelper.createAllFolders(new Folder[]{fd});
				
				folderCreated = IXportFolderHelper.doesFolderExist(fd.getPath()+fd.getName());
			} else {
				if(_logger.isDebugEnabled()) {
					_logger.debug("Specified destination ["+destFolder+"] is writable by importing user ["+importerUserName+"]");
				}
				
				// Re-roots the exported path under the chosen destination. This is called with
				// different flags from the default-folder redirect above.
				String destinationPath = IXportFolderHelper.calculatePathRootReplacement(fd.getPath(), destFolder, importerUserName, false, false);
				
				String finalDestinationLocation = destinationPath + fd.getName();
				fd.setPath(destinationPath);
				
				boolean folderExists = IXportFolderHelper.doesFolderExist(finalDestinationLocation);
				
				if(_logger.isDebugEnabled()) {
					_logger.debug("Does folder ["+finalDestinationLocation+"] already exist? ["+folderExists+"]");
					_logger.debug("(Duplicate document behaviour mode ["+importMode+"])");
				}
				
				// In OVERWRITE mode control falls through to the retention update below.
				// FAIL_ON_ERROR throws and IGNORE returns a skipped statistic.
				if(folderExists) {
					if(ConflictResolutionMode.FAIL_ON_ERROR.equals(importMode)) {
						throw new LocalizedException("import.folder.already.exists.error", destFolder);
					} else if(ConflictResolutionMode.OVERWRITE.equals(importMode)) {
						// do nothing since the flow will just overwrite the data	
						_logger.info("Overwriting existing folder ["+finalDestinationLocation+"]");
				    } else if(ConflictResolutionMode.IGNORE.equals(importMode)) {
				    	String message = "Skipping import of folder ["+finalDestinationLocation+"] since it already exists (IGNORE mode)";
				    	_logger.info(message);
				    	return new IXportDocumentStatistic(IXportDocumentType.FOLDER, fd, false, message);
				    }
					
					// The existing folder is fetched and only its inherit-retention, retain and
					// retain-days settings are copied from the import before being sent to the
					// server. Other folder properties are left as they are.
					pathToImport = IXportFolderHelper.getFolder(finalDestinationLocation);
					
					if(_logger.isDebugEnabled()) {
						_logger.debug("Existing folder"+((pathToImport == null) ? " not":"")+" found");
					}
					
					// update inherit retention and auto purge properties
					pathToImport.setInheritRetention(fd.isInheritRetention());
					pathToImport.setRetain(fd.isRetain());
					pathToImport.setRetainDays(fd.getRetainDays());
					
					// update on server
					rs.updateFolderAutoPurgeProperties(new Folder[] { pathToImport });
				} else {
					_logger.info("Creating folder ["+fd.getPath()+fd.getName()+"] ...");
					IXportFolderHelper.createAllFolders(new Folder[]{fd});
					
					folderCreated = IXportFolderHelper.doesFolderExist(fd.getPath()+fd.getName());
				}
			}
		} else {
			// Exported folder path plus name, checked against the owner's home and the public home
			// below.
			String finalLocation = fd.getPath()+fd.getName();
			
			_logger.debug("Original folder location ["+finalLocation+"]");
			
			// The exported location is kept only when it sits under the home of an owner who
			// exists here, or under the public home. For example, "/Users/public/Shared/" is kept
			// even for an unknown owner, while "/Users/owner1/Sales/" is kept only if owner1
			// exists.
			if((sourceUserExists && finalLocation.toLowerCase().startsWith("/users/"+sourceOwnerName.toLowerCase()+"/")) || finalLocation.toLowerCase().startsWith("/Users/public/".toLowerCase()))  {
				// check to see if the folder exists		
				boolean folderExists = IXportFolderHelper.doesFolderExist(finalLocation);
				
				if(_logger.isDebugEnabled()) {
					_logger.debug("Does folder ["+finalLocation+"] already exist? ["+folderExists+"]");
					_logger.debug("(Duplicate document behaviour mode ["+importMode+"])");
				}
				
				if(folderExists) {	
					if(ConflictResolutionMode.FAIL_ON_ERROR.equals(importMode)) {
						throw new LocalizedException("import.folder.already.exists.error", finalLocation);
					} else if(ConflictResolutionMode.OVERWRITE.equals(importMode)) {
						// do nothing since the flow will just overwrite the data	
						_logger.info("Overwriting existing folder ["+finalLocation+"]");
					} else if(ConflictResolutionMode.IGNORE.equals(importMode)) {
						String message = "Skipping import of folder ["+finalLocation+"] since it already exists (IGNORE mode)";
				    	_logger.info(message);
						return new IXportDocumentStatistic(IXportDocumentType.FOLDER, fd, false, message);
					} 
					
					// Same handling as with a destination: the retention settings from the import
					// overwrite those of the existing folder, and nothing else is changed.
					pathToImport = IXportFolderHelper.getFolder(finalLocation);
					
					if(_logger.isDebugEnabled()) {
						_logger.debug("Existing folder"+((pathToImport == null) ? " not":"")+" found");
					}
					
					// update inherit retention and auto purge properties
					pathToImport.setInheritRetention(fd.isInheritRetention());
					pathToImport.setRetain(fd.isRetain());
					pathToImport.setRetainDays(fd.getRetainDays());
					
					// update on server
					_logger.info("Overwriting folder ["+fd.getPath()+fd.getName()+"] ...");
					rs.updateFolderAutoPurgeProperties(new Folder[] { pathToImport });
				} else {
					_logger.info("Creating folder ["+fd.getPath()+fd.getName()+"] ...");
					IXportFolderHelper.createAllFolders(new Folder[]{fd});
					
					folderCreated = IXportFolderHelper.doesFolderExist(fd.getPath()+fd.getName());
				}
			} else {
				// the original location is no longer valid, importer to be redirected to the default folder ...
				String newLocation = IXportFolderHelper.calculatePathRootReplacement(fd.getPath(), importCriteria.getDefaultFolder(), importerUserName, true, false);
				
				if(_logger.isDebugEnabled()) {
					_logger.debug("Original location ["+finalLocation+"] is not valid for import, redirecting to ["+newLocation+"]");	
				}
				fd.setPath(newLocation);
				
				_logger.info("Creating folder ["+fd.getPath()+fd.getName()+"] ...");
				IXportFolderHelper.createAllFolders(new Folder[]{fd});
				
				folderCreated = IXportFolderHelper.doesFolderExist(fd.getPath()+fd.getName());
			}
		}
		
		if(_logger.isDebugEnabled()) {
			_logger.debug("importFolder() - EXIT");
		}
		
		// A folder that cannot be found after a create call is reported as a failure.
		if(folderCreated) {
			return new IXportDocumentStatistic(IXportDocumentType.FOLDER, fd, true, "");
		} else {
			return new IXportDocumentStatistic(IXportDocumentType.FOLDER, fd, false, "Folder did not exist after call to create");
		}
	}
	
	/**
	 * Imports schedules last, through the session bean, so that they carry the paths rewritten by
	 * the report and group stages. Error handling matches the other stages.
	 */
	protected List<IXportDocumentStatistic> importAllSchedules(List<MarshallableSchedule> schedules) throws LocalizedException, RemoteException {
		if(_logger.isDebugEnabled()) {
			_logger.debug("importSchedules() - ENTER");
		}
		
		_logger.info("Attempting to import ["+schedules.size()+"] schedules");
		
		List<IXportDocumentStatistic> stats = new ArrayList<IXportDocumentStatistic>();
		
		for(int i=0;i<schedules.size(); i++) {
			MarshallableSchedule schedule = schedules.get(i);
			if(_logger.isDebugEnabled()) {
				_logger.debug("Processing schedule ["+(i+1)+"] of ["+schedules.size()+"]");
			}
			IXportDocumentStatistic statistic = null;
			try {
				statistic = IXportEJBHelper.getImportExportSessionBean().importSchedule(importCriteria, schedule);
			} catch(LocalizedException le) {
				if(ConflictResolutionMode.FAIL_ON_ERROR.equals(importCriteria.getConflictResolutionMode())) {
					throw le;
				} else {
					statistic = new IXportDocumentStatistic(IXportDocumentType.SCHEDULE, schedule.getDocument(), false, le.getMessage());
				}
			}
			stats.add(statistic);
		}
		
		if(_logger.isDebugEnabled()) {
			_logger.debug("importSchedules() - EXIT");
		}
		return stats;
	}
	
	/**
	 * Imports one schedule. It resolves the schedule's own folder and its results folder, fixes
	 * the owner, points the schedule's options at the resolved folder keys, and then creates,
	 * overwrites or rejects it. Overwriting also needs the report or group the schedule targets to
	 * exist, so that it can be relinked.
	 */
	public IXportDocumentStatistic importSchedule(MarshallableSchedule schedule) throws LocalizedException, RemoteException {
		if(_logger.isDebugEnabled()) {
			_logger.debug("importSchedule() - ENTER");
		}
		_logger.info("Attempting to import schedule ["+((WmScheduleValue)schedule.getDocument()).getName()+"]");
		boolean nullDestFolder = destFolder == null;
		WmReportDefinitionSession rs = IXportEJBHelper.getReportDefSessionBean();
		WmScheduleValue sv = (WmScheduleValue)schedule.getDocument();
		
		if(_logger.isDebugEnabled()) {
			_logger.debug("A destination ["+((nullDestFolder) ? "has not":"has")+"] been specified");
		}
		
		// Captured before any owner change. The results folder below is therefore resolved for the
		// exported owner, even if the schedule is then handed to the importing user.
		String sourceOwnerName = sv.getUserName();
		Folder validImportLocation = IXportFolderHelper.calculateValidImportFolder(importCriteria, sourceOwnerName, sv.getPath(), IXportDocumentType.SCHEDULE, sv.getName());
		
		if(validImportLocation == null) {
			if(ConflictResolutionMode.IGNORE.equals(importCriteria.getConflictResolutionMode())) {
				return new IXportDocumentStatistic(IXportDocumentType.SCHEDULE, sv, false, "(IGNORE mode): Schedule already exists, skipping ...");
			} else {
				return new IXportDocumentStatistic(IXportDocumentType.SCHEDULE, sv, false, "Import location not derived");	
			}
		} else {
			String resolvedPath = IXportFolderHelper.makeValidPath(validImportLocation.getPath() + validImportLocation.getName());
			
			if(_logger.isDebugEnabled()) {
				_logger.debug("Calculated import location: ["+resolvedPath+"] (PK:["+validImportLocation.getFolderPk().getId()+"])");
			}
			
			// Check to see if the original owner flagged alongside the schedule exists on this system ...
			boolean sourceUserExists = IXportUtils.doesUserExist(sv.getUserName(), importCriteria, IXportDocumentType.SCHEDULE);
			
			if(_logger.isDebugEnabled()) {
				_logger.debug("Does original owner of schedule ["+sv.getUserName()+"] exist on importing system? ["+sourceUserExists+"]");
			}
			
			if(!sourceUserExists) {
				if(_logger.isDebugEnabled()) {
					_logger.debug("Setting schedule owner to importing user ["+importerUserName+"]");
				}
				sv.setUserName(importerUserName);
			}
			
			// now get the results location and make sure this exists and can be assigned to schedule as a valid path PK (folder)
			
			// updateResultsPath, and pks for results location
			Folder resultsPathImport = IXportFolderHelper.calculateValidImportFolder(importCriteria, sourceOwnerName, sv.getOptions().getReportResultsPath(), IXportDocumentType.SCHEDULE, "!!!!");
			
			if(resultsPathImport == null) {
				String message = "Skipping import of schedule ["+sv.getName()+"] because the results folder it references cannot be derived or created";
				
				_logger.info(message);
				return new IXportDocumentStatistic(IXportDocumentType.SCHEDULE, sv, false, message);
			}
			
			if(_logger.isDebugEnabled()) {
				_logger.debug("Updating schedule ["+sv.getName()+"] with results path PK of ["+resultsPathImport.getFolderPk().getId()+"]");
			}
			
			// The folder key must be set on the options before the existence check, which looks
			// the schedule name up in that folder.
			sv.setPath(resolvedPath);
			sv.getOptions().setFolderPk(validImportLocation.getFolderPk());
			sv.getOptions().setReportResultFolderPk(resultsPathImport.getFolderPk());
			// The stored results path becomes the resolved results folder's path plus its name, so
			// it agrees with the results folder key set above.
			sv.getOptions().setReportResultsPath(resultsPathImport.getPath()+resultsPathImport.getName());
			boolean overwriteSchedule = rs.isScheduleNameExists(sv.getName(), sv.getOptions().getFolderPk());
			
			if(_logger.isDebugEnabled()) {
				_logger.debug("Does schedule already exist? ["+overwriteSchedule+"]");
			}
			
			// An existing schedule with OVERWRITE reuses the existing key and is relinked to the
			// key of its target document. It fails if either key is missing. An existing schedule
			// under any other mode is refused. Otherwise the schedule is created and then checked
			// for.
			if(overwriteSchedule && (ConflictResolutionMode.OVERWRITE.equals(importMode))) {
				WmSchedulePk existingSchedulePK = rs.getSchedulePK(sv.getName(), sv.getOptions().getFolderPk());
				
				if(existingSchedulePK == null) {
					return new IXportDocumentStatistic(IXportDocumentType.SCHEDULE, sv, false, "The existing schedule PK for this schedule could not be found");
				} else {
					// get the existing document being targeted
					WmDocumentForeignKey dependentReportDefinition = this.getTargetDocumentKey(sv.getDocDependPath(), sv.getDocDependName(), rs);
					if(dependentReportDefinition == null) {
						return new IXportDocumentStatistic(IXportDocumentType.SCHEDULE, sv, false, "The report or group referenced by this schedule ("+sv.getDocDependPath()+sv.getDocDependName()+") does not exist");
					} else {
						sv.setSchedulePk(existingSchedulePK);
						sv.setScheduledDocumentKey(dependentReportDefinition);
						_logger.info("Overwriting existing schedule ["+sv.getName()+"] in folder ["+resolvedPath+"] ...");
						rs.updateSchedule(sv);
					}
				}
			} else if(overwriteSchedule){
				return new IXportDocumentStatistic(IXportDocumentType.SCHEDULE, sv, false, "Schedule could not be created or updated.");
			} else {
				_logger.info("Creating schedule ["+sv.getPath()+sv.getName()+"] ...");
				rs.createAllSchedules(new WmScheduleValue[]{sv});	
				
				if(!IXportUtils.doesScheduleExist(sv.getPath(), sv.getName())) {
					return new IXportDocumentStatistic(IXportDocumentType.SCHEDULE, sv, false, "Schedule did not exist after call to create.");
				}
			}
			
			if(_logger.isDebugEnabled()) {
				_logger.debug("importSchedule() - EXIT");
			}
		
			return new IXportDocumentStatistic(IXportDocumentType.SCHEDULE, sv, true, "");
		}
	}
	
	/**
	 * Makes sure each UDC the report depends on exists on the report's datasource. It skips UDCs
	 * already in createdUdcs, which depends on the equals method of WmModuleVersionUdcField. UDCs
	 * that clash with a primitive field are never created. Existing UDCs are updated, skipped or
	 * cause a failure according to the conflict mode.
	 */
	protected void createReportDependentUdcs(WmReportDefValue dbReport, List<WmModuleVersionUdcField> dependentUdcs, IXportImportCriteria criteria, List<WmModuleVersionUdcField> createdUdcs) throws LocalizedException, RemoteException
	{
		if(_logger.isDebugEnabled()) {
			_logger.debug("createReportDependentUdcs() - ENTER ");
		}
		WmUDCEditorSession uds = null;
		try {
			// SecurityException and LocalizedException pass through unchanged. Any other failure
			// to get the editor bean is wrapped with the report name.
			uds = IXportEJBHelper.getUDCEditorBean();
		} catch(SecurityException se) {
			throw se;
		} catch (LocalizedException le){
			throw le;
		} catch(Exception e) {
			_logger.error(e);
			throw new LocalizedException(e,"import.udc.creation.error",dbReport.getName());
		}
		for(int i=0;i<dependentUdcs.size();i++)
		{
			WmModuleVersionUdcField udc = dependentUdcs.get(i);
			//if our importedUdcs list already contains this udc then no point continuing
			if(!createdUdcs.contains(udc)) {
				
				if(_logger.isDebugEnabled()) {
					_logger.debug("Processinging UDC ["+udc.getEntityName()+"."+udc.getFieldName()+"] for report ["+dbReport.getName()+"] ...");
				}
				// get the table, find column with same name as us, if exists, we must skip
				
				boolean exists = IXportUtils.doesPrimitiveFieldExist(dbReport.getDataSourcePk().getName(), udc.getEntityName(), udc.getFieldName());
				
				if(!exists) {
					if(_logger.isDebugEnabled()) {
						_logger.debug("The field does not exist as PEG or PCALC on the target datasource ["+dbReport.getDataSourcePk().getName()+"]");
					}
					
					// check to see if the UDC already exists
					boolean udcExists = uds.doesUdcExist(dbReport.getDataSourcePk(), udc);
					
					if(udcExists) {
						if(_logger.isDebugEnabled()) {
							_logger.debug("UDC already exists ...");
						}
						// An overwritten UDC is not added to createdUdcs. A later report that
						// depends on the same UDC will therefore update it again.
						if(ConflictResolutionMode.OVERWRITE.equals(criteria.getConflictResolutionMode())) {
							_logger.info("Overwriting UDC ["+udc.getEntityName()+"."+udc.getFieldName()+"] ...");
							uds.updateUDC(dbReport.getDataSourcePk(), udc, criteria.getUsername(), criteria.getPassword());
						} else if(ConflictResolutionMode.FAIL_ON_ERROR.equals(criteria.getConflictResolutionMode())) {
							throw new LocalizedException("import.udc.already.exists.error", udc.getFieldName());
						} else if(ConflictResolutionMode.IGNORE.equals(criteria.getConflictResolutionMode())) {
							if(_logger.isDebugEnabled()) {
								_logger.debug("Ignoring existing UDC ["+udc.getFieldName()+"] for import");	
							}
						}
					} else {
						if(!udcExists) {
							if(_logger.isDebugEnabled()) {
								_logger.debug("UDC does not already exist ...");
							}
							_logger.info("Creating UDC ["+udc.getEntityName()+"."+udc.getFieldName()+"] ...");
							uds.createUDC(dbReport.getDataSourcePk(), udc, criteria.getUsername(), criteria.getPassword());
							// Only newly created UDCs are recorded, so later reports in the run
							// skip them.
							createdUdcs.add(udc);
						} 
					}
				} else {
					_logger.info("A primitive field with the same name ("+udc.getEntityName()+"." + udc.getFieldName()+") already exists");
					
					// In FAIL_ON_ERROR mode a name clash with a primitive field throws. In other
					// modes the UDC is skipped and the import of the report continues.
					if(ConflictResolutionMode.FAIL_ON_ERROR.equals(criteria.getConflictResolutionMode())) {
						throw new LocalizedException("import.udc.creation.error",dbReport.getName());		
					} else {
						_logger.info("Cannot overwrite nor create primitive field ["+udc.getEntityName()+"." + udc.getFieldName()+"]. Skipping ...");
					}
				}
			}
		}
		
		if(_logger.isDebugEnabled()) {
			_logger.debug("createReportDependentUdcs() - ENTER ");
		}
	}
	
	/**
	 * Repoints every schedule whose dependency path and name equal the document's exported path
	 * and name, using exact, case-sensitive matches. Returns the number of schedules changed. For
	 * example, a dependency on "/Users/public/Old/" and "Sales", for a report moved to
	 * "/Users/public/New/", gets the new path and the count becomes 1.
	 */
	private int updateSchedulesWithNewTargetLocation(List<MarshallableSchedule> imports, String originalFolderLocation, String docName, String importFolderLocation) {
		if(_logger.isDebugEnabled()) {
			_logger.debug("updateSchedulesWithNewTargetLocation() - ENTER");
		}
		
		int updatedSchedules = 0;
		for(int i=0;i<imports.size();i++) {
			MarshallableSchedule mSchedule = imports.get(i);
			WmScheduleValue schedule = (WmScheduleValue) mSchedule.getDocument(); 
			if(schedule.getDocDependPath().equals(originalFolderLocation) && schedule.getDocDependName().equals(docName)) {
				if(_logger.isDebugEnabled()) {
					_logger.debug("Updating path of target ["+docName+"] referenced by schedule ["+schedule.getName()+"]:\n"
							+ "\t"+"Original Path: ["+originalFolderLocation+"] => New Path ["+importFolderLocation+"]");	
				}
				// The schedule object is changed in place. Writing it back into the wrapper and
				// the list keeps the list entry and the schedule tied together.
				schedule.setDocDependPath(importFolderLocation);
				mSchedule.setDocument(schedule);
				imports.set(i, mSchedule);
				updatedSchedules++;
			}
		}
		
		if(_logger.isDebugEnabled()) {
			_logger.debug("updateSchedulesWithNewTargetLocation() - EXIT");
		}
		
		return updatedSchedules;
	}
	
	/**
	 * Repoints group members that match the report's exported path and name exactly. The count
	 * goes up once per matching member, so one group that lists the same report twice adds 2.
	 */
	private int updateReportGroupsWithNewReportLocation(List<MarshallableReportGroup> imports, String originalFolderLocation, String docName, String replacementLocation) {
		if(_logger.isDebugEnabled()) {
			_logger.debug("updateReportGroupsWithNewReportLocation() - ENTER");
		}
		
		int updatedGroups = 0;
		
		for(int i=0; i<imports.size(); i++) {
			MarshallableReportGroup mGroup = imports.get(i);
			ReportGroup group = (ReportGroup) mGroup.getDocument(); 
			Document[] reports = group.getReports();
			
			for(int j=0; j<reports.length; j++) {
				Document report = reports[j];
				if(report.getPath().equals(originalFolderLocation) && report.getName().equals(docName)) {
					if(_logger.isDebugEnabled()) {
						_logger.debug("Updating path of report ["+docName+"] in report group ["+group.getName()+"]:\n"
								+ "\t"+"Original Path: ["+originalFolderLocation+"] => New Path ["+replacementLocation+"]");	
					}
					report.setPath(replacementLocation);	
					//now update the document with the reports changed
					group.setReports(reports);
					// and update the report group in the list
					imports.set(i, new MarshallableReportGroup(group));
					// update counter
					updatedGroups++;
				}
			}
		}
		
		if(_logger.isDebugEnabled()) {
			_logger.debug("updateReportGroupsWithNewReportLocation() - EXIT");
		}
		return updatedGroups; 
	}
	
	/**
	 * Rebuilds the group's member list, giving each member the report key found on this system by
	 * folder path and report name. The name, path, owner and permissions are copied across. A
	 * missing folder, a missing report or a remote failure throws under the same error key, and
	 * the group is left unchanged.
	 */
	private void populateImportedReportPKs(ReportGroup group) throws LocalizedException, ServerException{
		if(_logger.isDebugEnabled()) {
			_logger.debug("populateImportedReportPKs() - ENTER");
		}
		
		WmReportDefinitionSession rs = IXportEJBHelper.getReportDefSessionBean();
		Document[] oldReports = group.getReports();
		Vector newReports = new Vector();
		
		for(int i=0; i<oldReports.length; i++) {
			Document report = oldReports[i];
			Folder reportFolder = IXportFolderHelper.getFolder(report.getPath());
			if(reportFolder==null){
				throw new LocalizedException("report.group.no_report_key");
			}
			
			WmReportDefPk pk = null;
			try {
				pk = rs.getRepDefPK(report.getName(), reportFolder.getFolderPk());
			} catch (RemoteException re) {
				throw new LocalizedException(re,"report.group.no_report_key");
			}
			
			if(pk!=null){
				if(_logger.isDebugEnabled()) {
					_logger.debug("Updating report ["+report.getName()+"] in group ["+group.getName()+"] with PK ["+pk.getId()+"] ...");	
				}
				//update existing pk
				Document newReport = new Document(pk);
				newReport.setName(report.getName());
				newReport.setPath(report.getPath());
				newReport.setUserName(report.getUserName());
				newReport.setPermissions(report.getPermissions());
				newReports.add(newReport);
			} else {
				throw new LocalizedException("report.group.no_report_key");
			}
		}
		// The members are replaced only after every one of them has resolved, so a failure
		// part-way leaves the original members in place.
		group.setReports((Document[]) newReports.toArray(new Document[0]));
		
		if(_logger.isDebugEnabled()) {
			_logger.debug("populateImportedReportPKs() - EXIT");
		}
	}
	
	/**
	 * Finds the key of the document a schedule targets, by folder path and name. A report key is
	 * tried first, then a report-group key. If both a report and a group have the name, the report
	 * wins. Returns null when the folder or both lookups come up empty.
	 */
	private WmDocumentForeignKey getTargetDocumentKey(String targetPath, String targetDocName, WmReportDefinitionSession reportDefSS) throws LocalizedException, RemoteException {
		
		if(_logger.isDebugEnabled()) {
			_logger.debug("getTargetDocumentKey() - ENTER");
		}
		
		WmDocumentForeignKey fk = null;
		
		Folder folder = IXportFolderHelper.getFolder(targetPath);
		
		if(folder != null) {
			WmReportDefPk reportKey = reportDefSS.getRepDefPK(targetDocName, folder.getFolderPk());
			
			if(reportKey != null) {
				if(_logger.isDebugEnabled()) {
					_logger.debug("Target document ["+targetPath+targetDocName+"] is a REPORT");	
				}
				return reportKey;
			} else {
				ReportGroupPk groupKey = reportDefSS.getReportGroupPk(targetDocName, folder.getFolderPk());
				
				if(groupKey != null) {
					if(_logger.isDebugEnabled()) {
						_logger.debug("Target document ["+targetPath+targetDocName+"] is a REPORT GROUP");
					}
					fk = groupKey;
				}
			}
		} else {
			_logger.warn("Could not find target document ["+targetPath+targetDocName+"] because the folder could not be found");
		}
		
		if(_logger.isDebugEnabled()) {
			_logger.debug("getTargetDocumentKey() - EXIT");
		}
		
		return fk;
	}
}
