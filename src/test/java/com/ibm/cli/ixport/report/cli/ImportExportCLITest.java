/*
 * Runs the CLI in a child process without starting any server, so each case checks only what the
 * CLI reports from its arguments and the password file. The cases cover usage output, parameter
 * errors that exit with code 5, and a password file that holds no password.
 */
package com.ibm.cli.ixport.report.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.cli.ixport.CliRunner;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImportExportCLITest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void helpOrNoActionPrintsBothUsages() throws Exception
	{
		// The empty argument list is handled like -help: each of the three prints the export usage
		// and the import usage and exits 0.
		for (String[] args : new String[][] { { "-help" }, { "-h" }, {} })
		{
			CliRunner run = CliRunner.run(args);
			assertEquals(run.toString(), 0, run.exitCode);
			assertTrue(run.output, run.output.contains("usage: reportImportExport.sh -export"));
			assertTrue(run.output, run.output.contains("usage: reportImportExport.sh -import"));
		}
	}

	@Test
	public void eachFailedParameterCheckIsAParameterError() throws Exception
	{
		// Real temporary files and a real directory make the file checks fail on whether the file
		// exists or is a file, not on a missing argument.
		String pw = CliRunner.passwordFile(tmp.getRoot(), "admin", "admin123");
		String dir = tmp.newFolder().getPath();
		String missing = new File(tmp.getRoot(), "missing.txt").getPath();
		String[] export = { "-export", "-source", "/Users/public", "-matches", "*", "-outputfile", "out.xml" };
		// Entries alternate between an argument array and a one-element array holding the text
		// expected in the output for those arguments.
		String[][] cases = {
			// common checks
			CliRunner.concat(export, "-passwordfile", pw), { "Required parameter missing: [server]" },
			CliRunner.concat(export, "-server", "localhost:abc", "-passwordfile", pw), { "port number component is a valid whole number" },
			CliRunner.concat(export, "-server", "localhost:1099"), { "Required parameter missing: [passwordfile]" },
			CliRunner.concat(export, "-server", "localhost:1099", "-passwordfile", missing), { "missing.txt] does not exist." },
			CliRunner.concat(export, "-server", "localhost:1099", "-passwordfile", dir), { "] is not a file." },
			// export checks
			{ "-export", "-server", "localhost:1099", "-passwordfile", pw, "-source", "/Users/public" }, { "Missing Required Parameters." },
			{ "-export", "-server", "localhost:1099", "-passwordfile", pw, "-source", "/tmp", "-matches", "*", "-outputfile", "o.xml" },
			{ "should begin with \"/Users/\"" },
			// import checks
			{ "-import", "-server", "localhost:1099", "-passwordfile", pw, "-dupbehaviour", "ignore" }, { "Required parameter missing: [inputfile]" },
			{ "-import", "-server", "localhost:1099", "-passwordfile", pw, "-inputfile", missing }, { "missing.txt] does not exist." },
			{ "-import", "-server", "localhost:1099", "-passwordfile", pw, "-inputfile", dir }, { "] is not a file." },
			{ "-import", "-server", "localhost:1099", "-passwordfile", pw, "-inputfile", pw, "-dupbehaviour", "replace" },
			{ "Must be one of:\n [ \"ignore\" | \"overwrite\" | \"failonerror\" ]" },
			{ "-import", "-server", "localhost:1099", "-passwordfile", pw, "-inputfile", pw, "-dupbehaviour", "ignore", "-destination", "/tmp" },
			{ "The destination must begin with \"/Users/\"" },
			{ "-import", "-server", "localhost:1099", "-passwordfile", pw, "-inputfile", pw }, { "Required parameter missing: [dupbehaviour]" } };
		// Steps over the pairs two at a time; each case must exit 5 and print the error prefix,
		// its own message and the import usage.
		for (int i = 0; i < cases.length; i += 2)
		{
			CliRunner run = CliRunner.run(cases[i]);
			assertEquals(run.toString(), 5, run.exitCode);
			assertTrue(run.output, run.output.contains("Parameter Error: "));
			assertTrue(run.output, run.output.contains(cases[i + 1][0]));
			// Usage is printed after every parameter error, so the import usage also appears for
			// mistakes in an export command.
			assertTrue(run.output, run.output.contains("usage: reportImportExport.sh -import"));
		}
	}

	@Test
	public void passwordFileWithoutPasswordIsALoginError() throws Exception
	{
		// The password file holds only the user line, so the run fails with a login error that
		// uses exit code 5, the same code as a parameter error.
		CliRunner run = CliRunner.run("-export", "-server", "localhost:1099", "-passwordfile", CliRunner.passwordFile(tmp.getRoot(), "admin"),
			"-source", "/Users/public", "-matches", "*", "-outputfile", "out.xml");
		assertEquals(run.toString(), 5, run.exitCode);
		assertTrue(run.output, run.output.contains("Login Error: Please ensure the file ["));
		assertTrue(run.output, run.output.contains("- Contains a password."));
	}
}
