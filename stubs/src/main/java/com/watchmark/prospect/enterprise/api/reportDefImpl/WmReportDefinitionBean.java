/* Stand-in for the Prospect server: replaces its report definition session bean. */
package com.watchmark.prospect.enterprise.api.reportDefImpl;

import com.watchmark.common.exception.LocalizedException;
import com.watchmark.prospect.enterprise.api.document.Document;
import com.watchmark.prospect.enterprise.api.folderClient.Folder;
import com.watchmark.prospect.enterprise.api.reportDefClient.WmReportDefPk;
import com.watchmark.prospect.enterprise.api.reportDefClient.WmReportDefValue;
import com.watchmark.prospect.enterprise.api.reportDefClient.WmSchedulePk;
import com.watchmark.prospect.enterprise.api.reportDefClient.WmScheduleValue;
import com.watchmark.prospect.enterprise.api.reportGroupClient.ReportGroup;
import com.watchmark.prospect.enterprise.api.reportGroupClient.ReportGroupPk;
import com.watchmark.prospect.enterprise.folder.impl.wrapper.WmFolderKey;
import com.watchmark.prospect.server.DocumentStore;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The bean behind WmReportDefinitionHome, working on the document store.
 */
public class WmReportDefinitionBean
{
	private final DocumentStore store = DocumentStore.getCurrent();

	public WmReportDefValue[] getAllReportDefs(String sourceFolder, String pattern, String dataSource, boolean recursive)
	{
		List<WmReportDefValue> reports = new ArrayList<WmReportDefValue>();
		for (WmReportDefValue report : store.find(WmReportDefValue.class, sourceFolder, recursive))
		{
			boolean onDataSource = dataSource == null
				|| (report.getDataSourcePk() != null && dataSource.equals(report.getDataSourcePk().getName()));
			if (onDataSource && matches(pattern, report.getPath(), report.getName()))
			{
				reports.add(report);
			}
		}
		return reports.toArray(new WmReportDefValue[0]);
	}

	public WmScheduleValue[] getAllSchedulesForReports(String sourceFolder, String pattern, String dataSource, boolean recursive)
	{
		List<WmScheduleValue> schedules = new ArrayList<WmScheduleValue>();
		for (WmScheduleValue schedule : store.find(WmScheduleValue.class, sourceFolder, recursive))
		{
			if (matches(pattern, schedule.getDocDependPath(), schedule.getDocDependName()))
			{
				schedules.add(schedule);
			}
		}
		return schedules.toArray(new WmScheduleValue[0]);
	}

	public Folder[] getAllFolders(String sourceFolder, boolean recursive)
	{
		List<Folder> folders = new ArrayList<Folder>();
		Folder source = store.getFolder(sourceFolder);
		if (source != null)
		{
			folders.add(source);
			if (recursive)
			{
				folders.addAll(store.find(Folder.class, DocumentStore.fullPath(source), true));
			}
		}
		return folders.toArray(new Folder[0]);
	}

	public WmReportDefValue getRepDef(WmReportDefPk key)
	{
		return store.get(WmReportDefValue.class, key);
	}

	public WmReportDefPk getRepDefPK(String name, WmFolderKey folder)
	{
		WmReportDefValue report = store.find(WmReportDefValue.class, folder, name);
		return report == null ? null : report.getReportDefPk();
	}

	public boolean isNameExists(String name, int folderId)
	{
		return getRepDefPK(name, new WmFolderKey(folderId)) != null;
	}

	public void createAllRepDefs(WmReportDefValue[] reports) throws LocalizedException
	{
		for (WmReportDefValue report : reports)
		{
			report.setReportDefPk(new WmReportDefPk(store.nextId()));
			report.getReportSpec().setFolderPk(folderOf(report).getFolderPk());
			store.add(report);
		}
	}

	public void updateRepDef(WmReportDefValue report) throws LocalizedException
	{
		store.replace(report);
	}

	public ReportGroup getReportGroup(ReportGroupPk key)
	{
		return store.get(ReportGroup.class, key);
	}

	public ReportGroupPk getReportGroupPk(String name, WmFolderKey folder)
	{
		ReportGroup group = store.find(ReportGroup.class, folder, name);
		return group == null ? null : group.getReportGroupPk();
	}

	public void importReportGroups(ReportGroup[] groups) throws LocalizedException
	{
		for (ReportGroup group : groups)
		{
			group.setReportGroupPk(new ReportGroupPk(store.nextId()));
			store.add(group);
		}
	}

	public void importUpdateReportGroups(ReportGroup[] groups) throws LocalizedException
	{
		for (ReportGroup group : groups)
		{
			store.replace(group);
		}
	}

	public boolean isScheduleNameExists(String name, WmFolderKey folder)
	{
		return getSchedulePK(name, folder) != null;
	}

	public WmSchedulePk getSchedulePK(String name, WmFolderKey folder)
	{
		WmScheduleValue schedule = store.find(WmScheduleValue.class, folder, name);
		return schedule == null ? null : schedule.getSchedulePk();
	}

	/** Creates the schedules, each targeting the report or report group named by docDependPath and docDependName. */
	public void createAllSchedules(WmScheduleValue[] schedules) throws LocalizedException
	{
		for (WmScheduleValue schedule : schedules)
		{
			Document target = store.find(WmReportDefValue.class, schedule.getDocDependPath(), schedule.getDocDependName());
			if (target == null)
			{
				target = store.find(ReportGroup.class, schedule.getDocDependPath(), schedule.getDocDependName());
			}
			if (target == null)
			{
				throw new LocalizedException("schedule.target.not_found", schedule.getDocDependPath() + schedule.getDocDependName());
			}
			schedule.setScheduledDocumentKey(target.fetchDocFk());
			schedule.setSchedulePk(new WmSchedulePk(store.nextId()));
			schedule.getOptions().setFolderPk(folderOf(schedule).getFolderPk());
			store.add(schedule);
		}
	}

	public void updateSchedule(WmScheduleValue schedule) throws LocalizedException
	{
		store.replace(schedule);
	}

	/** Sets the retention ("auto purge") settings of the stored folders to those given. */
	public void updateFolderAutoPurgeProperties(Folder[] folders) throws LocalizedException
	{
		for (Folder folder : folders)
		{
			Folder stored = store.get(Folder.class, folder.getFolderPk());
			stored.setInheritRetention(folder.isInheritRetention());
			stored.setRetain(folder.isRetain());
			stored.setRetainDays(folder.getRetainDays());
			store.replace(stored);
		}
	}

	private Folder folderOf(Document document) throws LocalizedException
	{
		Folder folder = store.getFolder(document.getPath());
		if (folder == null)
		{
			throw new LocalizedException("document.folder.not_found", document.getPath());
		}
		return folder;
	}

	/** Whether the name, or the full path, matches the pattern, where "*" stands for any text and "?" for one character. */
	private static boolean matches(String pattern, String path, String name)
	{
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toCharArray())
		{
			regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
		}
		Pattern compiled = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
		return compiled.matcher(name).matches() || compiled.matcher(path + name).matches();
	}
}
