/*
 * Serializable record of one imported or exported document, holding its type, a name built from
 * its path, a success flag and an optional detail text. The constructor sets every field once,
 * through private setters. Equality and hash code use only the name and the type, which lets
 * IXportResult drop a second statistic for the same document.
 */
package com.ibm.cli.ixport.report.api;

import com.ibm.cli.ixport.common.IXportDocumentType;
import com.ibm.cli.ixport.common.IXportFolderHelper;
import com.watchmark.prospect.enterprise.api.document.Document;

import java.io.Serializable;

/**
 * The Document Statistic object contains information about the document imported/exported, it's
 * successful/unsuccessful state and any error and/or warning messages.  
 *
 */
public class IXportDocumentStatistic implements Serializable {

	private static final long serialVersionUID = 2351663271882814403L;
	
	public static final String STATE_OK = "OK";
	public static final String STATE_FAILED = "FAILED";

	private IXportDocumentType documentType;
	private String documentName;
	private String result;
	private boolean successful;
	
	public IXportDocumentStatistic(IXportDocumentType type, Document document,
								   boolean success, String result) {
		
		// A null document gives an empty name. Otherwise the name is the path passed through
		// IXportFolderHelper.makeValidPath, followed directly by the document name.
		if (document != null) {
			setDocumentName(IXportFolderHelper.makeValidPath(document.getPath()) + document.getName());
		} else {
			setDocumentName("");
		}
		
		setDocumentType(type);
		setResult(result);
		setSuccessful(success);		
	}
	
	public IXportDocumentType getDocumentType() {
		return documentType;
	}

	public String getDocumentName() {
		return documentName;
	}

	public String getResult() {
		String details = "";
		// A null or empty detail becomes empty, and then no separator is added. A failed statistic
		// with a null result gives "FAILED", and a successful one with result "2 warnings" gives
		// "OK: 2 warnings".
		details = result != null && result.length() > 0 ? result : "";
		return (wasSuccessful() ? STATE_OK: STATE_FAILED) + (details.length()>0 ? ": " : "") + details;
	}
	
	public boolean wasSuccessful() {
		return successful;
	}

	private void setDocumentType(IXportDocumentType documentType) {
		this.documentType = documentType;
	}

	private void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	private void setResult(String result) {
		this.result = result;
	}
	
	private void setSuccessful(boolean successful) {
		this.successful = successful;
	}
	
	// Overrides equals
	@Override
	public boolean equals(Object obj) {
		// The success flag and the result text are ignored, so an OK statistic and a FAILED
		// statistic for the same name and type are equal.
		if (obj instanceof IXportDocumentStatistic ) {
			IXportDocumentStatistic stats = (IXportDocumentStatistic) (obj);
			if (this.getDocumentName().equals(stats.getDocumentName()) 
					&& this.getDocumentType().equals(stats.getDocumentType())) 
			{
				return true;			
			}
		}
		return false;			
	}

	@Override
	public int hashCode() {
		// Combines the same two fields that equals compares, so equal statistics always produce
		// equal hash codes.
		return 31 * getDocumentName().hashCode() + getDocumentType().hashCode();
	}
}
