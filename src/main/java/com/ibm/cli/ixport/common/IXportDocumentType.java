/*
 * Lists the kinds of document handled by import and export, each paired with a readable name.
 */
package com.ibm.cli.ixport.common;

public enum IXportDocumentType
{
	REPORT("Report"),
	RESULT("Report Result"),
	REPORT_GROUP("Report Group"),
	SCHEDULE("Schedule"),
	FOLDER("Folder"),
	UDC("UDC");

	private IXportDocumentType(String docTypeName)
	{
		this.docTypeName = docTypeName;
	}

	public String getName()
	{
		return this.docTypeName;
	}

	private String docTypeName = null;
}
