package com.ibm.cli.common.option;

import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.ParseException;

/**
 * A set of command line switches: declares them, validates a parsed command line against them and
 * keeps the validated parameter values.
 */
public interface IOption
{
	public Option[] getOptions();
	public Option[] getHelpOptions();
	public void validateCommandLineArgs(CommandLine commandLine) throws ParseException;
	public Map<String, String> getParams();
	public void printParams();
}
