/* Stand-in for the Prospect server: replaces Prospect's localized application exception. */
package com.watchmark.common.exception;

import com.watchmark.common.util.LocalizedMessage;

/**
 * An application exception identified by a message key and its arguments; the message is the key
 * followed by the arguments' text.
 */
public class LocalizedException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final LocalizedMessage localizedMessage;

	public LocalizedException(LocalizedMessage message)
	{
		super(message.toString());
		this.localizedMessage = message;
	}

	public LocalizedException(String key, String... args)
	{
		this(new LocalizedMessage(key, args));
	}

	public LocalizedException(Throwable cause, String key, String... args)
	{
		this(new LocalizedMessage(key, args));
		initCause(cause);
	}

	public String getKey()
	{
		return localizedMessage.getKey();
	}
}
