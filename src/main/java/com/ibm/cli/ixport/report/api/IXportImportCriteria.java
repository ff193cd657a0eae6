/*
 * Serializable holder of the settings for one import: an optional parsed XML document, a
 * destination folder, a conflict resolution mode, and an optional datasource, default folder and
 * credentials. Both constructors set the destination and the mode, but only the second also sets
 * the XML. Everything else is filled in afterwards through setters.
 */
package com.ibm.cli.ixport.report.api;

import com.ibm.cli.ixport.common.ConflictResolutionMode;

import java.io.Serializable;

import org.w3c.dom.Document;

/**
 * This Object contains the import criteria for an import operation 
 *
 */
public class IXportImportCriteria implements Serializable {

	private static final long serialVersionUID = -5174433782288460664L;

	private Document importXml;
	/**
	 * Read and written through getDestinationFolder and setDestinationFolder, even though the
	 * field name is shorter.
	 */
	private String destination;
	private String datasource;
	private String defaultFolder;
	
	/**
	 * Neither constructor sets the credentials, the datasource or the default folder, so they stay
	 * null until their setters are called. The accessors for this field are spelled getUsername
	 * and setUsername.
	 */
	private String userName;
	private String password;
	private ConflictResolutionMode conflictResolutionMode;
	
	/**
	 * Leaves importXml null, for callers that supply the XML later or not at all.
	 */
	public IXportImportCriteria(String destinationFolder, ConflictResolutionMode conflictResolutionMode) {
		setDestinationFolder(destinationFolder);
		setConflictResolutionMode(conflictResolutionMode);		
	}
	
	public IXportImportCriteria(Document importXml, String destinationFolder, ConflictResolutionMode conflictResolutionMode) {
		setImportXml(importXml);
		setDestinationFolder(destinationFolder);
		setConflictResolutionMode(conflictResolutionMode);		
	}
	
	public Document getImportXml() {
		return importXml;
	}
	
	public void setImportXml(Document importXml) {
		this.importXml = importXml;
	}
	
	public String getDestinationFolder() {
		return destination;
	}

	public void setDestinationFolder(String destinationFolder) {
		this.destination = destinationFolder;
	}
	
	public ConflictResolutionMode getConflictResolutionMode() {
		return conflictResolutionMode;
	}


	public void setConflictResolutionMode(ConflictResolutionMode conflictResolutionMode) {
		this.conflictResolutionMode = conflictResolutionMode;
	}
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getUsername() {
		return userName;
	}

	public void setUsername(String username) {
		this.userName = username;
	}
	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}
	public String getDefaultFolder() {
		return defaultFolder;
	}
	public void setDefaultFolder(String defaultFolder) {
		this.defaultFolder = defaultFolder;
	}	
	
}
