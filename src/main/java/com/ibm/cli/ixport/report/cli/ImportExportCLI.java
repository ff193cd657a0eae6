/*
 * Command-line entry point that parses the arguments against the combined export, import and help
 * options, picks an operation, runs it and prints a summary. main builds the object with a
 * commons-cli BasicParser and calls runCliParser. runCliParser chooses the export or the import
 * pair of option set and operation, validates the parsed command line with that option set, and
 * passes the option set's params to the operation's performNPort. It then prints the grouped
 * document statistics and the elapsed time to standard output. Every path through runCliParser,
 * including help and each error, ends in System.exit, using either the result's exit code or a
 * fatal code.
 */
package com.ibm.cli.ixport.report.cli;

import com.ibm.cli.common.ICLI;
import com.ibm.cli.ixport.common.IXportUtils;
import com.ibm.cli.ixport.report.api.IXportResult;
import com.ibm.cli.ixport.report.cli.action.IIXportCLIOperation;
import com.ibm.cli.ixport.report.cli.action.IXportExportCLIOperation;
import com.ibm.cli.ixport.report.cli.action.IXportImportCLIOperation;
import com.ibm.cli.ixport.report.cli.option.IIXportOption;
import com.ibm.cli.ixport.report.cli.option.IXportExportOption;
import com.ibm.cli.ixport.report.cli.option.IXportImportOption;
import com.ibm.cli.ixport.report.client.IXportExitCode;

import javax.naming.CommunicationException;
import javax.naming.NameNotFoundException;
import javax.security.auth.login.LoginException;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class ImportExportCLI implements ICLI {
	/*
	 * instance attributes
	 */
	private CommandLineParser parser = null;
	/**
	 * Parsed arguments of the current run. runCliParser sets this, and the selected option set's
	 * validation then reads it.
	 */
	private CommandLine cmdLine = null;
	/**
	 * Union of the export, import and help options, so a single parse accepts any of them.
	 * commons-cli keeps one entry per option key, so an option with the same key added by a later
	 * set replaces the earlier one.
	 */
	private Options options; 
	
	private IXportExportOption exportOption = null;
	private IXportImportOption importOption = null;
	
	/* Option set and operation selected by the command line */
	private IIXportOption nPortOption = null;
	/**
	 * Operation chosen for this run. It receives the selected option set's params and supplies the
	 * name used in the summary.
	 */
	private IIXportCLIOperation nPortOperation = null;
	
	/**
	 * Both option sets are built before the Options container is filled from them, so all their
	 * options are known before any parse.
	 */
	public ImportExportCLI(CommandLineParser parser) {
		//  Initialise options container
		options = new Options();
				
		// Initialise option sets
		this.parser = parser;
		exportOption = new IXportExportOption(); 
		importOption = new IXportImportOption();
		
		// Initialise options with union of option set
		populateOptions(exportOption.getOptions());
		populateOptions(importOption.getOptions());
		populateOptions(importOption.getHelpOptions());
	}

	/**
	 * Never returns normally. The finally block calls System.exit, so the help branch's return and
	 * every caught error also end the JVM, using the code held in exitCode.
	 */
	public void runCliParser(String args[]) {
		IXportExitCode exitCode = IXportExitCode.NORMAL_TERMINATION; 
		// Taken before parsing, so the reported duration also covers validation and the operation
		// itself.
		long tick = System.currentTimeMillis();
		
		try {
			cmdLine = parser.parse(options, args);
			
			// Export is tested first, so a command line with both -export and -import runs an
			// export. One with neither prints the usage text.
			if (cmdLine.hasOption("export")) {
				// EXPORT
				nPortOption = exportOption;
				nPortOperation = new IXportExportCLIOperation();
			} else if (cmdLine.hasOption("import")) {
				// IMPORT
				nPortOption = importOption;
				nPortOperation = new IXportImportCLIOperation();
			} else if (cmdLine.hasOption("help") | cmdLine.hasOption("h")) {
				// HELP
				printUsage();
				// Help leaves exitCode at normal termination, and finally then passes that code to
				// System.exit.
				return;
			} else {			
				printUsage();
				return;
			}

			// validate given set of arguments
			nPortOption.validateCommandLineArgs(cmdLine);
						
			// perform actual operation depending on requested action 
			IXportResult result = nPortOperation.performNPort(nPortOption.getParams());			
			// Validation and the operation run in the two lines above, and an exception from
			// either skips the summary and goes to a catch. The result may carry a non-normal exit
			// code, and the summary is still printed in that case.
			exitCode = result.getExitCode();

			// output summary
			long tock = System.currentTimeMillis();
			// The summary goes to standard output, while usage text and errors go to standard
			// error.
			System.out.println("=========================");
			System.out.println(nPortOperation.getOperationName().toUpperCase() + " SUMMARY:");
			System.out.println("=========================");
						
			IXportUtils.printGroupedStatistics(result.getDocumentStatistics(), null);
			
			// Counts every entry in the statistics list, successful or failed. For example, five
			// statistics print "([5] documents processed in [...])" with the formatted duration
			// inside the second brackets.
			String summary = "[" + result.getDocumentStatistics().size() + "] documents processed";
			System.out.println("=========================");
			System.out.println(nPortOperation.getOperationName() + " complete");			
			System.out.println("(" + summary + " in [" + IXportUtils.getFormattedDuration(tock-tick) + "])");			
			System.out.println("=========================");
			
		} catch (ParseException ex) {
			// An invalid argument set prints the parse error and then the full usage text.
			exitCode = IXportExitCode.UNEXPECTED_FATAL_ERROR;
			printError("Parameter Error", ex);
			printUsage();
		} catch (LoginException ex) {
			exitCode = IXportExitCode.UNEXPECTED_FATAL_ERROR;
			printError("Login Error", ex);
		} catch (CommunicationException ex) {
			// Both naming failures are reported with the same connection checklist and without the
			// exception's own message.
			exitCode = IXportExitCode.UNEXPECTED_FATAL_ERROR;
			printCommErrorMessage();
		} catch (NameNotFoundException ex) {
			exitCode = IXportExitCode.UNEXPECTED_FATAL_ERROR;
			printCommErrorMessage();
		} catch (Throwable ex) {
			// Catch-all that includes Errors, so any other failure still ends with the fatal code.
			exitCode = IXportExitCode.UNEXPECTED_FATAL_ERROR;
			printError("Unexpected Error", ex);
		} finally {
			// Also runs after a successful summary, so each path ends the process here with the
			// numeric value of exitCode.
			System.exit(exitCode.intValue());
		}
	}

	/**
	 * Prints a blank line, then "type: message" and a newline. For example, a login failure whose
	 * message is "denied" shows "Login Error: denied".
	 */
	private void printError(String errorType, Throwable ex, String...extra) {
		System.err.println("\n" + errorType + ": " + ex.getMessage() + "\n" + (extra.length>0 ? extra : ""));
	}
	private void printCommErrorMessage() {
		System.err.println(
			"\nCommunication Error: Please ensure the following :\n" +
			"\n\t\t\t - The correct IP address is specified." +
			"\n\t\t\t - The correct port number is specified." +
			"\n\t\t\t - That the server is up and running.\n");
	}
		
	/**
	 * When the ibm.junit.remote_debugging property is set to any value, startup pauses five
	 * seconds before parsing. An interrupt is reported and startup carries on.
	 */
	public static void main(String args[]) {
		if (System.getProperty("ibm.junit.remote_debugging") != null) {
			//
			// Give us a chance to attach the remote debugger
			//
			try {
				System.err.println("Waiting 5 seconds to allow remote debugger to connect ...");
				Thread.sleep(5000);	
			} catch (InterruptedException ex) {
				System.err.println("Error waiting for remote debugger: [" + ex.getMessage() + "]");
			}
		}
		
		new ImportExportCLI(new BasicParser()).runCliParser(args);
	}

	/**
	 * Adds each option in array order to the shared Options container, on top of whatever earlier
	 * calls added.
	 */
	public void populateOptions(Option[] opt) {
		for (int i=0; i< opt.length; i++) {
			options.addOption(opt[i]);
		}
	}
	
	public void printUsage() {
		printExportUsage();
		printImportUsage();
	}
	
	/**
	 * This text is written by hand and is independent of the option definitions, so an added or
	 * renamed option must also be updated here and in printImportUsage.
	 */
	private void printExportUsage() {
		out("");
		out("usage: reportImportExport.sh -export [options] [-report | -schedule]");
		out("  -export                           Export Report Definitions");
		out("  -recursive                        Searches for report definitions in the");
		out("                                    subdirectories  of the -source directory.");
		out("                                    This parameter is optional.");
		out("  -matches <pattern>                Includes one or more report definitions in");
		out("                                    the export file. For multiple report");
		out("                                    definitions, use standard wildcard");
		out("                                    characters for pattern matching. Note: You");
		out("                                    must always place quotes around the");
		out("                                    expression: Examples: \"/users/*\"");
		out("                                    This ensures that the script");
		out("                                    interpretes the expression correctly.");
		out(" -outputfile <filename>             Creates a file that contains the exported");
		out("                                    report definitions and UDCs");
		out(" -passwordfile <filename>           Contains the user name and");
		out("                                    password for the export (output) file. The");
		out("                                    passwordfile.txt file must take the form:");
		out("                                    <username>");
		out("                                    <password>");
		out("                                    The first line contains only the user name,");
		out("                                    and the second line only the password.");
		out(" -server <servername:PAS_NAME_PORT> Prospect server that contains");
		out("                                    the report definitions you want to export.");
		out("                                    You enter the server name, a colon");
		out("                                    \":\", then the Prospect server naming");
		out("                                    port. The environment variable");
		out("                                    PAS_NAME_PORT takes the value of the");
		out("                                    naming port.");
		out(" -source <directory>                Directory that contains the");
		out("                                    report definitions you want.");
		out(" -ds <datasource>                   Datasource from which to export documents.");
		out("                                    (Optional parameter that is only required when");
		out("                                    more than one remote datasource is present in ");
		out("                                    the system)");
		out(" -report                            Export report definition without");
		out("                                    schedule definition.");
		out(" -schedule                          Export schedule definition along with");
		out("                                    report definition.");	}

	private void printImportUsage() {
		out("");
		out("usage: reportImportExport.sh -import [options]");
		out(" -import                            Import Report Definitions");
		out(" -destination <directory>           Report definitions are imported");
		out("                                    to this directory. This parameter is optional,");
		out("                                    and if omitted the tool will attempt to import");
		out("                                    documents back into their original locations.");
		out("-dupbehaviour <failonerror|overwrite|ignore>  <failonerror>: import process");
		out("                                    stops and rolls back the import if it");
		out("                                    encounters a duplicate name.");
		out("                                    <overwrite>: import process overwrites");
		out("                                    report definitions and UDCs with the same");
		out("                                    names.");
		out("                                    <ignore>: import process skips over a report  ");
		out("                                    if the report definition already exists at");
		out("                                    the import location. It also skips UDCs if the UDC");
		out("                                    already exsts but not the report containing them.");
		out(" -inputfile <filename>              Prospect file that contains the");
		out("                                    exported report definitions to be imported.");
		out(" -passwordfile <filename>           Contains the user name and");
		out("                                    password for the export (output) file. The");
		out("                                    passwordfile.txt file must take the form:");
		out("                                    <username>");
		out("                                    <password>");
		out("                                    The first line contains only the user name,");
		out("                                    and the second line only the password.");
		out(" -server <servername:PAS_NAME_PORT> Prospect server that contains");
		out("                                    the report definitions you want to export.");
		out("                                    You enter the server name, a colon \ufffd:\ufffd,");
		out("                                    then the Prospect server naming port. The");
		out("                                    environment variable PAS_NAME_PORT takes");
		out("                                    the value of the naming port.");
		out(" -ds <datasource>                   Datasource into which to import documents.");
		out("                                    (Optional parameter that is only required when");
		out("                                    more than one remote datasource is present in ");
		out("                                    the system)");
		out("");
		out("usage: reportImportExport.sh -h|-help Display this Help");
	}

	/**
	 * Writes to standard error, which keeps the usage text apart from the summary on standard
	 * output.
	 */
	private void out(String msg) {
		System.err.println(msg);
	}
}
