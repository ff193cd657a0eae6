/* Stand-in for the Prospect server: replaces a schedule. */
package com.watchmark.prospect.enterprise.api.reportDefClient;

import com.watchmark.prospect.enterprise.api.document.Document;
import com.watchmark.prospect.enterprise.folder.client.WmDocumentForeignKey;

/**
 * A schedule: runs its target document (a report definition or report group, named by the path of
 * its folder and its name) between its first and final dates, writing results to a folder.
 */
public class WmScheduleValue extends Document
{
	private static final long serialVersionUID = 1L;

	private WmDocumentForeignKey scheduledDocumentKey;
	private String docDependPath;
	private String docDependName;
	private WmScheduleOptions options = new WmScheduleOptions();
	private WmScheduleDateTimeScope dateTimeScope = new WmScheduleDateTimeScope();

	public WmSchedulePk getSchedulePk()
	{
		return (WmSchedulePk) fetchDocFk();
	}

	public void setSchedulePk(WmSchedulePk schedulePk)
	{
		storeDocFk(schedulePk);
	}

	public WmDocumentForeignKey getScheduledDocumentKey()
	{
		return scheduledDocumentKey;
	}

	public void setScheduledDocumentKey(WmDocumentForeignKey scheduledDocumentKey)
	{
		this.scheduledDocumentKey = scheduledDocumentKey;
	}

	public String getDocDependPath()
	{
		return docDependPath;
	}

	public void setDocDependPath(String docDependPath)
	{
		this.docDependPath = docDependPath;
	}

	public String getDocDependName()
	{
		return docDependName;
	}

	public void setDocDependName(String docDependName)
	{
		this.docDependName = docDependName;
	}

	public WmScheduleOptions getOptions()
	{
		return options;
	}

	public void setOptions(WmScheduleOptions options)
	{
		this.options = options;
	}

	public WmScheduleDateTimeScope getDateTimeScope()
	{
		return dateTimeScope;
	}

	public void setDateTimeScope(WmScheduleDateTimeScope dateTimeScope)
	{
		this.dateTimeScope = dateTimeScope;
	}
}
