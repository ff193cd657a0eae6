/*
 * Base for the export and import option sets. It defines the switches both share and the help
 * switches, validates the shared server and password-file values, and holds the parsed parameter
 * map. Subclasses call validateCommandLineArgs here first, then build their own map and install it
 * with setParams; getParams exposes that map to callers.
 */
package com.ibm.cli.ixport.report.cli.option;

import com.ibm.cli.common.option.IOption;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.ParseException;

/**
 * Used to store command line switches shared by all IXportOption implementations.
 */
@SuppressWarnings("unchecked")
public abstract class AbstractIXportOption implements IOption, IIXportOption
{

	
	public static final String COMMON_SWITCH_PASSWD_FILE = "passwordfile";
	public static final String COMMON_SWITCH_SERVER = "server";
	public static final String COMMON_SWITCH_DATASOURCE = "ds";

	/**
	 * Empty until a subclass calls setParams after validation.
	 */
	private Map<String, String> cliParams = new HashMap();
	
	public abstract Option[] getOptions();

	/**
	 * Two flag switches, -h and -help, share the same description.
	 */
	public Option[] getHelpOptions()
	{
		Option[] helpOptions = new Option[2];
		helpOptions[0] = new Option("h", "Display Help Options");
		helpOptions[1] = new Option("help", "Display Help Options");
		return helpOptions;
	}

	public void printParams()
	{
		// HashMap iteration order is unspecified, so the printed order can vary.
		Iterator<String> iterator = this.cliParams.keySet().iterator();
		while (iterator.hasNext())
		{
			String name = iterator.next();
			String value = this.cliParams.get(name);
			System.out.println("Name: " + name + " Value: " + value);
		}
		return;
	}

	public Map<String, String> getParams()
	{
		// Returns the stored map itself, so changes made by the caller are visible here.
		return this.cliParams;
	}

	protected void setParams(Map<String, String> cliParams)
	{
		this.cliParams = cliParams;
	}

	public void validateCommandLineArgs(CommandLine commandLine) throws ParseException
	{
		// Server must be host:port. For "myhost:1099" the split yields two parts and "1099"
		// parses, so it passes. "myhost" (one part), "a:b:1" (three parts) and "myhost:abc" (the
		// number parse fails) are all rejected.
		if (commandLine.hasOption(COMMON_SWITCH_SERVER) == false)
		{
			throw new ParseException("Required parameter missing: ["
				+ COMMON_SWITCH_SERVER + "]");
		}
		String serverNameAndPort = commandLine.getOptionValue(COMMON_SWITCH_SERVER);
		String[] args = serverNameAndPort.split(":");
		boolean invalidPortNumber = false;
		if (args.length != 2) {
			invalidPortNumber = true;
		}
		try
		{
			if (invalidPortNumber == false)
			{
				// Constructed only to trigger NumberFormatException; the value is discarded.
				new Integer(args[1]).toString();
			}
		}
		catch (NumberFormatException e)
		{
			invalidPortNumber = true;
		}
		if (invalidPortNumber == true) {
			throw new ParseException("Required parameter value invalid: ["
					+ COMMON_SWITCH_SERVER + "]"+
					"\nPlease check that the port number component is a valid whole number.");		
		}
		if (commandLine.hasOption(AbstractIXportOption.COMMON_SWITCH_PASSWD_FILE) == false)
		{
			throw new ParseException("Required parameter missing: ["
				+ AbstractIXportOption.COMMON_SWITCH_PASSWD_FILE + "]");
		}
		String passwdFileName = commandLine.getOptionValue(AbstractIXportOption.COMMON_SWITCH_PASSWD_FILE);
		File passwdFile = new File(passwdFileName);
		// Checks that the path exists and is a regular file, but not that it is readable.
		if (passwdFile.exists() == false)
		{
			throw new ParseException("Required parameter value invalid: [" + AbstractIXportOption.COMMON_SWITCH_PASSWD_FILE + "]"
				+ "\nThe file [" + passwdFile.getAbsolutePath() + "] does not exist.");
		}
		else
		{
			if (passwdFile.isFile() == false)
			{
				throw new ParseException("Required parameter value invalid: [" + AbstractIXportOption.COMMON_SWITCH_PASSWD_FILE + "]"
					+ "\nThe value [" + passwdFile.getAbsolutePath() + "] is not a file.");
			}
		}
	}
	
	/**
	 * Null and empty values are returned unchanged and any other value is trimmed, e.g. " /Users/x
	 * " becomes "/Users/x".
	 */
	protected String tidyUpStringArgValue(String value)
	{
		if (value != null)
		{
			if (!"".equals(value))
			{
				value = value.trim();
			}
		}
		return value;
	}
	
}
