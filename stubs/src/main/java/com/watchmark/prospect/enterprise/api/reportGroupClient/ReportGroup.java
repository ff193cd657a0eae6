/* Stand-in for the Prospect server: replaces a report group. */
package com.watchmark.prospect.enterprise.api.reportGroupClient;

import com.watchmark.prospect.enterprise.api.document.Document;

/**
 * A group of report definitions that one schedule can run together; each member is a document
 * holding the report's name, path and key.
 */
public class ReportGroup extends Document
{
	private static final long serialVersionUID = 1L;

	private Document[] reports = new Document[0];

	public ReportGroupPk getReportGroupPk()
	{
		return (ReportGroupPk) fetchDocFk();
	}

	public void setReportGroupPk(ReportGroupPk reportGroupPk)
	{
		storeDocFk(reportGroupPk);
	}

	public Document[] getReports()
	{
		return reports;
	}

	public void setReports(Document[] reports)
	{
		this.reports = reports;
	}
}
