/*
 * Imports report definitions from a local XML file into a remote server, driven by parsed
 * command-line values. performNPort loads credentials, sets the lookup target and stores the map.
 * performImport then resolves the duplicate-handling mode, logs in, checks and parses the input
 * file, and sends it to the session bean with the user's credentials and the resolved datasource.
 * Recognised errors map to their own exit code, and other errors become an unexpected fatal error,
 * reported with a different message when fail-on-error mode was chosen. Logout runs in a finally
 * block once login has succeeded.
 */
package com.ibm.cli.ixport.report.cli.action;

import com.ibm.cli.ixport.common.ConflictResolutionMode;
import com.ibm.cli.ixport.common.CredentialsFileSecureLogin;
import com.ibm.cli.ixport.common.IXportEJBHelper;
import com.ibm.cli.ixport.common.IXportUtils;
import com.ibm.cli.ixport.report.api.IXportImportCriteria;
import com.ibm.cli.ixport.report.api.IXportResult;
import com.ibm.cli.ixport.report.cli.option.AbstractIXportOption;
import com.ibm.cli.ixport.report.cli.option.IXportImportOption;
import com.ibm.cli.ixport.report.client.IXportClientExceptionUtils;
import com.ibm.cli.ixport.report.client.IXportExitCode;
import com.ibm.cli.ixport.report.client.IXportSession;
import com.watchmark.common.util.WmReportIoUtil;
import com.watchmark.common.util.WmXmlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.LoginContext;

import org.w3c.dom.Document;

public class IXportImportCLIOperation extends CredentialsFileSecureLogin implements IIXportCLIOperation
{
	
	@SuppressWarnings("unchecked")
	private Map<String,String> params = new HashMap();
	
	public IXportResult performNPort(Map<String, String> params) throws Exception
	{
		super.extractCredentials(new File(params.get(AbstractIXportOption.COMMON_SWITCH_PASSWD_FILE)));
		super.setClientJndiLookupProperties(params.get(AbstractIXportOption.COMMON_SWITCH_SERVER));
		this.params = params;
		return performImport();
	}
	
	private IXportResult performImport() throws Exception
	{
		// Resolved before login and outside the try, so the catch block can test it; the option
		// validator already rejects values for which lookup returns null.
		ConflictResolutionMode conflictResMode = ConflictResolutionMode.lookup(params.get(IXportImportOption.IMP_SWITCH_DUPBEHAVIOUR));
		IXportResult result = new IXportResult();
		IXportExitCode exitCode = IXportExitCode.NORMAL_TERMINATION;
		// A login failure propagates before the try and skips logout.
		LoginContext loginCtx = performLogin();
		try
		{
			IXportSession session = IXportEJBHelper.getImportExportSessionBean();
			String destination = params.get(IXportImportOption.IMP_SWITCH_DESTINATION);
			String inputfile = params.get(IXportImportOption.IMP_SWITCH_INPUTFILE);
			String datasourceName = params.get(IXportImportOption.COMMON_SWITCH_DATASOURCE);
			
			File fileToImport = new File(inputfile);
			// Checked again at run time, adding a read-permission test the option validator does
			// not make; either failure goes through the catch block below.
			if (fileToImport.exists() == false)
			{
				throw new FileNotFoundException("This inputfile specified does not exist: " + fileToImport.getAbsolutePath());
			}
			else
			{
				if (fileToImport.canRead() == false)
				{
					throw new Exception("Access Denied when trying to read file " + fileToImport.getAbsolutePath()
						+ "\n\t\t\t - Please ensure you have read permissions on the input file.");
				}
			}
			// Resolved only after the file checks pass, so a missing or unreadable file is
			// reported before any datasource lookup.
			datasourceName = IXportUtils.getRemoteDatasourceForOperation(datasourceName);
			
			WmReportIoUtil helper = new WmReportIoUtil();
			Document documentToImport;
			try
			{
				documentToImport = WmXmlUtil.convertReaderToDocument(helper.getFileInputStreamReader(inputfile));
			}
			finally
			{
				helper.close();
			}
			IXportImportCriteria criteria = new IXportImportCriteria(documentToImport, destination, conflictResMode);
			// The criteria carry the credentials read from the password file along with the
			// document.
			criteria.setUsername(getUsername());
			criteria.setPassword(getPassword());
			criteria.setDatasource(datasourceName);
			
			result = session.importReports(criteria);
		}
		catch (Exception e)
		{
			// Recognised errors return early with their code, and logout still runs in the finally
			// block.
			exitCode = IXportClientExceptionUtils.handleCommonKnownErrors(e, getOperationName());
			if (IXportExitCode.NORMAL_TERMINATION.equals(exitCode) == false)
			{
				result.setExitCode(exitCode);
				return result;
			}
			result.setExitCode(IXportExitCode.UNEXPECTED_FATAL_ERROR);
			
			// Both branches leave the same exit code and print the stack trace; only the header
			// message differs.
			if (ConflictResolutionMode.FAIL_ON_ERROR.equals(conflictResMode))
			{
				System.err.println("Import aborted ([FAIL_ON_ERROR] mode selected): [" + e.getMessage() + "]");
				e.printStackTrace();
			}
			else
			{
				System.err.println("=======================================================");
				System.err.println("ERROR: Import failed - encountered an unexpected error:");
				System.err.println("=======================================================");
				e.printStackTrace();
			}
		}
		finally
		{
			logout(loginCtx);
		}
		return result;
	}
	
	public String getOperationName()
	{
		return "Import";
	}
	
}
