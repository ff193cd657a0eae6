/* Stand-in for the Prospect server: replaces its datasource API. */
package com.watchmark.prospect.enterprise.api.impl;

import com.watchmark.common.exception.LocalizedException;
import com.watchmark.prospect.enterprise.api.WmDataSourceValue;
import com.watchmark.prospect.server.Database;

import java.sql.Connection;
import java.util.List;

public class WmDataSourceApi
{
	/** The datasources of the server, from its database. */
	public WmDataSourceValue[] getAllDataSourcesLocal(Connection connection) throws LocalizedException
	{
		List<Object[]> rows = Database.query("SELECT datasource_name, is_local FROM pe_datasource ORDER BY datasource_id");
		WmDataSourceValue[] dataSources = new WmDataSourceValue[rows.size()];
		for (int i = 0; i < dataSources.length; i++)
		{
			dataSources[i] = new WmDataSourceValue((String) rows.get(i)[0], (Boolean) rows.get(i)[1]);
		}
		return dataSources;
	}
}
