/*
 * Defines the switches for the import command and validates a parsed command line into a parameter
 * map. After the shared server and password-file checks in the base class, validateCommandLineArgs
 * requires an input file that exists as a regular file. It also requires a duplicate-behaviour
 * value that ConflictResolutionMode.lookup recognises, and accepts a destination only if it starts
 * with /users/ in any case. The resulting map, keyed by switch name, is what the import operation
 * reads, including the dupbehaviour text it looks up again.
 */
package com.ibm.cli.ixport.report.cli.option;

import com.ibm.cli.ixport.common.ConflictResolutionMode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;

@SuppressWarnings("static-access")
public class IXportImportOption extends AbstractIXportOption implements IIXportOption
{

	public static final String IMP_SWITCH_IMPORT = "import";
	public static final String IMP_SWITCH_DESTINATION = "destination";
	public static final String IMP_SWITCH_INPUTFILE = "inputfile";
	public static final String IMP_SWITCH_DUPBEHAVIOUR = "dupbehaviour";
	
	public Option[] getOptions()
	{
		// Seven options are filled in order by OptionBuilder; each block's settings apply to the
		// create call that ends it.
		Option[] options = new Option[7];
		
		OptionBuilder.withDescription("Import Report Definitions");
		options[0] = OptionBuilder.create(IMP_SWITCH_IMPORT);
		
		OptionBuilder.withArgName("servername:PAS_NAME_PORT");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Prospect server that contains the report definitions you want to export. You "
			+ "enter the server name, a colon \ufffd:\ufffd, then the Prospect "
			+ "server naming port. The environment variable PAS_NAME_PORT "
			+ "takes the value of the naming port.");
		OptionBuilder.withValueSeparator();
		options[1] = OptionBuilder.create(COMMON_SWITCH_SERVER);
		
		OptionBuilder.withArgName("directory");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Report definitions are imported to this directory. This parameter is optional, "
			+ "and if omitted the tool will attempt to import documents to their original locations.");
		OptionBuilder.withValueSeparator();
		options[2] = OptionBuilder.create(IMP_SWITCH_DESTINATION);
		
		OptionBuilder.withArgName("filename");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Prospect file that contains the exported report definitions to be "
			+ "imported.");
		OptionBuilder.withValueSeparator();
		options[3] = OptionBuilder.create(IMP_SWITCH_INPUTFILE);
		
		// The listed values appear only in the help text; validation accepts whatever
		// ConflictResolutionMode.lookup resolves.
		OptionBuilder.withArgName("failonerror|overwrite|ignore");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("failonerror : import process stops and rolls back the import if it "
			+ "encounters a duplicate name. "
			+ "overwrite : import process overwrites report definitions and UDCs "
			+ "with the same names. "
			+ "ignore : import process skips over report definitions and UDCs "
			+ "with the same names as those in the export file. ");
		options[4] = OptionBuilder.create(IMP_SWITCH_DUPBEHAVIOUR);
		
		OptionBuilder.withArgName("filename");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Contains the user name and password for the export (output) file. The "
			+ "passwordfile.txt file must take the form:\n"
			+ "<username>\n "
			+ "<password>\n "
			+ "The first line contains only the user name, and the second "
			+ "line only the password. ");
		OptionBuilder.withValueSeparator();
		options[5] = OptionBuilder.create(COMMON_SWITCH_PASSWD_FILE);
		
		OptionBuilder.withArgName("datasource");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Report definitions are imported to this datasource. This parameter is optional when there is only one remote datasource available, when more than one is present, this value must be set.");
		OptionBuilder.withValueSeparator();
		options[6] = OptionBuilder.create(COMMON_SWITCH_DATASOURCE);
		
		return options;
	}
	
	public void validateCommandLineArgs(CommandLine commandLine) throws ParseException
	{
		super.validateCommandLineArgs(commandLine);
		
		Map params = new HashMap();
		
		// These checks cover only existence and regular-file status; readability is tested later
		// by the import operation.
		if (commandLine.hasOption(IMP_SWITCH_INPUTFILE) == false)
		{
			throw new ParseException("Required parameter missing: [" + IMP_SWITCH_INPUTFILE + "]");
		}
		else
		{
			String inputFileName = commandLine.getOptionValue(IMP_SWITCH_INPUTFILE);
			File inputFile = new File(inputFileName);
			if (inputFile.exists() == false)
			{
				throw new ParseException("Required parameter value invalid: [" + IMP_SWITCH_INPUTFILE + "]"
					+ "\nThe file [" + inputFile.getAbsolutePath() + "] does not exist.");
			}
			if (inputFile.isFile() == false)
			{
				throw new ParseException("Required parameter value invalid: [" + IMP_SWITCH_INPUTFILE + "]"
					+ "\nThe value [" + inputFile.getAbsolutePath() + "] is not a file.");
			}
		}
		
		if (commandLine.hasOption(IMP_SWITCH_DUPBEHAVIOUR))
		{
			// Trimmed before lookup, and this trimmed text is what gets stored for the import
			// operation to look up again.
			String dupBehaviour = tidyUpStringArgValue(commandLine.getOptionValue(IMP_SWITCH_DUPBEHAVIOUR));
			ConflictResolutionMode conflictMode = ConflictResolutionMode.lookup(dupBehaviour);
			if (conflictMode == null)
			{
				// The message lists the accepted modes through their string forms.
				StringBuilder message = new StringBuilder("Duplicate behaviour parameter does not have a valid value. Must be one of:")
					.append("\n [ \"").append(ConflictResolutionMode.IGNORE).append("\" | ")
					.append("\"").append(ConflictResolutionMode.OVERWRITE).append("\" | ")
					.append("\"").append(ConflictResolutionMode.FAIL_ON_ERROR).append("\" ]");
				throw new ParseException(message.toString());
			}
			// Destination is optional, so the check passes when -destination is absent. Otherwise
			// it must start with /users/ ignoring case: "/Users/public/" passes and "/tmp/x" is
			// rejected.
			if (!commandLine.hasOption(IMP_SWITCH_DESTINATION) || commandLine.getOptionValue(IMP_SWITCH_DESTINATION).toLowerCase().startsWith("/users/"))
			{	
				params.put(IMP_SWITCH_DUPBEHAVIOUR, dupBehaviour);
			}
			else
			{
				throw new ParseException("Required parameter value invalid: [" + IMP_SWITCH_DESTINATION + "]"
						+ "\nThe destination must begin with \"" + "/Users/" + "\", e.g. \"" + "/Users/public/" + "\" (vault)");
					
			}
		}
		else
		{
			// A missing dupbehaviour is fatal, so every map stored by validation carries a mode.
			throw new ParseException("Required parameter missing: [" + IMP_SWITCH_DUPBEHAVIOUR + "]");
		}
		
		params.put(COMMON_SWITCH_SERVER, tidyUpStringArgValue(commandLine.getOptionValue(COMMON_SWITCH_SERVER)));
		// Destination is stored as null when omitted and reaches the import criteria as given.
		params.put(IMP_SWITCH_DESTINATION, tidyUpStringArgValue(commandLine.getOptionValue(IMP_SWITCH_DESTINATION)));
		// Trimmed here, while the existence check above used the untrimmed value.
		params.put(IMP_SWITCH_INPUTFILE, tidyUpStringArgValue(commandLine.getOptionValue(IMP_SWITCH_INPUTFILE)));
		params.put(COMMON_SWITCH_PASSWD_FILE, tidyUpStringArgValue(commandLine.getOptionValue(COMMON_SWITCH_PASSWD_FILE)));
		params.put(COMMON_SWITCH_DATASOURCE, tidyUpStringArgValue(commandLine.getOptionValue(COMMON_SWITCH_DATASOURCE)));
		
		// Replaces the base class map for later getParams calls.
		setParams(params);
	}
	
}
