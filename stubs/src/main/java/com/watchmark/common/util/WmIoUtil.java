/* Stand-in for the Prospect server: replaces Prospect's I/O helper. */
package com.watchmark.common.util;

import java.io.Closeable;
import java.io.IOException;

public class WmIoUtil
{
	/** Closes the stream, if any, ignoring a failure to close. */
	public static void close(Closeable stream)
	{
		if (stream != null)
		{
			try
			{
				stream.close();
			}
			catch (IOException ignored)
			{
				// nothing more can be done with it
			}
		}
	}
}
