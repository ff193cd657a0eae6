/*
 * Carries import criteria for report results: the parent keeps the name and conflict mode, and
 * this class adds a results name and the file that holds the results.
 */
package com.ibm.cli.ixport.result.api;

import com.ibm.cli.ixport.common.ConflictResolutionMode;
import com.ibm.cli.ixport.report.api.IXportImportCriteria;

import java.io.File;

import org.w3c.dom.Document;

public class IXportResultImportCriteria extends IXportImportCriteria
{

	private static final long serialVersionUID = -3955081221360003807L;
	private String reportResultsName;
	private File resultsFile;

	public IXportResultImportCriteria(String name, ConflictResolutionMode conflictResolutionMode, String resultsName)
	{
		// The parent gets a null document, so the results file must be set separately with
		// setFile.
		super((Document)null, name, conflictResolutionMode);
		setReportResultsName(resultsName);
	}

	public String getReportResultsName()
	{
		return this.reportResultsName;
	}

	public void setReportResultsName(String name)
	{
		this.reportResultsName = name;
	}

	public File getFile()
	{
		return this.resultsFile;
	}

	/**
	 * Wraps the path in a File, which throws NullPointerException for a null path.
	 */
	public void setFile(String resultsFile)
	{
		setFile(new File(resultsFile));
	}

	public void setFile(File resultsFile)
	{
		this.resultsFile = resultsFile;
	}
}
