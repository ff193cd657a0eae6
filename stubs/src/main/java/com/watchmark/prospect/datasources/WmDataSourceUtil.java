/* Stand-in for the Prospect server: replaces its database connection pool. */
package com.watchmark.prospect.datasources;

import com.watchmark.common.exception.LocalizedException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Connections to the server's database: the embedded H2 database that the server created from its
 * seed script.
 */
public class WmDataSourceUtil
{
	private static String url;

	public static void setUrl(String jdbcUrl)
	{
		url = jdbcUrl;
	}

	public static Connection getConnection() throws LocalizedException
	{
		try
		{
			return DriverManager.getConnection(url);
		}
		catch (SQLException e)
		{
			throw new LocalizedException(e, "database.connection.error", e.getMessage());
		}
	}
}
