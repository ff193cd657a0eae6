/* Stand-in for the Prospect server: replaces the key of a schedule. */
package com.watchmark.prospect.enterprise.api.reportDefClient;

import com.watchmark.prospect.api.document.DocumentTypes;
import com.watchmark.prospect.enterprise.folder.client.WmDocumentForeignKey;

public class WmSchedulePk extends WmDocumentForeignKey
{
	private static final long serialVersionUID = 1L;

	public WmSchedulePk()
	{
	}

	public WmSchedulePk(int id)
	{
		super(id);
	}

	public int getDocumentType()
	{
		return DocumentTypes.SCHEDULE;
	}
}
