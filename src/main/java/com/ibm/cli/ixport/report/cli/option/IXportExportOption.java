/*
 * Defines the switches for the export command and validates a parsed command line into a parameter
 * map. getOptions builds the full switch list. validateCommandLineArgs first applies the shared
 * server and password-file checks from the base class, then enforces the export-specific required
 * values. It stores trimmed values under the same switch names the export operation reads back.
 * Flags are stored as fixed strings, so the operation can test them by key presence or by parsing.
 */
package com.ibm.cli.ixport.report.cli.option;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;

@SuppressWarnings("static-access")
public class IXportExportOption extends AbstractIXportOption implements IIXportOption
{

	
	public static final String EXP_SWITCH_EXPORT = "export";
	public static final String EXP_SWITCH_SCHEDULE = "schedule";
	public static final String EXP_SWITCH_REPORT = "report";
	public static final String EXP_SWITCH_SOURCE = "source";
	public static final String EXP_SWITCH_MATCHES = "matches";
	public static final String EXP_SWITCH_OUTPUTFILE = "outputfile";
	public static final String EXP_SWITCH_RECURSIVE = "recursive";

	public Option[] getOptions()
	{
		// OptionBuilder keeps static state: each run of with/has calls configures the next create
		// call, which then resets it, so call order within each block matters.
		Option[] options = new Option[10];

		// Options built without hasArg are flags that take no value: export, recursive, report and
		// schedule.
		OptionBuilder.withDescription("Export Report Definitions");
		options[0] = OptionBuilder.create(EXP_SWITCH_EXPORT);

		OptionBuilder.withArgName("servername:PAS_NAME_PORT");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Prospect server that contains the report definitions you want to export. You "
			+ "enter the server name, a colon \":\", then the Prospect "
			+ "server naming port. The environment variable PAS_NAME_PORT "
			+ "takes the value of the naming port.");
		OptionBuilder.withValueSeparator();
		options[1] = OptionBuilder.create(COMMON_SWITCH_SERVER);

		OptionBuilder.withArgName("directory");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Directory that contains the report definitions you want.");
		OptionBuilder.withValueSeparator();
		options[2] = OptionBuilder.create(EXP_SWITCH_SOURCE);
		
		OptionBuilder.withArgName("pattern");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Includes one or more report definitions in the export file. "
			+ "For multiple report definitions, use standard wildcard "
			+ "characters for pattern matching. Note: You must always place "
			+ "quotes around the expression: Examples: \"/users/*\" This "
			+ "ensures that the script interpretes the expression correctly. ");
		OptionBuilder.withValueSeparator();
		options[3] = OptionBuilder.create(EXP_SWITCH_MATCHES);

		OptionBuilder.withArgName("filename");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Creates a file that contains the exported report definitions "
			+ "and UDCs");
		OptionBuilder.withValueSeparator();
		options[4] = OptionBuilder.create(EXP_SWITCH_OUTPUTFILE);

		OptionBuilder.withDescription("Searches for report definitions in the subdirectories of the "
			+ "-source directory. This parameter is optional.");
		options[5] = OptionBuilder.create(EXP_SWITCH_RECURSIVE);

		OptionBuilder.withArgName("filename");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Contains the user name and password for the export (output) file. The "
			+ "passwordfile.txt file must take the form:\n"
			+ "<username>\n "
			+ "<password>\n "
			+ "The first line contains only the user name, and the second "
			+ "line only the password. ");
		OptionBuilder.withValueSeparator();
		options[6] = OptionBuilder.create(COMMON_SWITCH_PASSWD_FILE);

		OptionBuilder.withArgName("datasource");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Report definitions are imported to this datasource. This parameter is optional when there is only one remote datasource available, when more than one is present, this value must be set.");
		OptionBuilder.withValueSeparator();
		options[7] = OptionBuilder.create(COMMON_SWITCH_DATASOURCE);

		OptionBuilder.withDescription("Export only report definitions in exported xml file");
		options[8] = OptionBuilder.create(EXP_SWITCH_REPORT);

		OptionBuilder.withDescription("Export report definitions and schedule definition in export xml file");
		options[9] = OptionBuilder.create(EXP_SWITCH_SCHEDULE);
		
		return options;
	}

	public void validateCommandLineArgs(CommandLine commandLine) throws ParseException
	{
		super.validateCommandLineArgs(commandLine);

		Map params = new HashMap();

		// Source, matches and outputfile are all required, and any one missing gives the same
		// generic message.
		if (commandLine.hasOption(EXP_SWITCH_SOURCE) == false
			|| commandLine.hasOption(EXP_SWITCH_MATCHES) == false
			|| commandLine.hasOption(EXP_SWITCH_OUTPUTFILE) == false)
		{
			throw new ParseException("Missing Required Parameters.");
		}
		else
		{
			String source = tidyUpStringArgValue(commandLine.getOptionValue(EXP_SWITCH_SOURCE));
			String VALID_SOURCE_START = "/users/";
			
			// The comparison ignores case, so "/Users/reports" and "/users/reports" both pass
			// while "reports/" fails. The value is trimmed first, so leading spaces do not cause a
			// rejection.
			boolean validSourceValue = source.toLowerCase().startsWith(VALID_SOURCE_START);
			if (validSourceValue == false)
			{
				throw new ParseException("Validation Error. Value of [-" + EXP_SWITCH_SOURCE + "]"
					+ " should begin with \"" + "/Users/" + "\"");
			}
		}
		
		// If both -schedule and -report are given, only the schedule key is stored; the export
		// operation chooses schedule mode from that key's presence.
		if (commandLine.hasOption(EXP_SWITCH_SCHEDULE))
		{
			params.put(EXP_SWITCH_SCHEDULE, EXP_SWITCH_SCHEDULE);
		} else if (commandLine.hasOption(EXP_SWITCH_REPORT)) {
			params.put(EXP_SWITCH_REPORT, EXP_SWITCH_REPORT);
		}
		
		// Absent optional switches such as ds are stored as null, since getOptionValue returns
		// null for them and tidyUpStringArgValue keeps null.
		params.put(COMMON_SWITCH_SERVER, tidyUpStringArgValue(commandLine.getOptionValue(COMMON_SWITCH_SERVER)));
		params.put(COMMON_SWITCH_PASSWD_FILE, tidyUpStringArgValue(commandLine.getOptionValue(COMMON_SWITCH_PASSWD_FILE)));
		params.put(EXP_SWITCH_SOURCE, tidyUpStringArgValue(commandLine.getOptionValue(EXP_SWITCH_SOURCE)));
		
		params.put(EXP_SWITCH_MATCHES, commandLine.getOptionValue(EXP_SWITCH_MATCHES)); //do NOT use tidyUpStringArgValue() here
		
		params.put(EXP_SWITCH_OUTPUTFILE, tidyUpStringArgValue(commandLine.getOptionValue(EXP_SWITCH_OUTPUTFILE)));
		params.put(COMMON_SWITCH_DATASOURCE, tidyUpStringArgValue(commandLine.getOptionValue(COMMON_SWITCH_DATASOURCE)));
		
		// Stored as text; the export operation parses it back with Boolean.
		if (commandLine.hasOption(EXP_SWITCH_RECURSIVE))
		{
			params.put(EXP_SWITCH_RECURSIVE, "true");
		}
		else
		{
			params.put(EXP_SWITCH_RECURSIVE, "false");
		}

		// Replaces the base class map, so getParams returns this one from now on.
		setParams(params);
	}

}
