/*
 * Starts one server for the whole class and runs exports against it through the CLI. Each export
 * provokes one failure: a wrong password, a user without the export role, a second remote
 * datasource, or no server on the port, and each failure is checked for its own exit code. The
 * last test calls the EJB lookup helper in this VM directly, setting only the context factory and
 * provider URL properties.
 */
package com.ibm.cli.ixport.report.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.cli.ixport.CliRunner;
import com.ibm.cli.ixport.common.IXportEJBHelper;
import com.watchmark.prospect.datasources.WmDataSourceUtil;
import com.watchmark.prospect.server.ProspectServer;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;

import javax.naming.Context;

import org.jboss.security.SecurityAssociation;
import org.jboss.security.SimplePrincipal;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The known errors of an export against the stand-in server, each with its exit code.
 */
public class LoginAndServerErrorsTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * These are static because all tests in the class share the server, so each test must leave
	 * the server's data as it found it.
	 */
	private static int port;
	private static ProspectServer server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		port = CliRunner.freePort();
		server = CliRunner.startServer(port);
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		server.stop();
	}

	private static CliRunner export(int serverPort, String user, String password, String... more) throws Exception
	{
		// Writes a new password file for each call, holding the given user and password lines;
		// every export goes to the same output file in the class folder.
		String[] args = { "-export", "-server", "localhost:" + serverPort, "-passwordfile", CliRunner.passwordFile(tmp.getRoot(), user, password),
			"-source", "/Users/public", "-matches", "*", "-outputfile", tmp.getRoot() + "/out.xml" };
		return CliRunner.run(CliRunner.concat(args, more));
	}

	@Test
	public void wrongPasswordIsALoginError() throws Exception
	{
		CliRunner run = export(port, "admin", "not-the-password");
		// A wrong password gives exit code 1, together with the password file hint.
		assertEquals(run.toString(), 1, run.exitCode);
		assertTrue(run.output, run.output.contains("Please check the username/password details in the password file."));
	}

	@Test
	public void userWithoutDataExportRoleHasInsufficientPrivileges() throws Exception
	{
		CliRunner run = export(port, "guest", "guest123");
		// guest logs in but lacks the export role, which gives exit code 4 and prints both the
		// message key and its text.
		assertEquals(run.toString(), 4, run.exitCode);
		assertTrue(run.output, run.output.contains("report.definition.export.authority.not_allowed"));
		assertTrue(run.output, run.output.contains("The user has insufficient privileges to perform the export"));
	}

	@Test
	public void severalRemoteDatasourcesNeedTheDsSwitch() throws Exception
	{
		// Inserts a second remote datasource row straight into the server's database; the finally
		// block deletes it so later tests see the shared server unchanged.
		execute("INSERT INTO pe_datasource VALUES (3, 'BACKUP-RS', FALSE)");
		try
		{
			CliRunner run = export(port, "admin", "admin123");
			assertEquals(run.toString(), 3, run.exitCode);
			assertTrue(run.output, run.output.contains("There is more than one remote datasource on the system."));
			// The datasources are listed one per line, NETWORK-RS first and then BACKUP-RS.
			assertTrue(run.output, run.output.contains("[NETWORK-RS]\n[BACKUP-RS]"));
		}
		finally
		{
			execute("DELETE FROM pe_datasource WHERE datasource_id = 3");
		}
	}

	@Test
	public void noServerOnThePortIsAJndiError() throws Exception
	{
		// A newly picked free port has no server on it, so the naming lookup fails and the run
		// exits 2.
		CliRunner run = export(CliRunner.freePort(), "admin", "admin123");
		assertEquals(run.toString(), 2, run.exitCode);
		assertTrue(run.output, run.output.contains("Please check the JNDI details specified by the [-server] argument."));
	}

	@Test
	public void lookupNeedsOnlyTheContextFactoryAndTheProviderUrl() throws Exception
	{
		// the server code in this VM keeps the homes it looked up: look this one up anew
		Field cache = IXportEJBHelper.class.getDeclaredField("lookupCache");
		cache.setAccessible(true);
		Map<?, ?> homes = (Map<?, ?>) cache.get(null);
		homes.remove("IXportHome");
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
		System.setProperty(Context.PROVIDER_URL, "jnp://localhost:" + port);
		// SecurityAssociation carries the principal and credential for the EJB call on this
		// thread, in place of a JAAS login.
		SecurityAssociation.setPrincipal(new SimplePrincipal("admin"));
		SecurityAssociation.setCredential("admin123");
		try
		{
			assertNotNull(IXportEJBHelper.getImportExportSessionBean());
		}
		finally
		{
			homes.remove("IXportHome");
			// Clears the properties and the association so the later tests in this VM see none of
			// them.
			System.clearProperty(Context.PROVIDER_URL);
			System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
			SecurityAssociation.clear();
		}
	}

	private static void execute(String sql) throws Exception
	{
		// The statement runs on the connection WmDataSourceUtil gives in this VM, and
		// try-with-resources closes the statement before the connection.
		try (Connection connection = WmDataSourceUtil.getConnection(); Statement statement = connection.createStatement())
		{
			statement.execute(sql);
		}
	}
}
