/*
 * Contract for a CLI operation: a display name plus a run method that takes the parsed switch
 * values.
 */
package com.ibm.cli.ixport.report.cli.action;

import com.ibm.cli.ixport.report.api.IXportResult;

import java.util.Map;

public interface IIXportCLIOperation {
	public String getOperationName();
	public IXportResult performNPort(Map<String, String> params) throws Exception;
}
