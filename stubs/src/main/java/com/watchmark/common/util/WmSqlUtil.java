/* Stand-in for the Prospect server: replaces Prospect's JDBC helper. */
package com.watchmark.common.util;

import java.sql.Connection;

public class WmSqlUtil
{
	/** Closes the result set and statement, if any, ignoring failures to close. */
	public static void close(AutoCloseable... resources)
	{
		for (AutoCloseable resource : resources)
		{
			try
			{
				if (resource != null)
				{
					resource.close();
				}
			}
			catch (Exception ignored)
			{
				// nothing more can be done with it
			}
		}
	}

	public static void closeConnection(Connection connection)
	{
		close(connection);
	}
}
