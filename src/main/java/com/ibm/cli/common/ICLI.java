package com.ibm.cli.common;

import org.apache.commons.cli.Option;

/**
 * A command line interface: parses its arguments, runs the selected operation and prints its usage.
 */
public interface ICLI
{
	public void runCliParser(String args[]);
	public void populateOptions(Option[] opt);
	public void printUsage();
}
