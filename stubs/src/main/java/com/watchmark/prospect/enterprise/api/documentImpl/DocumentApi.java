/* Stand-in for the Prospect server: replaces its document permission API. */
package com.watchmark.prospect.enterprise.api.documentImpl;

import com.watchmark.common.exception.LocalizedException;
import com.watchmark.prospect.enterprise.api.document.Permissions;
import com.watchmark.prospect.enterprise.api.folderClient.Folder;
import com.watchmark.prospect.server.DocumentStore;

import java.sql.Connection;
import java.util.HashMap;

/**
 * Permissions of the stored folders: a folder imported without permissions inherits those of its
 * parent.
 */
public class DocumentApi
{
	private final DocumentStore store = DocumentStore.getCurrent();

	/** The permissions of every stored folder that has them, by the folder's full path. */
	public HashMap<String, Permissions> getAllDocumentsDepend(Connection connection)
	{
		HashMap<String, Permissions> permissions = new HashMap<String, Permissions>();
		for (Folder folder : store.find(Folder.class, "/", true))
		{
			if (folder.getPermissions() != null)
			{
				permissions.put(DocumentStore.normalize(DocumentStore.fullPath(folder)), folder.getPermissions());
			}
		}
		return permissions;
	}

	public void importDocumentPermissions(Connection connection, Folder[] folders, HashMap<String, Permissions> permissions) throws LocalizedException
	{
		for (Folder folder : folders)
		{
			Permissions inherited = permissions.get(DocumentStore.normalize(folder.getPath()));
			if (folder.getPermissions() == null && inherited != null)
			{
				folder.setPermissions(inherited);
				store.replace(folder);
			}
		}
	}
}
