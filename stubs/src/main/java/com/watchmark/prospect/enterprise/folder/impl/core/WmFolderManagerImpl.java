/* Stand-in for the Prospect server: replaces its folder cache manager. */
package com.watchmark.prospect.enterprise.folder.impl.core;

import com.watchmark.common.exception.LocalizedException;

/**
 * The stand-in keeps no folder cache: folders are read from the document store each time, so
 * there is nothing to refresh.
 */
public class WmFolderManagerImpl
{
	private static final WmFolderManagerImpl INSTANCE = new WmFolderManagerImpl();

	public static WmFolderManagerImpl getInstance()
	{
		return INSTANCE;
	}

	public void refreshPublicRoot() throws LocalizedException
	{
	}

	public void refreshPrivateRoot(String userName) throws LocalizedException
	{
	}
}
