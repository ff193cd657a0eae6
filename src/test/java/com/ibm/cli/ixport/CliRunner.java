/*
 * Starts the CLI's main class in a child Java process, with the test class path and the JAAS login
 * file, and keeps its exit code and its merged output. Tests pair it with a server started in
 * their own VM on a free port and with a temporary password file, so one test can drive an import
 * or export against a server it controls.
 */
package com.ibm.cli.ixport;

import com.watchmark.prospect.server.ProspectServer;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the CLI as reportImportExport.sh does, in a child VM with the test class path, and the
 * stand-in Prospect server in this VM.
 */
public class CliRunner
{
	public static final String SEED = "stubs/prospect.sql";
	public static final String EXAMPLE = "example/ixport-example.xml";

	public final int exitCode;
	public final String output;

	private CliRunner(int exitCode, String output)
	{
		this.exitCode = exitCode;
		this.output = output;
	}

	public static CliRunner run(String... args) throws IOException, InterruptedException
	{
		// The child runs the java binary of this VM's java.home, and its class path comes from the
		// property the Maven Surefire plugin sets for tests.
		List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-Djava.security.auth.login.config=target/classes/auth.conf", "-cp", System.getProperty("surefire.test.class.path"),
			"com.ibm.cli.ixport.report.cli.ImportExportCLI"));
		command.addAll(Arrays.asList(args));
		// Standard error is merged into standard output, so one string holds both in the order
		// they were written.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The output is read to its end before waitFor; waiting first could block if the child
		// fills its output pipe.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new CliRunner(process.waitFor(), output);
	}

	public static int freePort() throws IOException
	{
		// Port 0 asks the system for any free port, and the socket is closed on return so the
		// server can bind that port.
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	public static ProspectServer startServer(int port) throws Exception
	{
		return ProspectServer.start(port, SEED);
	}

	/** A password file holding the lines. */
	public static String passwordFile(File dir, String... lines) throws IOException
	{
		// Writes each line in turn, e.g. "admin" then "admin123", which the tests use as the user
		// and password lines.
		File file = File.createTempFile("password", ".txt", dir);
		Files.write(file.toPath(), Arrays.asList(lines));
		return file.getPath();
	}

	public static String[] concat(String[] first, String... more)
	{
		// copyOf pads with nulls, and arraycopy then fills them: concat({"-a"}, "-b", "-c") gives
		// {"-a", "-b", "-c"}.
		String[] all = Arrays.copyOf(first, first.length + more.length);
		System.arraycopy(more, 0, all, first.length, more.length);
		return all;
	}

	public String toString()
	{
		return "exit " + exitCode + ":\n" + output;
	}
}
