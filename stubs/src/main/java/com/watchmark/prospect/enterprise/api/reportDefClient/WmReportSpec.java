/* Stand-in for the Prospect server: replaces the specification (description, folder) of a report definition. */
package com.watchmark.prospect.enterprise.api.reportDefClient;

import com.watchmark.prospect.enterprise.folder.impl.wrapper.WmFolderKey;

import java.io.Serializable;

public class WmReportSpec implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String reportDescription;
	private WmFolderKey folderPk;

	public String getReportDescription()
	{
		return reportDescription;
	}

	public void setReportDescription(String reportDescription)
	{
		this.reportDescription = reportDescription;
	}

	public WmFolderKey getFolderPk()
	{
		return folderPk;
	}

	public void setFolderPk(WmFolderKey folderPk)
	{
		this.folderPk = folderPk;
	}
}
