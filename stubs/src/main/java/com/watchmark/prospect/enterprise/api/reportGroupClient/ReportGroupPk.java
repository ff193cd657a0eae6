/* Stand-in for the Prospect server: replaces the key of a report group. */
package com.watchmark.prospect.enterprise.api.reportGroupClient;

import com.watchmark.prospect.api.document.DocumentTypes;
import com.watchmark.prospect.enterprise.folder.client.WmDocumentForeignKey;

public class ReportGroupPk extends WmDocumentForeignKey
{
	private static final long serialVersionUID = 1L;

	public ReportGroupPk()
	{
	}

	public ReportGroupPk(int id)
	{
		super(id);
	}

	public int getDocumentType()
	{
		return DocumentTypes.REPORT_GROUP;
	}
}
