/*
 * Starts a fresh server for each test, looks up UnsecureIXportSessionHome over jnp with an
 * explicit environment, and creates one session. Each import writes the XML to a temporary file
 * and passes it in criteria that name the target folder, a conflict mode and a result name; the
 * file is deleted afterwards. The stored result is then read back through UnsecureIXportApi to
 * check where and how it was kept.
 */
package com.ibm.cli.ixport.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.cli.ixport.CliRunner;
import com.ibm.cli.ixport.common.ConflictResolutionMode;
import com.ibm.cli.ixport.report.api.impl.UnsecureIXportApi;
import com.ibm.cli.ixport.report.client.UnsecureIXportSession;
import com.ibm.cli.ixport.report.client.UnsecureIXportSessionHome;
import com.ibm.cli.ixport.result.api.IXportResultImportCriteria;
import com.watchmark.common.exception.LocalizedException;
import com.watchmark.prospect.enterprise.api.reportResultsClient.WmReportResults;
import com.watchmark.prospect.enterprise.spoolfile.FilePathUtil;
import com.watchmark.prospect.server.ProspectServer;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.zip.ZipInputStream;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Report result import as a remote caller makes it: UnsecureIXportHome looked up over jnp.
 */
public class ReportResultImportTest
{
	private static final String FOLDER = "/Users/public/results/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ProspectServer server;
	private UnsecureIXportSession session;

	@Before
	public void startServer() throws Exception
	{
		int port = CliRunner.freePort();
		server = CliRunner.startServer(port);
		// The environment is passed to InitialContext instead of being set as system properties,
		// so none of it leaks into other tests in this VM.
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
		env.put(Context.PROVIDER_URL, "jnp://localhost:" + port);
		Object home = new InitialContext(env).lookup("UnsecureIXportHome");
		// PortableRemoteObject.narrow casts the remote home that was looked up to its interface
		// before create is called.
		session = ((UnsecureIXportSessionHome) PortableRemoteObject.narrow(home, UnsecureIXportSessionHome.class)).create();
	}

	@After
	public void stopServer() throws Exception
	{
		server.stop();
	}

	private boolean importResult(String xml, ConflictResolutionMode mode) throws Exception
	{
		// Every import uses the same file name, so the file has to be deleted afterwards;
		// TemporaryFolder.newFile throws if the file already exists.
		File file = tmp.newFile("results.xml");
		Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml);
		// The criteria hold the target folder, the conflict mode and the result name, while the
		// user and the file are set separately.
		IXportResultImportCriteria criteria = new IXportResultImportCriteria(FOLDER, mode, "Nightly Interfaces");
		criteria.setUsername("admin");
		criteria.setFile(file);
		try
		{
			// Returns true when the result was stored and false when ignore mode skipped an
			// existing one; a refusal arrives as a LocalizedException.
			return session.importReportResult(criteria);
		}
		finally
		{
			file.delete();
		}
	}

	private static WmReportResults stored() throws Exception
	{
		// Returns null when FOLDER holds no result by that name, as the schema test relies on.
		return new UnsecureIXportApi().getReportResult(FOLDER, "Nightly Interfaces");
	}

	/**
	 * A body that passes the results schema: a report-spec with a name, and an empty rows element.
	 */
	private static final String RESULTS = "<report-results><report-spec><name>Interface Throughput</name></report-spec><rows/></report-results>";

	@Test
	public void validResultsAreStoredZippedInTheSpoolDirectory() throws Exception
	{
		assertTrue(importResult(RESULTS, ConflictResolutionMode.FAIL_ON_ERROR));
		File zip = new File(stored().getFileName());
		// The stored file name is the path of a zip file directly inside the local spool
		// directory.
		assertEquals(new File(FilePathUtil.getLocalSpoolDirName()), zip.getParentFile());
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip)))
		{
			// The zip's first entry has the zip's name with .xml in place of .zip, and it holds
			// the imported XML.
			assertEquals(zip.getName().replace(".zip", ".xml"), in.getNextEntry().getName());
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<name>Interface Throughput</name>"));
		}
	}

	@Test
	public void resultsNotMatchingTheSchemaAreRefused() throws Exception
	{
		// Without report-spec the XML fails schema validation even in ignore mode, and nothing is
		// stored.
		assertRefused("import.results.xml.validation.failure", "<report-results><rows/></report-results>", ConflictResolutionMode.IGNORE);
		assertEquals(null, stored());
	}

	@Test
	public void existingResultFollowsTheConflictMode() throws Exception
	{
		assertTrue(importResult(RESULTS, ConflictResolutionMode.FAIL_ON_ERROR));
		File first = new File(stored().getFileName());

		// Ignore returns false and keeps the first file.
		assertFalse(importResult(RESULTS, ConflictResolutionMode.IGNORE));
		assertEquals(first.getPath(), stored().getFileName());

		// Overwrite stores the result under a new file name and deletes the old zip.
		assertTrue(importResult(RESULTS, ConflictResolutionMode.OVERWRITE));
		assertNotEquals(first.getPath(), stored().getFileName());
		assertFalse(first.exists());

		// With a result already present, failonerror throws instead of returning false.
		assertRefused("import.report.result.already.exists.error", RESULTS, ConflictResolutionMode.FAIL_ON_ERROR);
	}

	private void assertRefused(String key, String xml, ConflictResolutionMode mode) throws Exception
	{
		try
		{
			importResult(xml, mode);
			// Reaching this line means the import returned normally; the AssertionError from fail
			// is not a LocalizedException, so the catch does not hide it.
			fail("imported");
		}
		catch (LocalizedException e)
		{
			assertEquals(key, e.getKey());
		}
	}
}
