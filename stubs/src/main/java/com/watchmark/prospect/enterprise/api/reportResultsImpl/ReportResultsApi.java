/* Stand-in for the Prospect server: replaces its report results API. */
package com.watchmark.prospect.enterprise.api.reportResultsImpl;

import com.watchmark.common.exception.LocalizedException;
import com.watchmark.prospect.enterprise.api.reportResultsClient.WmReportResults;
import com.watchmark.prospect.server.DocumentStore;

import java.io.File;
import java.sql.Connection;

/**
 * Report results registered in folders; each names its file in the spool directory.
 */
public class ReportResultsApi
{
	private final DocumentStore store = DocumentStore.getCurrent();

	/** The result with the name in the folder (its full path, with or without the final "/"), or null. */
	public WmReportResults getReportResult(String folderPath, String name, Connection connection)
	{
		return store.find(WmReportResults.class, folderPath, name);
	}

	public void importReportResults(Connection connection, WmReportResults[] results) throws LocalizedException
	{
		for (WmReportResults result : results)
		{
			store.add(result);
		}
	}

	/** Removes the result and its file. */
	public void deleteReportResult(Connection connection, WmReportResults result)
	{
		store.remove(WmReportResults.class, result.getPath(), result.getName());
		new File(result.getFileName()).delete();
	}
}
