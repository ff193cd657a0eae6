/*
 * Reads a username and password from the first two lines of a credentials file and passes them to
 * the inherited login setters, reporting each problem as a LoginException.
 */
package com.ibm.cli.ixport.common;

import com.ibm.cli.common.security.AbstractSecureLogin;
import com.watchmark.common.util.WmIoUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.security.auth.login.LoginException;

public class CredentialsFileSecureLogin extends AbstractSecureLogin
{
	protected void extractCredentials(File credentialsFile) throws LoginException
	{
		BufferedReader reader = null;
		String username = null;
		String password = null;

		if (!credentialsFile.exists())
		{
			throw new LoginException("Password file does not exists " + credentialsFile.getAbsolutePath());
		}

		if (!credentialsFile.canRead())
		{
			throw new LoginException("Access Denied when trying to read file [" + credentialsFile.getAbsolutePath()
								   		+ "]\n\t\t\t - Please ensure you have read permissions on the password file.");
		}

		try
		{
			// Read in the password file
			reader = new BufferedReader(new FileReader(credentialsFile.getAbsolutePath()));
			// Only the first two lines are read and any further lines are ignored; an empty line
			// gives an empty string, which still counts as a value.
			username = reader.readLine();
			password = reader.readLine();
		}
		catch (IOException ex)
		{
			throw new LoginException("Cannot not read details in file [" + credentialsFile.getName() + "]: " + ex.getMessage());
		}
		finally
		{
			WmIoUtil.close(reader);
		}

		// readLine returns null at end of file, so a file with fewer than two lines fails here.
		if (username == null || password == null)
		{
			throw new LoginException("Please ensure the file [" + credentialsFile.getAbsolutePath() + "]"
												+ "\n\t\t\t - Contains a username" + "\n\t\t\t - Contains a password.");
		}

		setUsername(username);
		setPassword(password);
	}

}
