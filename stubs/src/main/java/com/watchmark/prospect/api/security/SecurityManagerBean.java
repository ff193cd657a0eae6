/* Stand-in for the Prospect server: replaces its security manager session bean. */
package com.watchmark.prospect.api.security;

import com.watchmark.common.exception.LocalizedException;
import com.watchmark.prospect.api.datasource.DataSourceId;
import com.watchmark.prospect.server.Database;

import java.util.List;

/**
 * The bean behind SecurityManagerHome: the users of the server's database.
 */
public class SecurityManagerBean
{
	public User getUser(UserId userId) throws LocalizedException
	{
		List<Object[]> rows = Database.query("SELECT user_id FROM pe_user WHERE user_id = ?", userId.getId());
		return rows.isEmpty() ? null : new User((String) rows.get(0)[0]);
	}

	public User[] findUsersByDataSource(DataSourceId dataSourceId) throws LocalizedException
	{
		List<Object[]> rows = Database.query("SELECT u.user_id FROM pe_user u JOIN pe_datasource d ON d.datasource_id = u.datasource_id"
			+ " WHERE d.datasource_name = ?", dataSourceId.getName());
		User[] users = new User[rows.size()];
		for (int i = 0; i < users.length; i++)
		{
			users[i] = new User((String) rows.get(i)[0]);
		}
		return users;
	}
}
