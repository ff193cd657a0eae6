/* Stand-in for the Prospect server: replaces its settings, read from prospect.properties. */
package com.watchmark.prospect.enterprise.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class ProspectPropsCache
{
	private static ProspectPropsCache instance;

	private final Properties properties = new Properties();

	private ProspectPropsCache()
	{
		try (InputStream in = ProspectPropsCache.class.getResourceAsStream("/prospect.properties"))
		{
			properties.load(in);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public static synchronized ProspectPropsCache getInstance()
	{
		if (instance == null)
		{
			instance = new ProspectPropsCache();
		}
		return instance;
	}

	public String getProperty(String name)
	{
		return properties.getProperty(name);
	}

	public String getProperty(String name, String defaultValue)
	{
		return properties.getProperty(name, defaultValue);
	}
}
