/* Stand-in for the Prospect server: replaces the remote interface of the report definition session bean. */
package com.watchmark.prospect.enterprise.api.reportDefClient;

import com.watchmark.common.exception.LocalizedException;
import com.watchmark.prospect.enterprise.api.folderClient.Folder;
import com.watchmark.prospect.enterprise.api.reportGroupClient.ReportGroup;
import com.watchmark.prospect.enterprise.api.reportGroupClient.ReportGroupPk;
import com.watchmark.prospect.enterprise.folder.impl.wrapper.WmFolderKey;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Report definitions, report groups, schedules and folders of the server.
 */
public interface WmReportDefinitionSession extends EJBObject
{
	/** The reports in the source folder (and below it when recursive) on the datasource (any when null) whose name or full path matches the pattern ("*", "?"). */
	WmReportDefValue[] getAllReportDefs(String sourceFolder, String pattern, String dataSource, boolean recursive) throws LocalizedException, RemoteException;

	/** The schedules in the same folders whose target report or report group matches the pattern. */
	WmScheduleValue[] getAllSchedulesForReports(String sourceFolder, String pattern, String dataSource, boolean recursive) throws LocalizedException, RemoteException;

	/** The source folder, and the folders below it when recursive. */
	Folder[] getAllFolders(String sourceFolder, boolean recursive) throws LocalizedException, RemoteException;

	WmReportDefValue getRepDef(WmReportDefPk key) throws LocalizedException, RemoteException;

	WmReportDefPk getRepDefPK(String name, WmFolderKey folder) throws LocalizedException, RemoteException;

	boolean isNameExists(String name, int folderId) throws LocalizedException, RemoteException;

	void createAllRepDefs(WmReportDefValue[] reports) throws LocalizedException, RemoteException;

	void updateRepDef(WmReportDefValue report) throws LocalizedException, RemoteException;

	ReportGroup getReportGroup(ReportGroupPk key) throws LocalizedException, RemoteException;

	ReportGroupPk getReportGroupPk(String name, WmFolderKey folder) throws LocalizedException, RemoteException;

	void importReportGroups(ReportGroup[] groups) throws LocalizedException, RemoteException;

	void importUpdateReportGroups(ReportGroup[] groups) throws LocalizedException, RemoteException;

	boolean isScheduleNameExists(String name, WmFolderKey folder) throws LocalizedException, RemoteException;

	WmSchedulePk getSchedulePK(String name, WmFolderKey folder) throws LocalizedException, RemoteException;

	/** Creates the schedules, each targeting the document named by its docDependPath and docDependName. */
	void createAllSchedules(WmScheduleValue[] schedules) throws LocalizedException, RemoteException;

	void updateSchedule(WmScheduleValue schedule) throws LocalizedException, RemoteException;

	void updateFolderAutoPurgeProperties(Folder[] folders) throws LocalizedException, RemoteException;
}
