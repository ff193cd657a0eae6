/* Stand-in for the Prospect server: replaces its spool file locations. */
package com.watchmark.prospect.enterprise.spoolfile;

import com.watchmark.prospect.enterprise.common.ProspectPropsCache;

import java.io.File;
import java.io.IOException;

public class FilePathUtil
{
	/** The spool directory (local.spool.dir under $FLEXPM_HOME), created when missing. */
	public static String getLocalSpoolDirName() throws IOException
	{
		File spoolDir = new File(System.getenv("FLEXPM_HOME"), ProspectPropsCache.getInstance().getProperty("local.spool.dir"));
		if (!spoolDir.isDirectory() && !spoolDir.mkdirs())
		{
			throw new IOException("Cannot create the spool directory [" + spoolDir + "]");
		}
		return spoolDir.getCanonicalPath();
	}
}
