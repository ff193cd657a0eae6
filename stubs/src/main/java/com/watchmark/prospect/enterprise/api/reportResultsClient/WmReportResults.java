/* Stand-in for the Prospect server: replaces a stored report result. */
package com.watchmark.prospect.enterprise.api.reportResultsClient;

import com.watchmark.prospect.enterprise.api.WmDataSourcePk;
import com.watchmark.prospect.enterprise.api.document.Document;
import com.watchmark.prospect.enterprise.folder.impl.wrapper.WmFolderKey;

/**
 * The results of a report run: a file in the spool directory, registered in a folder.
 */
public class WmReportResults extends Document
{
	private static final long serialVersionUID = 1L;

	private WmDataSourcePk dataSourcePk;
	private WmFolderKey folderPk;
	private String fileName;
	private int sizeInBytes;

	public void setDataSourcePk(WmDataSourcePk dataSourcePk)
	{
		this.dataSourcePk = dataSourcePk;
	}

	public void setFolderPk(WmFolderKey folderPk)
	{
		this.folderPk = folderPk;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public void setSizeInBytes(int sizeInBytes)
	{
		this.sizeInBytes = sizeInBytes;
	}
}
