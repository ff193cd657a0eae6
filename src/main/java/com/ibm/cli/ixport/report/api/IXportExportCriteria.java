/*
 * Serializable holder of the settings for one export: export type, source folder, search pattern,
 * datasource, and flags for recursive search and for including UDCs. The constructor fills every
 * field through the public setters, and those setters can change any field afterwards. No value is
 * checked here.
 */
package com.ibm.cli.ixport.report.api;

import java.io.Serializable;

/**
 * This Object contains the export criteria for an export operation 
 *
 */
public class IXportExportCriteria implements Serializable {

	private static final long serialVersionUID = 5512635744746855984L;

	/**
	 * The only constructor overwrites these initial values. Passing null for a string argument
	 * therefore stores null, not the value shown here.
	 */
	private String sourceFolder = "";
	private String searchPattern = "*";
	private String datasource = null;
	private boolean recursive = false;
	private boolean udcsIncluded = false;
	private String exportType = "";
	
	public IXportExportCriteria(String exportType, String sourceFolder, String searchPattern, String datasource, boolean recursive, boolean includeUdcs) {
		setSourceFolder(sourceFolder);
		setSearchPattern(searchPattern);
		setRecursive(recursive);
		setUdcsIncluded(includeUdcs);
		setDatasource(datasource);
		setExportType(exportType);
	}

	public String getExportType() {
		return exportType;
	}

	public void setExportType(String exportType) {
		this.exportType = exportType;
	}
	
	public boolean isRecursive() {
		return recursive;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	public String getSearchPattern() {
		return searchPattern;
	}

	public void setSearchPattern(String searchPattern) {
		this.searchPattern = searchPattern;
	}

	public String getSourceFolder() {
		return sourceFolder;
	}

	public void setSourceFolder(String sourceFolder) {
		this.sourceFolder = sourceFolder;
	}

	public boolean isUdcsIncluded() {
		return udcsIncluded;
	}

	public void setUdcsIncluded(boolean udcsIncluded) {
		this.udcsIncluded = udcsIncluded;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}
}
