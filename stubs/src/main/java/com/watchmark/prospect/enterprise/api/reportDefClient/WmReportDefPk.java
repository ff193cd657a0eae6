/* Stand-in for the Prospect server: replaces the key of a report definition. */
package com.watchmark.prospect.enterprise.api.reportDefClient;

import com.watchmark.prospect.api.document.DocumentTypes;
import com.watchmark.prospect.enterprise.folder.client.WmDocumentForeignKey;

public class WmReportDefPk extends WmDocumentForeignKey
{
	private static final long serialVersionUID = 1L;

	public WmReportDefPk()
	{
	}

	public WmReportDefPk(int id)
	{
		super(id);
	}

	public int getDocumentType()
	{
		return DocumentTypes.REPORT_DEFINITION;
	}
}
