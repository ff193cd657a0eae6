/*
 * Runs a report export against a remote server from parsed command-line values and writes the
 * returned XML to a local file. performNPort loads credentials from the password file, sets the
 * lookup target from the server value and stores the map. performExport then logs in, asks the
 * session bean for the export, writes the document and logs out. Recognised errors become their
 * own exit code and anything else is marked as an unexpected fatal error. The map field is shared
 * between the two methods, so performExport depends on performNPort having set it first.
 */
package com.ibm.cli.ixport.report.cli.action;

import com.ibm.cli.ixport.common.CredentialsFileSecureLogin;
import com.ibm.cli.ixport.common.IXportEJBHelper;
import com.ibm.cli.ixport.common.IXportUtils;
import com.ibm.cli.ixport.report.api.IXportExportCriteria;
import com.ibm.cli.ixport.report.api.IXportResult;
import com.ibm.cli.ixport.report.cli.option.AbstractIXportOption;
import com.ibm.cli.ixport.report.cli.option.IXportExportOption;
import com.ibm.cli.ixport.report.client.IXportClientExceptionUtils;
import com.ibm.cli.ixport.report.client.IXportExitCode;
import com.ibm.cli.ixport.report.client.IXportSession;
import com.watchmark.common.util.WmXmlUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.LoginContext;

import org.w3c.dom.Document;

public class IXportExportCLIOperation extends CredentialsFileSecureLogin implements IIXportCLIOperation
{

	/**
	 * Element name counted in the exported document; zero matches triggers the no-definitions
	 * warning.
	 */
	private static final String VALID_REPORT_NODE = "report-definition";
	
	@SuppressWarnings("unchecked")
	private Map<String,String> params = new HashMap();
	
	/**
	 * Credentials and server settings are set up in the superclass before performExport logs in.
	 */
	public IXportResult performNPort(Map<String, String> params) throws Exception
	{
		super.extractCredentials(new File(params.get(AbstractIXportOption.COMMON_SWITCH_PASSWD_FILE)));
		super.setClientJndiLookupProperties(params.get(AbstractIXportOption.COMMON_SWITCH_SERVER));
		this.params = params;
		return performExport();
	}
	
	private IXportResult performExport() throws Exception
	{
		IXportResult result = new IXportResult();
		IXportExitCode exitCode = IXportExitCode.NORMAL_TERMINATION;
		// Login happens before the try, so a login failure propagates to the caller and no logout
		// is attempted.
		LoginContext loginCtx = performLogin();
		try
		{
			IXportSession session = IXportEJBHelper.getImportExportSessionBean();
			String source = params.get(IXportExportOption.EXP_SWITCH_SOURCE);
			String matches = params.get(IXportExportOption.EXP_SWITCH_MATCHES);
			// The option parser stores "true" or "false"; Boolean treats any other text, including
			// null, as false.
			Boolean recursive = new Boolean(params.get(IXportExportOption.EXP_SWITCH_RECURSIVE));
			String outputfile = params.get(IXportExportOption.EXP_SWITCH_OUTPUTFILE);
			String scheduleOption = params.get(IXportExportOption.EXP_SWITCH_SCHEDULE);
			
			String datasourceName = IXportUtils.getRemoteDatasourceForOperation(params.get(IXportExportOption.COMMON_SWITCH_DATASOURCE));
			IXportExportCriteria criteriaExport = null;
			// The schedule key is present only when -schedule was given, so its absence selects a
			// report-only export.
			if (scheduleOption == null) {
				System.out.println("Will NOT include schedules in this export");
				criteriaExport = new IXportExportCriteria("report",source,matches,datasourceName,recursive,true);
			} else {
				System.out.println("WILL include schedules in this export");
				criteriaExport = new IXportExportCriteria("schedule",source,matches,datasourceName,recursive,true);
			}
			result = session.exportReports(criteriaExport);
			File exportFile = new File(outputfile);
			// createNewFile leaves an existing file untouched and returns false, so the
			// writability check below covers both new and existing files.
			exportFile.createNewFile();
			if (!exportFile.canWrite())
			{
				throw new Exception("performExport(): Unable to write to specified output file [" + outputfile + "]");
			}
			Document product = (Document)result.getOperationProduct(IXportResult.PRODUCT_EXPORT_XML);
			// Written with indent 4 in the encoding the server reported. The file is written
			// before the content check, so an export with no definitions still produces a file.
			WmXmlUtil.convertDocumentToFile(product, outputfile, (String)result.getOperationProduct(IXportResult.PRODUCT_XML_ENCODING), 4);
			if (product.getElementsByTagName(VALID_REPORT_NODE).getLength() == 0)
			{
				System.out.println("\nWARNING: It seems that there are no report definitions in the received data.\n         Check that there are no errors in the [-" + IXportExportOption.EXP_SWITCH_SOURCE + "] or [-" + IXportExportOption.EXP_SWITCH_MATCHES + "] arguments.\n");
			}
		}
		catch (Exception e)
		{
			// A recognised error yields a non-normal code and returns early, and the finally block
			// still logs out. If the failure came before exportReports returned, result is still
			// the fresh empty instance.
			exitCode = IXportClientExceptionUtils.handleCommonKnownErrors(e, getOperationName());
			if (IXportExitCode.NORMAL_TERMINATION.equals(exitCode) == false)
			{
				result.setExitCode(exitCode);
				return result;
			}
			// Reached only when the error handler returned the normal code, meaning it did not
			// recognise the error.
			result.setExitCode(IXportExitCode.UNEXPECTED_FATAL_ERROR);
			System.err.println("=======================================================");
			System.err.println("ERROR: Export failed - encountered an unexpected error:");
			System.err.println("=======================================================");
			e.printStackTrace();
		}
		finally
		{
			logout(loginCtx);
		}
		return result;
	}
	
	public String getOperationName()
	{
		return "Export";
	}
	
}
