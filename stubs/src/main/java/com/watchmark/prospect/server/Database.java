/* Stand-in for the Prospect server: replaces its database access (an embedded H2 database). */
package com.watchmark.prospect.server;

import com.watchmark.common.exception.LocalizedException;
import com.watchmark.common.util.WmSqlUtil;
import com.watchmark.prospect.datasources.WmDataSourceUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Database
{
	/** The rows that the query selects, each as the array of its column values. */
	public static List<Object[]> query(String sql, Object... params) throws LocalizedException
	{
		Connection connection = WmDataSourceUtil.getConnection();
		PreparedStatement statement = null;
		ResultSet rows = null;
		try
		{
			statement = connection.prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
			{
				statement.setObject(i + 1, params[i]);
			}
			rows = statement.executeQuery();
			List<Object[]> result = new ArrayList<Object[]>();
			while (rows.next())
			{
				Object[] row = new Object[rows.getMetaData().getColumnCount()];
				for (int i = 0; i < row.length; i++)
				{
					row[i] = rows.getObject(i + 1);
				}
				result.add(row);
			}
			return result;
		}
		catch (SQLException e)
		{
			throw new LocalizedException(e, "database.query.error", e.getMessage());
		}
		finally
		{
			WmSqlUtil.close(rows, statement);
			WmSqlUtil.closeConnection(connection);
		}
	}
}
