/*
 * Runs whole import and export cycles through the CLI child process against a server started fresh
 * for each test, logging in as admin through a temporary password file. Imports use the example
 * file or a copy rewritten by regular expressions. The results are checked from the CLI's status
 * lines and also by reading the server's state back through its API beans in this VM. Exports are
 * written to temporary files and checked by counting tags or by searching for text.
 */
package com.ibm.cli.ixport.report.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.cli.ixport.CliRunner;
import com.watchmark.prospect.enterprise.api.UdcField;
import com.watchmark.prospect.enterprise.api.WmApiEntity;
import com.watchmark.prospect.enterprise.api.WmDataSourcePk;
import com.watchmark.prospect.enterprise.api.folderImpl.FolderApi;
import com.watchmark.prospect.enterprise.api.impl.WmUDCEditorBean;
import com.watchmark.prospect.enterprise.api.reportDefClient.WmReportDefValue;
import com.watchmark.prospect.enterprise.api.reportDefClient.WmScheduleValue;
import com.watchmark.prospect.enterprise.api.reportDefImpl.WmReportDefinitionBean;
import com.watchmark.prospect.enterprise.api.reportGroupClient.ReportGroup;
import com.watchmark.prospect.server.ProspectServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Export and import through the CLI against a fresh stand-in server.
 */
public class ExportImportTest
{
	/**
	 * Holds one OK status line for each imported document; it is reused wherever the whole example
	 * must import cleanly, including under overwrite.
	 */
	private static final String[] IMPORTED_EXAMPLE = { "(FOLDER) - [/Users/public/ixport] - {OK}", "(FOLDER) - [/Users/public/ixport/daily] - {OK}",
		"(REPORT) - [/Users/public/ixport/Interface Throughput] - {OK}", "(REPORT) - [/Users/public/ixport/daily/Interface Errors] - {OK}",
		"(REPORT_GROUP) - [/Users/public/ixport/Interface Reports] - {OK}", "(SCHEDULE) - [/Users/public/ixport/Nightly Interfaces] - {OK}" };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private int port;
	private ProspectServer server;
	private String password;

	@Before
	public void startServer() throws Exception
	{
		// Each test gets a new port, server and password file, so no test sees documents that
		// another test imported.
		port = CliRunner.freePort();
		server = CliRunner.startServer(port);
		password = CliRunner.passwordFile(tmp.getRoot(), "admin", "admin123");
	}

	@After
	public void stopServer() throws Exception
	{
		server.stop();
	}

	private CliRunner importFile(String file, String mode, String... more) throws Exception
	{
		// The dupbehaviour value chooses what happens to documents that already exist; extra
		// arguments such as -destination are appended after it.
		String[] args = { "-import", "-server", "localhost:" + port, "-passwordfile", password, "-inputfile", file, "-dupbehaviour", mode };
		return CliRunner.run(CliRunner.concat(args, more));
	}

	private String export(String... more) throws Exception
	{
		File out = tmp.newFile();
		// Exports everything under /Users/public/ixport, recursively, and callers add -schedule or
		// -report.
		String[] args = { "-export", "-server", "localhost:" + port, "-passwordfile", password, "-source", "/Users/public/ixport", "-matches", "*",
			"-outputfile", out.getPath(), "-recursive" };
		CliRunner run = CliRunner.run(CliRunner.concat(args, more));
		// A failed export fails the test here, with the full CLI output in the message.
		assertEquals(run.toString(), 0, run.exitCode);
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}

	private void assertImported(CliRunner run, String... lines)
	{
		assertEquals(run.toString(), 0, run.exitCode);
		for (String line : lines)
		{
			// Each expected line must appear somewhere in the output; their order and any extra
			// lines are not checked.
			assertTrue(run.output, run.output.contains(line));
		}
	}

	@Test
	public void exampleImportsAndExportsWithSchedulesAndUdcs() throws Exception
	{
		assertImported(importFile(CliRunner.EXAMPLE, "failonerror"), IMPORTED_EXAMPLE);

		WmReportDefinitionBean reports = new WmReportDefinitionBean();
		// Finds the group by name inside the first folder returned for /Users/public/ixport.
		ReportGroup group = reports.getReportGroup(reports.getReportGroupPk("Interface Reports", reports.getAllFolders("/Users/public/ixport", false)[0].getFolderPk()));
		assertEquals(2, group.getReports().length);
		WmScheduleValue schedule = reports.getAllSchedulesForReports("/Users/public/ixport", "*", null, false)[0];
		// The schedule must point at the imported group, so the link between them survived the
		// import.
		assertEquals(group.getReportGroupPk(), schedule.getScheduledDocumentKey());
		// Reads back the imported user-defined fields for the INTERFACE entity of the NETWORK-RS
		// datasource.
		UdcField[] udcs = new WmUDCEditorBean().getUDCList(new WmDataSourcePk("NETWORK-RS"), new WmApiEntity("INTERFACE"));
		assertEquals(2, udcs.length);

		String exported = export("-schedule");
		assertEquals(2, count(exported, "<report-definition>"));
		assertEquals(1, count(exported, "<report-group "));
		assertEquals(1, count(exported, "<schedule "));
		assertEquals(3, count(exported, "<folder "));
		assertTrue(exported, exported.contains("<formula>TOTAL_OCTETS * 8</formula>"));
		assertTrue(exported, exported.contains("<formula>IN_OCTETS + OUT_OCTETS</formula>"));
		assertTrue(exported, exported.contains("<first-date-time>2027-01-01T02:00:00</first-date-time>"));
		assertTrue(exported, exported.contains("<final-date-time>2027-12-31T02:00:00</final-date-time>"));
		// The operator is escaped in the XML text, so the check searches for &gt;= rather than >=.
		assertTrue(exported, exported.contains("<operator>&gt;=</operator>"));
	}

	@Test
	public void reportExportLeavesSchedulesAndGroupsOut() throws Exception
	{
		assertImported(importFile(CliRunner.EXAMPLE, "failonerror"));
		String exported = export("-report");
		assertEquals(2, count(exported, "<report-definition>"));
		assertFalse(exported, exported.contains("<schedule"));
		assertFalse(exported, exported.contains("<report-group"));
	}

	@Test
	public void existingDocumentsFollowTheConflictMode() throws Exception
	{
		assertImported(importFile(CliRunner.EXAMPLE, "failonerror"));
		// The copy rewrites "Traffic of the fast", which changes the Interface Throughput
		// description that is checked after each mode.
		File changed = exampleWith("Traffic of the fast", "Traffic of all");

		// In ignore mode each existing document is reported as FAILED, yet the run exits 0 and the
		// stored description stays as it was.
		assertImported(importFile(changed.getPath(), "ignore"), "(REPORT) - [/Users/public/ixport/Interface Throughput] - {FAILED: (IGNORE mode): Report already exists",
			"(SCHEDULE) - [/Users/public/ixport/Nightly Interfaces] - {FAILED: (IGNORE mode): Schedule already exists");
		assertEquals("Traffic of the fast interfaces, in bits", description("Interface Throughput"));

		// Overwrite reports every document as OK and stores the new description.
		assertImported(importFile(changed.getPath(), "overwrite"), IMPORTED_EXAMPLE);
		assertEquals("Traffic of all interfaces, in bits", description("Interface Throughput"));

		CliRunner run = importFile(changed.getPath(), "failonerror");
		// In failonerror mode the existing folder stops the import; it still exits 0, but no
		// document reports OK.
		assertImported(run, "(FOLDER) - [] - {FAILED: import.folder.already.exists.error /Users/public/ixport}");
		assertFalse(run.output, run.output.contains("{OK}"));
	}

	@Test
	public void destinationReRootsFoldersAndReports() throws Exception
	{
		assertImported(importFile(CliRunner.EXAMPLE, "failonerror", "-destination", "/Users/admin/copy"),
			"(FOLDER) - [/Users/admin/copy/ixport/daily] - {OK}", "(REPORT) - [/Users/admin/copy/ixport/daily/Interface Errors] - {OK}",
			"(SCHEDULE) - [/Users/admin/copy/ixport/Nightly Interfaces] - {OK}");
		// The schedule's dependency path and its results path are re-rooted along with the folders
		// and the reports.
		WmScheduleValue schedule = new WmReportDefinitionBean().getAllSchedulesForReports("/Users/admin/copy/ixport", "*", null, false)[0];
		assertEquals("/Users/admin/copy/ixport/", schedule.getDocDependPath());
		assertEquals("/Users/admin/copy/ixport/results", schedule.getOptions().getReportResultsPath());
	}

	@Test
	public void reportFolderMadeInThePersonalDestinationInheritsItsPermissions() throws Exception
	{
		// The (?s) flag lets .* cross line breaks, so the whole Folders element is removed and the
		// import has to create the report folder itself.
		File withoutFolders = exampleWith("(?s)<Folders>.*</Folders>", "");
		assertImported(importFile(withoutFolders.getPath(), "failonerror", "-destination", "/Users/admin/copy"),
			"(REPORT) - [/Users/admin/copy/ixport/Interface Throughput] - {OK}");
		// A null permissions value on the created folder is what this test takes as inheriting
		// from the personal destination.
		assertNull(new FolderApi().getFolder(null, "/Users/admin/copy/ixport").getPermissions());
	}

	@Test
	public void exportImportsIntoAFreshServer() throws Exception
	{
		assertImported(importFile(CliRunner.EXAMPLE, "failonerror"));
		String first = export("-schedule");
		// Restarting on the same port gives an empty server, seeded again from SEED, that the CLI
		// still reaches at the same address.
		server.stop();
		server = CliRunner.startServer(port);
		File file = tmp.newFile();
		Files.write(file.toPath(), first.getBytes(StandardCharsets.UTF_8));
		assertImported(importFile(file.getPath(), "failonerror"), IMPORTED_EXAMPLE);
		// Ids are assigned by the server, so they are stripped before the second export is
		// compared with the first.
		assertEquals(withoutIds(first), withoutIds(export("-schedule")));
	}

	@Test
	public void olderFileIsTransformedByTheXsltOfItsVersion() throws Exception
	{
		// The arguments pair up as pattern and replacement: the version attribute is dropped, the
		// report-definition tag is renamed and the description gets non-ASCII text, so the import
		// depends on the version transformation to bring the file back to the current form.
		File old = exampleWith(" xml-version=\"9.2.0\"", "", "report-definition>", "report-def>", "Traffic of the fast", "Débit des");
		assertImported(importFile(old.getPath(), "failonerror"), IMPORTED_EXAMPLE);
		// the server's default charset (see the pom) has no "é"
		assertEquals("Débit des interfaces, in bits", description("Interface Throughput"));
	}

	@Test
	public void exportKeepsCharactersOutsideTheServersDefaultCharset() throws Exception
	{
		assertImported(importFile(exampleWith("Traffic of the fast", "Débit des").getPath(), "failonerror"));
		String exported = export();
		// The non-ASCII description must come through import and export, and it is checked in the
		// exported file read as UTF-8.
		assertTrue(exported, exported.contains("<report-description>Débit des interfaces, in bits</report-description>"));
	}

	/** A copy of the example file with each regular expression replaced by the text after it. */
	private File exampleWith(String... replacements) throws Exception
	{
		String example = Files.readString(new File(CliRunner.EXAMPLE).toPath());
		// The arguments are taken in pattern and replacement pairs, so their count must be even.
		for (int i = 0; i < replacements.length; i += 2)
		{
			// replaceAll also reads the replacement as a template, so a $ or a backslash in it is
			// interpreted rather than copied.
			example = example.replaceAll(replacements[i], replacements[i + 1]);
		}
		File file = tmp.newFile();
		Files.writeString(file.toPath(), example);
		return file;
	}

	private static String description(String report)
	{
		WmReportDefValue[] found = new WmReportDefinitionBean().getAllReportDefs("/Users/public/ixport", report, null, false);
		return found[0].getReportSpec().getReportDescription();
	}

	private static String withoutIds(String xml)
	{
		// Removes each id element that holds only digits, e.g. <id>42</id>.
		return xml.replaceAll("<id>\\d+</id>", "");
	}

	private static int count(String text, String part)
	{
		// Pattern.quote makes the part literal, and limit -1 keeps trailing empty pieces:
		// "a<x>b<x>" splits into "a", "b" and "", so the count is 3 - 1 = 2.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}
}
