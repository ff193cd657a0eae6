/*
 * Builds a report export: it gathers report definitions, folders and, for the "schedule" export
 * type, schedules plus the report groups they run and those groups' member reports, then marshals
 * everything to XML with Castor. exportAllData drives a fixed order: identifyExportDocuments fills
 * the shared instance sets, the four add methods read those sets into one marshallable data set
 * and return per-document statistics, and marshall writes the XML to a temp file, reads it back as
 * a DOM and patches it. When UDCs are requested, each report's dependent UDC fields are resolved
 * through three instance caches keyed by entity, datasource name and field path, so a field
 * repeated across reports is looked up once. The caches and reportGroups persist on the instance
 * between calls, while reports, schedules and folders are replaced on each run.
 */
package com.ibm.cli.ixport.report.api.impl;

import com.ibm.cli.ixport.common.IXportDocumentType;
import com.ibm.cli.ixport.common.IXportEJBHelper;
import com.ibm.cli.ixport.common.IXportUtils;
import com.ibm.cli.ixport.report.api.IXportDocumentStatistic;
import com.ibm.cli.ixport.report.api.IXportExportCriteria;
import com.ibm.cli.ixport.report.api.IXportResult;
import com.ibm.cli.ixport.report.jaxb.MarshallableFolder;
import com.ibm.cli.ixport.report.jaxb.MarshallableImportExportDefinition;
import com.ibm.cli.ixport.report.jaxb.MarshallableReportDefinition;
import com.ibm.cli.ixport.report.jaxb.MarshallableReportGroup;
import com.ibm.cli.ixport.report.jaxb.MarshallableSchedule;
import com.watchmark.common.exception.LocalizedException;
import com.watchmark.common.logging.LogHelper;
import com.watchmark.common.util.WmSqlUtil;
import com.watchmark.common.util.WmXmlUtil;
import com.watchmark.prospect.api.document.DocumentTypes;
import com.watchmark.prospect.datasources.WmDataSourceUtil;
import com.watchmark.prospect.enterprise.api.CommonField;
import com.watchmark.prospect.enterprise.api.UdcField;
import com.watchmark.prospect.enterprise.api.WmApiEntity;
import com.watchmark.prospect.enterprise.api.WmDataSourcePk;
import com.watchmark.prospect.enterprise.api.WmModuleVersion;
import com.watchmark.prospect.enterprise.api.WmModuleVersionUdcField;
import com.watchmark.prospect.enterprise.api.client.WmEnterpriseMappingSession;
import com.watchmark.prospect.enterprise.api.client.WmUDCEditorSession;
import com.watchmark.prospect.enterprise.api.document.Document;
import com.watchmark.prospect.enterprise.api.folderClient.Folder;
import com.watchmark.prospect.enterprise.api.folderImpl.FolderApi;
import com.watchmark.prospect.enterprise.api.reportDefClient.WmFilterExpRow;
import com.watchmark.prospect.enterprise.api.reportDefClient.WmNonStoredBH;
import com.watchmark.prospect.enterprise.api.reportDefClient.WmReportDefPk;
import com.watchmark.prospect.enterprise.api.reportDefClient.WmReportDefValue;
import com.watchmark.prospect.enterprise.api.reportDefClient.WmReportDefinitionSession;
import com.watchmark.prospect.enterprise.api.reportDefClient.WmReportField;
import com.watchmark.prospect.enterprise.api.reportDefClient.WmScheduleValue;
import com.watchmark.prospect.enterprise.api.reportGroupClient.ReportGroup;
import com.watchmark.prospect.enterprise.api.reportGroupClient.ReportGroupPk;
import com.watchmark.prospect.enterprise.common.ProspectPropsCache;
import com.watchmark.prospect.enterprise.folder.client.WmDocumentForeignKey;
import com.watchmark.prospect.enterprise.folder.impl.wrapper.WmFolderKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.util.LocalConfiguration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.NodeType;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Not thread-safe in use: every export run writes the same instance fields, so one instance serves
 * one export at a time.
 */
public class ExportReportImpl
{
	private static Logger _logger = LogHelper.getLogger(ExportReportImpl.class);
	
	/**
	 * Cache from datasource name to the module versions the mapping bean returns for it, filled
	 * lazily in getUdcDependentUdcs.
	 */
	private Map<String, List<WmModuleVersion>> _datasourceMap = new HashMap<String, List<WmModuleVersion>>();
	/**
	 * Cache from entity name to a map of that entity's UDC fields keyed by makeFullFieldPath. The
	 * key ignores the datasource, so a list loaded for the first report of an entity is reused for
	 * later reports of that entity on other datasources.
	 */
	private Map<String, Map<String, UdcField>> _entityMap = new HashMap<String, Map<String, UdcField>>();
	/**
	 * Cache from a field's full path to the list holding the field itself followed by its
	 * dependent UDCs; only filled when the field is a UDC.
	 */
	private Map<String, List<WmModuleVersionUdcField>> _udcFieldSetMap = new HashMap<String, List<WmModuleVersionUdcField>>();
	
	/**
	 * Report definitions to export; replaced by identifyExportDocuments, then extended with
	 * members of scheduled report groups.
	 */
	private HashSet<WmReportDefValue> reports = new HashSet<WmReportDefValue>();
	/**
	 * Report groups found through schedules; never reassigned, only added to.
	 */
	private HashSet<ReportGroup> reportGroups = new HashSet<ReportGroup>();
	private HashSet<Folder> folders = new HashSet<Folder>();
	private HashSet<WmScheduleValue> schedules = new HashSet<WmScheduleValue>();
	
	/**
	 * Set by exportAllData before any other step and read by every later method, so the private
	 * methods must not run before it is assigned.
	 */
	private IXportExportCriteria exportCriteria;

	static {
		// Castor's shared configuration is changed once at class load: indented output, and
		// primitive properties written as elements rather than attributes; the export XML layout,
		// including the patcher's tag lookups, depends on this.
		Properties castorProps = LocalConfiguration.getInstance().getProperties();
		castorProps.setProperty("org.exolab.castor.indent", Boolean.TRUE.toString());
		castorProps.setProperty("org.exolab.castor.xml.introspector.primitive.nodetype", "element");

		// Reads the node type back so the log shows whether the setting above took effect.
		if (NodeType.ATTRIBUTE == LocalConfiguration.getInstance().getPrimitiveNodeType().getType()) {
			_logger.info("[ExportReportImpl]: Primitive node type is [ATTRIBUTE]");	
		}
		else if (NodeType.ELEMENT == LocalConfiguration.getInstance().getPrimitiveNodeType().getType()) {
			_logger.info("[ExportReportImpl]: Primitive node type is [ELEMENT]");	
		}
		else {
			_logger.warn("[ExportReportImpl]: Primitive node type is [UNKNOWN]");
		}
  }
  
  /**
   * Runs the whole export and returns a result holding the document statistics, the patched XML
   * DOM and the encoding used. Statistics are appended in the order reports, schedules, report
   * groups, folders.
   */
  public IXportResult exportAllData(IXportExportCriteria exportCriteria, Mapping mapping) throws LocalizedException,
  RemoteException
  {
	  if (_logger.isDebugEnabled()) {
		  _logger.debug("exportAllData() - ENTER");
	  }
	  
	  // Stored first because identifyExportDocuments and all add methods read the criteria from
	  // the field.
	  this.exportCriteria = exportCriteria;
	  
	  _logger.info("===================");
	  _logger.info("Export starting ...");
	  _logger.info("===================");
	  
  	IXportResult result = new IXportResult();
  	MarshallableImportExportDefinition dataSet = new MarshallableImportExportDefinition();
  	
  	// Must precede the add methods, which only read the sets this call fills.
  	identifyExportDocuments();
  	
  	result.addAllDocumentStatistics(addReportsToDataSet(dataSet));
  	result.addAllDocumentStatistics(addSchedulesToDataSet(dataSet));
  	result.addAllDocumentStatistics(addReportGroupsToDataSet(dataSet));
  	result.addAllDocumentStatistics(addFoldersToDataSet(dataSet));
  	
  	// Marshal with the configured encoding rather than the VM default.
  	String encoding = ProspectPropsCache.getInstance().getProperty("web.reporting.results.store.encoding"); 
  	// The encoding is stored next to the DOM so the caller knows which charset the XML was written
  	// and parsed with.
  	result.addOperationProduct(IXportResult.PRODUCT_EXPORT_XML, marshall(mapping, dataSet, encoding));
  	result.addOperationProduct(IXportResult.PRODUCT_XML_ENCODING, encoding);
  	
  	if (_logger.isDebugEnabled()) {
  		_logger.debug("exportAllData() - EXIT");
  	}

  	return result;
  }

  /**
   * Identifies the set of all reporting documents that need to be exported based on
   * option/criteria specified by user.
   * 
   * @throws LocalizedException thrown in case anything prevents us from identifying the
   * set of documents to be exported.
   * @throws RemoteException to be re-thrown if necessary
   */
  private void identifyExportDocuments() throws LocalizedException, RemoteException
  {
  	// Fetched outside the try blocks, so a failure obtaining the bean propagates unwrapped.
  	WmReportDefinitionSession reportDefSessionBean = IXportEJBHelper.getReportDefSessionBean();

  	// SecurityException and LocalizedException pass through unchanged; any other failure is logged
  	// and wrapped with a message key naming what could not be retrieved. The same pattern repeats
  	// throughout.
  	try{
  		if (_logger.isDebugEnabled()) {
  			_logger.debug("identifyExportDocuments() - ENTER");
  		}

  		WmReportDefValue[] wmReportDefValueArr = reportDefSessionBean.getAllReportDefs(exportCriteria.getSourceFolder(),
  				exportCriteria.getSearchPattern(),
  				exportCriteria.getDatasource(),
  				exportCriteria.isRecursive());
  		// The HashSet drops entries that are equal under WmReportDefValue's equals, and its
  		// iteration order, which later fixes the order of reports in the XML, is unspecified.
  		reports = new HashSet<WmReportDefValue>(Arrays.asList(wmReportDefValueArr));

  		if (_logger.isDebugEnabled()) {
  			_logger.debug("Found ["+ reports.size() +"] relevant report definitions for export");
  		}

  	}catch(SecurityException e){
  		throw e;
  	}catch(LocalizedException e){
  		throw e;
  	}catch(Exception e){
  		_logger.error(e);
  		throw new LocalizedException(e, "export.report.retrieval.error");
  	}

  	// Only the "schedule" export type adds schedules, the report groups they run and those groups'
  	// reports.
  	if(exportCriteria.getExportType().equals("schedule")){
  		if (_logger.isDebugEnabled()) {
  			_logger.debug("-schedule option selected => including schedules in the dataset");
  		}

  		try{
  			WmScheduleValue[] wmScheduleValueArr =  reportDefSessionBean.getAllSchedulesForReports(exportCriteria.getSourceFolder(),
  					exportCriteria.getSearchPattern(),
  					exportCriteria.getDatasource(),
  					exportCriteria.isRecursive());
  			schedules = new HashSet<WmScheduleValue>(Arrays.asList(wmScheduleValueArr));
  		}catch(SecurityException e){
  			throw e;
  		}catch(LocalizedException e){
  			throw e;
  		}catch(Exception e){
  			_logger.error(e);
  			throw new LocalizedException(e, "export.schedule.retrieval.error");
  		}

  		if (_logger.isDebugEnabled()) {
  			_logger.debug("Found ["+ schedules.size() +"] relevant schedules for export");
  		}

  		// Schedules whose scheduled document is a report group pull that group and its report
  		// definitions into the export, so group members are exported even if the folder and
  		// pattern search did not return them. Schedules of single reports add nothing here.
  		for(WmScheduleValue schedule : schedules)
  		{
  			WmDocumentForeignKey scheduledDocKey = schedule.getScheduledDocumentKey();

  			if(DocumentTypes.isReportGroupType(scheduledDocKey.getDocumentType()))
  			{
  				try{
  					ReportGroup reportGroup = reportDefSessionBean.getReportGroup(
  							(ReportGroupPk)scheduledDocKey);
  					reportGroups.add(reportGroup);

  					Document[] repDefs = reportGroup.getReports();

  					// Only members whose foreign key is a report-definition type are fetched;
  					// other document types in a group are skipped.
  					for(Document repDef : repDefs)
  					{
  						WmDocumentForeignKey reportFk = repDef.fetchDocFk();
  						if(DocumentTypes.isReportDefType(reportFk.getDocumentType())){
  							WmReportDefValue reportDef = reportDefSessionBean.getRepDef((WmReportDefPk)reportFk);
  							if(!reports.contains(reportDef)){
  								reports.add(reportDef);
  							}
  						}
  					}
  				}catch(SecurityException e){
  					throw e;
  				}catch(LocalizedException e){
  					throw e;
  				}catch(Exception e){
  					_logger.error(e);
  					throw new LocalizedException(e, "export.group.retrieval.error");
  				}
  			}
  		}
  	}

  	// One connection serves every path lookup and is closed in the finally block even when a
  	// lookup throws.
  	Connection con = null;
  	FolderApi folderApi = new FolderApi();
 
  	try
  	{
  		con = WmDataSourceUtil.getConnection();
  		
  		// Fill in missing report paths from the folder attached to the report.
  		for(WmReportDefValue repDef : reports)
  		{
  			// Runs after group members were added, so reports pulled in through groups get their
  			// paths too. A null or empty path triggers the lookup.
  			if(repDef.getPath()==null ||"".equals(repDef.getPath()))
  			{
  				if(repDef.getReportSpec().getFolderPk()!=null){
  					if (_logger.isDebugEnabled()) {
  						_logger.debug("Looking up path for report [" + repDef.getName() + "] - " +
  								"folder PK [" + repDef.getReportSpec().getFolderPk().getId() + "]");
  					}
  					String path = folderApi.fetchFolderPath(con, repDef.getReportSpec().getFolderPk());
  					if (_logger.isDebugEnabled()) {
  						_logger.debug("Updating report ["+ repDef.getName() +"] with path ["+
  								path +"]");
  					}
  					repDef.setPath(path);
  				}else{
  					// A report with neither a path nor a folder key aborts the whole export,
  					// naming the report.
  					throw new LocalizedException("export.report.path.retrieval.error", repDef.getName());
  				}
  			}
  		}
  	}
  	finally 
  	{
  		WmSqlUtil.closeConnection(con);
  	}

  	try{
  		// Folders are selected only by source folder and the recursive flag; the search pattern
  		// and datasource do not narrow them.
  		Folder[] fldrArr =  reportDefSessionBean.getAllFolders(exportCriteria.getSourceFolder(),
  				exportCriteria.isRecursive());      
  		folders = new HashSet<Folder>(Arrays.asList(fldrArr));
  		if (_logger.isDebugEnabled()) {
  			_logger.debug("Found ["+ folders.size() +"] relevant folders for export");
  		}
  	}catch(SecurityException e){
  		throw e;
  	}catch(LocalizedException e){
  		throw e;
  	}catch(Exception e){
  		_logger.error(e);
  		throw new LocalizedException(e, "export.folder.retrieval.error");
  	}
  	if (_logger.isDebugEnabled()) {
  		_logger.debug("identifyExportDocuments() - EXIT");
  	}
  }

  /**
   * Adds each valid report with at least one field as a marshallable definition, plus its
   * dependent UDCs when requested. An invalid report gets a failure statistic carrying the
   * validation message and is skipped; a valid report with an empty field array is neither added
   * nor counted.
   */
  private List<IXportDocumentStatistic> addReportsToDataSet(MarshallableImportExportDefinition dataSet)throws LocalizedException, RemoteException{

  	if (_logger.isDebugEnabled()) {
  		_logger.debug("addDefinitionsToDataSet() - ENTER");
  		_logger.debug("Number of report definitions to be added: ["+ reports.size() + "]");  	
  	}
  	List<IXportDocumentStatistic> reportStats = new ArrayList<IXportDocumentStatistic>();
  	try
  	{
  		for (WmReportDefValue report : reports)
  		{
  			try
  			{
  				// Validity is signalled by valid() throwing a LocalizedException, whose message is
  				// copied into the statistic.
  				report.valid();
  			}
  			catch (LocalizedException invalidReportException)
  			{
  				reportStats.add(new IXportDocumentStatistic(IXportDocumentType.REPORT, report, false,
  						"Report is invalid: [" + invalidReportException.getMessage() + "], excluding from " +
  						"export set"));
  				
  				continue;
  			}
  			
  			List<WmModuleVersionUdcField> udcFieldsList;
  			if(Arrays.asList(report.getReportFields().getFields()).size()>0){   	  		
  				MarshallableReportDefinition marshalDef = new MarshallableReportDefinition(report);

  				// UDC lookups happen only when the criteria asks for them, so they are the only
  				// part of this loop that calls other session beans.
  				if(exportCriteria.isUdcsIncluded()){
	  				udcFieldsList = getReportDependentUdcs(report);
	  				for (int i = 0; i < udcFieldsList.size(); i++) {
	  					marshalDef.addDependentUdc(udcFieldsList.get(i));
	  				}
  				}
  				
  				dataSet.addReportDefinition(marshalDef);
  				reportStats.add(new IXportDocumentStatistic(IXportDocumentType.REPORT, report, true, ""));
  				
  				if (_logger.isDebugEnabled()) {
  					_logger.debug("Adding report [" + report.getPath() + report.getName() +
  						"] to export data set ...");
  				}
  			}
  		}
  	}
  	catch(SecurityException e) {
  		throw e;
  	}
  	catch(LocalizedException e){
  		throw e;
  	}
  	catch(Exception e){
  		_logger.error(e);
  		throw new LocalizedException(e, "export.udc.retrieval.error", "<report_name>");
  	}
  	
  	if (_logger.isDebugEnabled()) {
  		_logger.debug("addDefinitionsToDataSet() - EXIT");
  	}
  	return reportStats;
  }

  /**
   * Adds each valid report group, but only for the "schedule" export type; otherwise it returns an
   * empty list.
   */
  private List<IXportDocumentStatistic> addReportGroupsToDataSet(MarshallableImportExportDefinition dataSet)throws LocalizedException, RemoteException {
  	if (_logger.isDebugEnabled()) {
  		_logger.debug("addReportGroupsToDataSet() - ENTER");
  		_logger.debug("Number of report groups to be added: ["+ reportGroups.size() +"]");
  	}
  	
	List<IXportDocumentStatistic> reportGroupStats = new ArrayList<IXportDocumentStatistic>();
  	
  	if(exportCriteria.getExportType().equals("schedule")){
  		try{
  			for(ReportGroup grp : reportGroups) {
  				try
  				{
  					grp.valid();
  				}
  				catch (LocalizedException invalidReportGroupException)
  				{
  					reportGroupStats.add(new IXportDocumentStatistic(IXportDocumentType.REPORT_GROUP, grp, false,
  							"Report group is invalid: [" + invalidReportGroupException.getMessage() + "], " +
  							"excluding from export set"));
  					
  					continue;
  				}
  				
	  			MarshallableReportGroup marshalGroup = new MarshallableReportGroup(grp);
	  			dataSet.addReportGroup(marshalGroup);
	  			reportGroupStats.add(new IXportDocumentStatistic(IXportDocumentType.REPORT_GROUP, grp, true, ""));
	  			
  				if (_logger.isDebugEnabled()) {
  					_logger.debug("Adding report group [" + grp.getPath() + grp.getName() +
  						"] to export data set ...");
  				}
  			}
  		}
  		catch(SecurityException e) {
  			throw e;
  		}
  		catch(Exception e){
  			_logger.error(e);
  			throw new LocalizedException(e, "export.schedule.retrieval.error");
  		}
  	}
  	if (_logger.isDebugEnabled()) {
  		_logger.debug("addReportGroupsToDataSet() - EXIT");
  	}
  	return reportGroupStats;
  }

  /**
   * Adds each valid schedule for the "schedule" export type; invalid ones get a failure statistic,
   * and other types yield an empty list.
   */
  private List<IXportDocumentStatistic> addSchedulesToDataSet(MarshallableImportExportDefinition dataSet) throws LocalizedException, RemoteException{
  	if (_logger.isDebugEnabled()) {
  		_logger.debug("addSchedulesToDataSet() - ENTER");
  		_logger.debug("Number of schedules to be added: ["+ schedules.size() +"]");
  	}
  	
	List<IXportDocumentStatistic> scheduleStats = new ArrayList<IXportDocumentStatistic>();
  	
  	if(exportCriteria.getExportType().equals("schedule")){
  		try{
  			for(WmScheduleValue sched : schedules) {
  				try
  				{
  					sched.valid();
  				}
  				catch (LocalizedException invalidScheduleException)
  				{
  					scheduleStats.add(new IXportDocumentStatistic(IXportDocumentType.SCHEDULE, sched, false,
  							"Schedule is invalid: [" + invalidScheduleException.getMessage() + "], excluding " +
  							"from export set"));
  					
  					continue;
  				}
  				
	  			MarshallableSchedule marshalSch = new MarshallableSchedule(sched);
	  			dataSet.addSchedule(marshalSch);
	  			scheduleStats.add(new IXportDocumentStatistic(IXportDocumentType.SCHEDULE, sched, true, ""));
	  			
  				if (_logger.isDebugEnabled()) {
  					_logger.debug("Adding schedule [" + sched.getPath() + sched.getName() +
  						"] to export data set ...");
  				}
  			}
  		}
  		catch(SecurityException e) {
  			throw e;
  		}
  		catch(Exception e){
  			_logger.error(e);
  			throw new LocalizedException(e, "export.schedule.retrieval.error");
  		}
  	}
  	
  	if (_logger.isDebugEnabled()) {
  		_logger.debug("addSchedulesToDataSet() - EXIT");
  	}
  	return scheduleStats;
  }

  /**
   * Folders are added for every export type, using the same validate-then-add pattern as reports.
   */
  private List<IXportDocumentStatistic> addFoldersToDataSet(MarshallableImportExportDefinition dataSet)throws LocalizedException, RemoteException{
  	if (_logger.isDebugEnabled()) {
  		_logger.debug("addFoldersToDataSet() - ENTER");
  		_logger.debug("Number of folders to be added: ["+ folders.size() +"]");
  	}
  	
	List<IXportDocumentStatistic> folderStats = new ArrayList<IXportDocumentStatistic>();
  	
  	try
  	{
  		for (Folder f : folders) {
  			try
  			{
  				f.valid();
  			}
  			catch (LocalizedException invalidFolderException)
  			{
  				folderStats.add(new IXportDocumentStatistic(IXportDocumentType.FOLDER, f, false,
  						"Folder is invalid: [" + invalidFolderException.getMessage() + "], excluding from " +
  						"export set"));
  				
  				continue;
  			}
  			
  			MarshallableFolder marshalFldr = new MarshallableFolder(f);
  			dataSet.addFolder(marshalFldr);
  			folderStats.add(new IXportDocumentStatistic(IXportDocumentType.FOLDER, f, true, ""));
  			
  			if (_logger.isDebugEnabled()) {
  				_logger.debug("Adding folder [" + f.getPath() + f.getName() + "] to export data set ...");
  			}
  		}
  	}
  	catch(SecurityException e) {
  		throw e;
  	}
  	catch(Exception e){
  		_logger.error(e);
  		throw new LocalizedException(e, "export.folder.retrieval.error");
  	}
  	if (_logger.isDebugEnabled()) {
  		_logger.debug("addFoldersToDataSet() - EXIT");
  	}
  	
  	return folderStats;
  }


  /**
   * Marshals the data set through a temp XML file rather than straight to a DOM, then parses the
   * file back with the same encoding and patches it.
   */
  private org.w3c.dom.Document marshall(Mapping map, MarshallableImportExportDefinition dataSet, String encoding) throws LocalizedException, RemoteException{
  	if (_logger.isDebugEnabled()) {
  		_logger.debug("marshall() - ENTER");
  	}
  	
  	_logger.info("Setting encoding for export to [" + encoding + "]");
  	
  	File tmpFile = null;
  	try
  	{
  		tmpFile = IXportUtils.newTempXmlFile();
  	}
  	catch (IOException e)
  	{
  		// A temp file that cannot be created surfaces as an unchecked exception rather than a
  		// LocalizedException.
  		throw new RuntimeException("Error creating temporary XML file", e);
  	}
  	
  	// The try-with-resources closes and flushes the writer before the file is re-read below; left
  	// open, the parser could see truncated XML.
  	try (Writer writer = new OutputStreamWriter(new FileOutputStream(tmpFile), encoding))
  	{
  		Marshaller marshaller = new Marshaller(writer);
  		marshaller.setMapping(map);
  		// Keeps the encoding named in the XML declaration the same as the charset the writer uses.
  		marshaller.setEncoding(encoding);
  		marshaller.marshal(dataSet);
  	}
  	catch (Exception e)
  	{
  		_logger.error(e);
  		throw new LocalizedException(e, "export.marshalling.error");
  	}
  	
  	// Convert temp XML file back into a DOM object so it can be patched.
  	org.w3c.dom.Document exportDoc;
  	try
  	{
  		// Reads with the same charset used for writing, so non-ASCII text survives the round trip.
  		exportDoc = WmXmlUtil.convertReaderToDocument(new InputStreamReader(new FileInputStream(tmpFile), encoding));
  	}
  	catch (Exception e)
  	{
  		throw new LocalizedException(e, "export.marshalling.error", ": Error converting export to Document.");
  	}
  	
  	exportDoc = IXportCastorPatcher.patchExportXML(exportDoc);

  	if (_logger.isDebugEnabled()) {
  		_logger.debug("marshall() - EXIT");
  	}

		return exportDoc;
  }

  /**
   * Collects the UDCs a report depends on from three places: report fields in the "UDC" group, the
   * field of a non-stored busy hour, and each traffic filter expression row. Results are merged
   * without duplicates in first-seen order; for example, fields yielding [A,B] and [B,C] give
   * [A,B,C].
   */
  private List<WmModuleVersionUdcField> getReportDependentUdcs(WmReportDefValue repDef) throws LocalizedException, RemoteException{
  	if (_logger.isDebugEnabled()) {
  		_logger.debug("getReportDependentUdcs() - ENTER");
  	}
  	List<WmModuleVersionUdcField> udcFields = new ArrayList<WmModuleVersionUdcField>();
  	WmReportField[] reportFields = repDef.getReportFields().getFields();

  	WmUDCEditorSession editor = null;
  	WmEnterpriseMappingSession mapping = null;

  	try{
  		// Both beans are obtained once per report and shared by every lookup for that report.
  		editor = IXportEJBHelper.getUDCEditorBean();
  		mapping = IXportEJBHelper.getEnterpriseMappingSessionBean();
  	}catch(SecurityException e){
  		throw e;
  	}catch(LocalizedException e){
  		throw e;
  	}catch(Exception e){
  		_logger.error(e);
  		throw new LocalizedException(e, "import.udc.creation.error", repDef.getName());
  	}

  	//Process report fields
  	for(int j=0; j < reportFields.length; j++)
  	{
  		WmReportField reportField = reportFields[j];

  		// Only report fields grouped as "UDC" are checked here, while the busy-hour and filter
  		// fields below are checked regardless; a field that is not a UDC of its entity just yields
  		// an empty list.
  		if("UDC".equals(reportField.getGroupName())){
  			List<WmModuleVersionUdcField> dependantUdcs = getUdcDependentUdcs(reportField, repDef.getDataSourcePk(), mapping, editor);
  			for(int k=0;k<dependantUdcs.size();k++){
  				if(!udcFields.contains(dependantUdcs.get(k))){
  					udcFields.add(dependantUdcs.get(k));
  				}
  			}
  		}
  	}

  	//Process busy hour
  	if(repDef.getBusyHour() instanceof WmNonStoredBH){
  		List<WmModuleVersionUdcField> dependantUdcs = getUdcDependentUdcs(((WmNonStoredBH)repDef.getBusyHour()).getField(), repDef.getDataSourcePk(), mapping, editor);
  		for(int k=0;k<dependantUdcs.size();k++){
  			if(!udcFields.contains(dependantUdcs.get(k))){
  				udcFields.add(dependantUdcs.get(k));
  			}
  		}
  	}

  	//Process filter expression rows
  	if(repDef.getTrafficFilterExp()!=null){
  		WmFilterExpRow[] filterExpRows = repDef.getTrafficFilterExp().getExpressionRows();
  		for(int k=0; k< filterExpRows.length;k++){
  			List<WmModuleVersionUdcField> dependantUdcs = getUdcDependentUdcs(filterExpRows[k].getField(), repDef.getDataSourcePk(), mapping, editor);
  			for(int l=0;l<dependantUdcs.size();l++){
  				if(!udcFields.contains(dependantUdcs.get(l))){
  					udcFields.add(dependantUdcs.get(l));
  				}
  			}
  		}
  	}

  	if (_logger.isDebugEnabled()) {
  		_logger.debug("getReportDependentUdcs() - EXIT");
  	}
  	return udcFields;
  }

  /**
   * Returns the list of UDCs that are dependent on the <code>field</code> argument passed
   * into this method.
   * 
   * @param field field which we want to get a full dependent UDC listing for
   * @param dsPk datasource key, whose name is used as hint for looking up relevant modules
   * @param mapping mapping session bean
   * @param editor UDC editor session bean
   * @return a non-<code>null</code> List of UDC instances
   */
  private List<WmModuleVersionUdcField> getUdcDependentUdcs(CommonField field, WmDataSourcePk dsPk, WmEnterpriseMappingSession mapping, WmUDCEditorSession editor) 
	  throws LocalizedException, RemoteException
  {
  	if (_logger.isDebugEnabled()) {
  		_logger.debug("getUdcDependentUdcs() - ENTER");
  	}
  	// Returns a cached list on a hit; that same list object is returned to every caller, so
  	// callers copy its entries rather than changing it.
  	String dsName = dsPk.getName();
  	String entityName = field.getEntityName();
  	List<WmModuleVersionUdcField> udcFields = _udcFieldSetMap.get(makeFullFieldPath(field));
  	if(udcFields==null){
  		udcFields = new ArrayList<WmModuleVersionUdcField>();
  		Map<String, UdcField> udcSet = _entityMap.get(entityName);
  		if(udcSet==null){
  			udcSet = new HashMap<String, UdcField>();
  			// The entity's UDC list is loaded once; if two entries share a full path, the first
  			// one kept wins.
  			UdcField[] fieldArr = editor.getUDCList(dsPk, new WmApiEntity(entityName));
  			for(int i=0;i<fieldArr.length;i++){
  				if(!udcSet.containsKey(makeFullFieldPath(fieldArr[i]))){
  					udcSet.put(makeFullFieldPath(fieldArr[i]), fieldArr[i]);
  				}
  			}
  			_entityMap.put(entityName, udcSet);
  		}

  		WmModuleVersionUdcField udcField = (WmModuleVersionUdcField) udcSet.get(makeFullFieldPath(field));
  		// A field that is not among its entity's UDCs returns an empty list and is not cached, so
  		// later calls repeat the map lookup, though not the bean call.
  		if(udcField==null){
  			return new ArrayList<WmModuleVersionUdcField>();
  		}
  		udcFields.add(udcField);

  		List<WmModuleVersion> modules = _datasourceMap.get(dsName);
  		if(modules==null){
  			modules = Arrays.asList(mapping.getModuleVersionsFromDataSource(dsName));
  			_datasourceMap.put(dsName, modules);
  		}
  		WmModuleVersionUdcField[] moduleUdcs = new WmModuleVersionUdcField[0];
  		boolean found = false;
  		// Modules are tried in order and the first one that returns a non-empty array wins. With
  		// modules [M1,M2,M3], where M1 returns none and M2 returns [u1,u2], M3 is never asked and
  		// the result is [field,u1,u2].
  		for(int i=0;i<modules.size() && found == false;i++){
  			moduleUdcs = mapping.getDependantUdcFields(modules.get(i), udcField);
  			if(moduleUdcs!=null && moduleUdcs.length>0){
  				found = true;
  			}
  		}

  		for(int i=0;i<moduleUdcs.length;i++){
  			// The contains check keeps the field from appearing twice if a module lists it among
  			// its own dependents.
  			if(!udcFields.contains(moduleUdcs[i])){
  				udcFields.add(moduleUdcs[i]);
  			}
  		}
  		_udcFieldSetMap.put(makeFullFieldPath(field), udcFields);

  	}

  	if (_logger.isDebugEnabled()) {
  		_logger.debug("getUdcDependentUdcs() - EXIT");
  	}
  	
  	return udcFields;
  }

  private String makeFullFieldPath(CommonField field){
  	// The key is upper-cased entity and field names joined by a dot, so entity "Cell" with field
  	// "drops" becomes "CELL.DROPS" and case variants share one cache entry.
  	return field.getEntityName().toUpperCase()+"."+field.getFieldName().toUpperCase();
  }
  
  /**
   * Post-processes Castor's DOM in place: it declares the xsi namespace on the root, adds xsi:type
   * Java class names to folder and report-group elements and their key elements, and strips the
   * _int, _float and string children from filter expression rows.
   */
  private static class IXportCastorPatcher
  {
  	
  	private static final String ATTRIBUTE_XSI_TYPE = "xsi:type";
  	
  	/**
  	 * Each type value is this prefix plus a canonical class name, as in "java:" followed by
  	 * Folder's canonical name.
  	 */
  	private static final String PREFIX_TYPE_JAVA = "java:";
  	private static final String CLASS_NAME_REPORT_GROUP = PREFIX_TYPE_JAVA + ReportGroup.class.getCanonicalName();
  	private static final String CLASS_NAME_REPORT_GROUP_PK = PREFIX_TYPE_JAVA + ReportGroupPk.class.getCanonicalName();
  	private static final String CLASS_NAME_FOLDER = PREFIX_TYPE_JAVA + Folder.class.getCanonicalName();
  	private static final String CLASS_NAME_FOLDER_PK = PREFIX_TYPE_JAVA + WmFolderKey.class.getCanonicalName();
  	
    public static org.w3c.dom.Document patchExportXML(org.w3c.dom.Document exportDoc)
            throws LocalizedException
    {
        // The namespace declaration binds the xsi prefix used by the xsi:type attributes the next
        // patches add. The patches then run in the order folders, report groups, filter rows.
        exportDoc.getDocumentElement().setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        return patchReportFilterExpressionRowXML(
                    patchReportGroupXML(
                            patchFolderXML(exportDoc)));
    }
  	
  	/**
  	 * Function which adds xsi:type information into <report-group/> and 
  	 * <report-group-pk/> elements in export XML.
  	 */
  	private static org.w3c.dom.Document patchReportGroupXML(org.w3c.dom.Document exportXML)
  	{
  		// getElementsByTagName searches all descendants, not just children.
  		NodeList reportGroupsElements = exportXML.getDocumentElement().getElementsByTagName("Report-Groups");
  		
  		for (int x = 0; x < reportGroupsElements.getLength(); x++)
  		{
  			Element reportGroupsElement = (Element)reportGroupsElements.item(x);
  			// Only the first report-group inside each Report-Groups element, and the first
  			// report-group-pk inside that group, are patched.
  			Element reportGroupElement = (Element)
  				reportGroupsElement.getElementsByTagName("report-group").item(0);
  			Element reportGroupPkElement = (Element)
  				reportGroupElement.getElementsByTagName("report-group-pk").item(0);
  			
  			// Updating report group element with xsi:type info.
  			if (!reportGroupElement.hasAttribute(ATTRIBUTE_XSI_TYPE))
  			{
  				reportGroupElement.setAttribute(ATTRIBUTE_XSI_TYPE, CLASS_NAME_REPORT_GROUP);
  			}

  			// Updating report group pk element with xsi:type info.
  			if (!reportGroupPkElement.hasAttribute(ATTRIBUTE_XSI_TYPE))
  			{
  				reportGroupPkElement.setAttribute(ATTRIBUTE_XSI_TYPE, CLASS_NAME_REPORT_GROUP_PK);
  			}
  		}
  		
  		return exportXML;
  	}
  	
  	/**
  	 * Function which adds xsi:type information into <folder/> and 
  	 * <folder-pk/> elements in export XML.
  	 */
  	private static org.w3c.dom.Document patchFolderXML(org.w3c.dom.Document exportXML)
  	{
  		// Same approach as patchReportGroupXML: only the first folder and its first folder-pk
  		// inside each Folders element are patched, and existing xsi:type values are kept.
  		NodeList foldersElements = exportXML.getDocumentElement().getElementsByTagName("Folders");
  		
  		for (int x = 0; x < foldersElements.getLength(); x++)
  		{
  			Element foldersElement = (Element)foldersElements.item(x);
  			Element folderElement = (Element)
  				foldersElement.getElementsByTagName("folder").item(0);
  			Element folderPkElement = (Element)
  				folderElement.getElementsByTagName("folder-pk").item(0);
  			
  			// Updating folder element with xsi:type info.
  			if (!folderElement.hasAttribute(ATTRIBUTE_XSI_TYPE))
  			{
  				folderElement.setAttribute(ATTRIBUTE_XSI_TYPE, CLASS_NAME_FOLDER);
  			}

  			// Updating folder pk element with xsi:type info.
  			if (!folderPkElement.hasAttribute(ATTRIBUTE_XSI_TYPE))
  			{
  				folderPkElement.setAttribute(ATTRIBUTE_XSI_TYPE, CLASS_NAME_FOLDER_PK);
  			}
  		}
  		
  		return exportXML;
  	}
    
    /**
     * Function which removes duplicate <_int>, <_float> and <string> elements from
     * <expression-rows/> elements in export XML.
     */
    private static org.w3c.dom.Document patchReportFilterExpressionRowXML(org.w3c.dom.Document exportXML)
    throws LocalizedException
    {
      // Selects expression-rows under any child of a report whose element name contains
      // "filter-exp", so several filter kinds are covered by one expression.
      String xPathFilterExpExpression = "/import-export-data-set/report-definition/report/*[contains(name(), 'filter-exp')]/expression-rows";
      String TAG_NAME_INT = "_int";
      String TAG_NAME_FLOAT = "_float";
      String TAG_NAME_STRING = "string";

      try
      {
      	NodeList expressionRows = (NodeList)IXportUtils.compileXPathExpression(
      			xPathFilterExpExpression).evaluate(exportXML, XPathConstants.NODESET);
      	
      	for (int x = 0; x < expressionRows.getLength(); x++)
      	{
      		Element expressionRowsElement = (Element)expressionRows.item(x);
      		NodeList elements = expressionRowsElement.getElementsByTagName(TAG_NAME_INT);
      		
      		// Removing <_int> elements; the list is live, so walk it backwards
      		for (int y = elements.getLength() - 1; y >= 0; y--)
      		{
      			expressionRowsElement.removeChild(elements.item(y));
      		}
      		
      		// The tag list is fetched again per tag name, since each pass only removes elements of
      		// one name.
      		elements = expressionRowsElement.getElementsByTagName(TAG_NAME_FLOAT);
      		
      		// Removing <_float> elements
      		for (int y = elements.getLength() - 1; y >= 0; y--)
      		{
      			expressionRowsElement.removeChild(elements.item(y));
      		}
      		
      		elements = expressionRowsElement.getElementsByTagName(TAG_NAME_STRING);
      		
      		// Removing <string> elements
      		for (int y = elements.getLength() - 1; y >= 0; y--)
      		{
      			expressionRowsElement.removeChild(elements.item(y));
      		}
      	}
      }
      catch (XPathExpressionException e)
      {
      	// Only XPath compile or evaluation failures are converted here; the removal loops
      	// themselves are not wrapped.
      	throw new LocalizedException(e, "export.marshalling.error", ": Error removing " +
      			"duplicate elements.");
      }
      
      return exportXML;
    }
  }
}
