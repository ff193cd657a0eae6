/* Stand-in for the Prospect server: replaces Prospect's message key with arguments. */
package com.watchmark.common.util;

import java.io.Serializable;

/**
 * A message key and the arguments that fill it in.
 */
public class LocalizedMessage implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String key;
	private final String[] args;

	public LocalizedMessage(String key, String... args)
	{
		this.key = key;
		this.args = args;
	}

	public String getKey()
	{
		return key;
	}

	/** The key followed by the text of its arguments. */
	public String toString()
	{
		StringBuilder text = new StringBuilder(key);
		for (String arg : args)
		{
			text.append(' ').append(arg);
		}
		return text.toString();
	}
}
