/*
 * Contract for an option set: the switches it accepts, validation of a parsed command line, and
 * the parameter map that validation produces.
 */
package com.ibm.cli.ixport.report.cli.option;

import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.ParseException;

@SuppressWarnings("unchecked")
public interface IIXportOption
{
	public Option[] getOptions();
	public void validateCommandLineArgs(CommandLine paramCommandLine) throws ParseException;
	public Map<String, String> getParams();
}
