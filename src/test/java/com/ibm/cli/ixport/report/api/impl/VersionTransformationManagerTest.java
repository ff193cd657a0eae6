/*
 * Checks how VersionTransformationManager orders version strings and which XSLT file it returns
 * for the version of an imported file.
 */
package com.ibm.cli.ixport.report.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.cli.ixport.report.api.impl.VersionTransformationManager.XSLTFileVersionComparator;

import org.junit.Test;

/**
 * Which XSLT an imported file's version selects (the test XSLT folder holds R23.xslt).
 */
public class VersionTransformationManagerTest
{
	@Test
	public void versionsCompareByNumberWithR23Oldest()
	{
		// R23 sorts below even 0.1; the parts compare as numbers, so 10.0 is newer than 9.2, and
		// an extra trailing part makes 1.2.0 newer than 1.2.
		assertEquals(-1, XSLTFileVersionComparator.compareVersions("R23", "0.1"));
		assertEquals(1, XSLTFileVersionComparator.compareVersions("10.0", "9.2"));
		assertEquals(1, XSLTFileVersionComparator.compareVersions("1.2.0", "1.2"));
		assertEquals(0, XSLTFileVersionComparator.compareVersions("9.2.0", "9.2.0"));
	}

	@Test
	public void onlyAVersionOlderThanAnXsltIsTransformed()
	{
		assertEquals("R23.xslt", VersionTransformationManager.getTransformForVersion("R23").getName());
		assertNull(VersionTransformationManager.getTransformForVersion("9.2.0"));
	}
}
