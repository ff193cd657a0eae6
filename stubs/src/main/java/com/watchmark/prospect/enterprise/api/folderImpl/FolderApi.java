/* Stand-in for the Prospect server: replaces its folder API. */
package com.watchmark.prospect.enterprise.api.folderImpl;

import com.watchmark.common.exception.LocalizedException;
import com.watchmark.prospect.enterprise.api.document.Permissions;
import com.watchmark.prospect.enterprise.api.folderClient.Folder;
import com.watchmark.prospect.enterprise.folder.impl.wrapper.WmFolderKey;
import com.watchmark.prospect.server.DocumentStore;

import java.sql.Connection;
import java.util.HashMap;

/**
 * Folders of the document store (the connection is not needed: documents are kept in memory).
 */
public class FolderApi
{
	private final DocumentStore store = DocumentStore.getCurrent();

	/** The folder at the path, or null. */
	public Folder getFolder(Connection connection, String path)
	{
		return store.getFolder(path);
	}

	/** Creates each missing folder along the path, owned by the user; returns the last. */
	public Folder createFolderHierarchy(Connection connection, String path, String userName)
	{
		return store.createFolders(path, userName);
	}

	/**
	 * Creates the folders that do not exist yet (and their missing parents) with new keys; returns
	 * the folders as stored.
	 */
	public Folder[] importFolders(Connection connection, Folder[] folders, HashMap<String, Permissions> documentsDepend) throws LocalizedException
	{
		Folder[] imported = new Folder[folders.length];
		for (int i = 0; i < folders.length; i++)
		{
			String path = folders[i].getPath() + folders[i].getName();
			if (store.getFolder(path) == null)
			{
				store.createFolders(folders[i].getPath(), folders[i].getUserName());
				folders[i].setFolderPk(new WmFolderKey(store.nextId()));
				store.add(folders[i]);
			}
			imported[i] = store.getFolder(path);
		}
		return imported;
	}

	/** The full path, ending in "/", of the folder with the key. */
	public String fetchFolderPath(Connection connection, WmFolderKey folderKey) throws LocalizedException
	{
		Folder folder = store.get(Folder.class, folderKey);
		if (folder == null)
		{
			throw new LocalizedException("folder.not_found", String.valueOf(folderKey.getId()));
		}
		return DocumentStore.fullPath(folder);
	}
}
