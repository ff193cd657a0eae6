/* Stand-in for the Prospect server: replaces its document tables (kept in memory). */
package com.watchmark.prospect.server;

import com.watchmark.common.exception.LocalizedException;
import com.watchmark.prospect.enterprise.api.UdcField;
import com.watchmark.prospect.enterprise.api.document.Document;
import com.watchmark.prospect.enterprise.api.folderClient.Folder;
import com.watchmark.prospect.enterprise.folder.client.WmDocumentForeignKey;
import com.watchmark.prospect.enterprise.folder.impl.wrapper.WmFolderKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The documents of the server (folders, report definitions, report groups, schedules, report
 * results) and the UDCs of each datasource. Callers get copies and hand in what is to be stored, as
 * they would with a database. A folder's "path" is the path of its parent; paths end in "/" and
 * compare in any case.
 */
public class DocumentStore
{
	private static DocumentStore current;

	private final List<Document> documents = new ArrayList<Document>();
	private final Map<String, List<UdcField>> udcs = new HashMap<String, List<UdcField>>();
	private int lastId = 0;

	/** The store of the server running in this VM. */
	public static DocumentStore getCurrent()
	{
		return current;
	}

	static void setCurrent(DocumentStore store)
	{
		current = store;
	}

	public synchronized int nextId()
	{
		return ++lastId;
	}

	/** The path in its compared form: starting and ending in "/", lower case. */
	public static String normalize(String path)
	{
		String normalized = ("/" + path + "/").replaceAll("/+", "/");
		return normalized.toLowerCase();
	}

	public static String fullPath(Folder folder)
	{
		return folder.getPath() + folder.getName() + "/";
	}

	public synchronized Folder getFolder(String path)
	{
		return copy(folderAt(path));
	}

	/** Creates each missing folder along the path, owned by the user; returns the last. */
	public synchronized Folder createFolders(String path, String owner)
	{
		String parent = "/";
		for (String name : path.split("/"))
		{
			if (name.length() > 0)
			{
				if (folderAt(parent + name) == null)
				{
					Folder folder = new Folder();
					folder.setPath(parent);
					folder.setName(name);
					folder.setUserName(owner);
					folder.setFolderPk(new WmFolderKey(nextId()));
					documents.add(folder);
				}
				parent = fullPath(folderAt(parent + name));
			}
		}
		return getFolder(path);
	}

	/** The documents of the type in the folder, and in the folders below it when recursive. */
	public synchronized <T extends Document> List<T> find(Class<T> type, String folderPath, boolean recursive)
	{
		List<T> found = new ArrayList<T>();
		for (T document : stored(type, folderPath, recursive))
		{
			found.add(copy(document));
		}
		return found;
	}

	/** The document of the type with the name in the folder, or null. */
	public synchronized <T extends Document> T find(Class<T> type, String folderPath, String name)
	{
		return copy(stored(type, folderPath, name));
	}

	public synchronized <T extends Document> T find(Class<T> type, WmFolderKey folderKey, String name)
	{
		Folder folder = get(Folder.class, folderKey);
		return folder == null ? null : find(type, fullPath(folder), name);
	}

	public synchronized <T extends Document> T get(Class<T> type, WmDocumentForeignKey key)
	{
		for (Document document : documents)
		{
			if (type.isInstance(document) && key != null && key.equals(document.fetchDocFk()))
			{
				return copy(type.cast(document));
			}
		}
		return null;
	}

	/** Stores the document, which must be new and hold its folder's path. */
	public synchronized void add(Document document) throws LocalizedException
	{
		if (folderAt(document.getPath()) == null)
		{
			throw new LocalizedException("document.folder.not_found", document.getPath());
		}
		if (stored(document.getClass(), document.getPath(), document.getName()) != null)
		{
			throw new LocalizedException("document.already.exists", document.makeFullName());
		}
		documents.add(copy(document));
	}

	/** Replaces the stored document that has the same key. */
	public synchronized void replace(Document document) throws LocalizedException
	{
		int index = documents.indexOf(document);
		if (index < 0)
		{
			throw new LocalizedException("document.not_found", document.makeFullName());
		}
		documents.set(index, copy(document));
	}

	public synchronized void remove(Class<? extends Document> type, String folderPath, String name)
	{
		documents.remove(stored(type, folderPath, name));
	}

	/** The UDCs of the datasource. */
	public synchronized List<UdcField> getUdcs(String dataSource)
	{
		return copy(new ArrayList<UdcField>(udcs.computeIfAbsent(dataSource.toUpperCase(), name -> new ArrayList<UdcField>())));
	}

	/** Stores the UDC of the datasource, replacing the one with the same entity and field name. */
	public synchronized void putUdc(String dataSource, UdcField udc)
	{
		List<UdcField> list = udcs.computeIfAbsent(dataSource.toUpperCase(), name -> new ArrayList<UdcField>());
		list.remove(udc);
		list.add(copy(udc));
	}

	private Folder folderAt(String path)
	{
		for (Folder folder : stored(Folder.class, "/", true))
		{
			if (normalize(fullPath(folder)).equals(normalize(path)))
			{
				return folder;
			}
		}
		return null;
	}

	private <T extends Document> List<T> stored(Class<T> type, String folderPath, boolean recursive)
	{
		List<T> found = new ArrayList<T>();
		for (Document document : documents)
		{
			String path = normalize(document.getPath());
			if (type.isInstance(document) && (path.equals(normalize(folderPath)) || (recursive && path.startsWith(normalize(folderPath)))))
			{
				found.add(type.cast(document));
			}
		}
		return found;
	}

	private <T extends Document> T stored(Class<T> type, String folderPath, String name)
	{
		for (T document : stored(type, folderPath, false))
		{
			if (document.getName().equals(name))
			{
				return document;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Serializable> T copy(T object)
	{
		if (object == null)
		{
			return null;
		}
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new ObjectOutputStream(bytes).writeObject(object);
			return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		}
		catch (IOException | ClassNotFoundException e)
		{
			throw new IllegalStateException("Cannot copy " + object, e);
		}
	}
}
