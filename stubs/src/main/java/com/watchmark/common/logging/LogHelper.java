/* Stand-in for the Prospect server: replaces Prospect's logging helper. */
package com.watchmark.common.logging;

import org.apache.log4j.Logger;

public class LogHelper
{
	public static Logger getLogger(Class<?> owner)
	{
		return Logger.getLogger(owner);
	}
}
