/* Stand-in for the Prospect server: replaces the options of a schedule: its folder and where its results go. */
package com.watchmark.prospect.enterprise.api.reportDefClient;

import com.watchmark.prospect.enterprise.folder.impl.wrapper.WmFolderKey;

import java.io.Serializable;

public class WmScheduleOptions implements Serializable
{
	private static final long serialVersionUID = 1L;

	private WmFolderKey folderPk;
	private WmFolderKey reportResultFolderPk;
	private String reportResultsPath;

	public WmFolderKey getFolderPk()
	{
		return folderPk;
	}

	public void setFolderPk(WmFolderKey folderPk)
	{
		this.folderPk = folderPk;
	}

	public void setReportResultFolderPk(WmFolderKey reportResultFolderPk)
	{
		this.reportResultFolderPk = reportResultFolderPk;
	}

	public String getReportResultsPath()
	{
		return reportResultsPath;
	}

	public void setReportResultsPath(String reportResultsPath)
	{
		this.reportResultsPath = reportResultsPath;
	}
}
