/* Stand-in for the Prospect server: replaces its report group API. */
package com.watchmark.prospect.enterprise.api.reportGroupImpl;

import com.watchmark.prospect.enterprise.api.reportGroupClient.ReportGroup;
import com.watchmark.prospect.enterprise.api.reportGroupClient.ReportGroupPk;
import com.watchmark.prospect.enterprise.folder.impl.wrapper.WmFolderKey;
import com.watchmark.prospect.server.DocumentStore;

public class ReportGroupApi
{
	/** The key of the report group with the name in the folder, or null. */
	public ReportGroupPk getReportGroupPk(String name, WmFolderKey folderKey)
	{
		ReportGroup group = DocumentStore.getCurrent().find(ReportGroup.class, folderKey, name);
		return group == null ? null : group.getReportGroupPk();
	}
}
