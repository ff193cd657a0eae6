/* Stand-in for the Prospect server: replaces Prospect's document type codes. */
package com.watchmark.prospect.api.document;

public class DocumentTypes
{
	public static final int FOLDER = 1;
	public static final int REPORT_DEFINITION = 2;
	public static final int REPORT_GROUP = 3;
	public static final int SCHEDULE = 4;

	public static boolean isReportDefType(int documentType)
	{
		return documentType == REPORT_DEFINITION;
	}

	public static boolean isReportGroupType(int documentType)
	{
		return documentType == REPORT_GROUP;
	}
}
