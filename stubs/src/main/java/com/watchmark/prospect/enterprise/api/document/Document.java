/* Stand-in for the Prospect server: replaces the base of every stored document. */
package com.watchmark.prospect.enterprise.api.document;

import com.watchmark.common.exception.LocalizedException;
import com.watchmark.prospect.enterprise.folder.client.WmDocumentForeignKey;

import java.io.Serializable;

/**
 * A document kept in a folder: its name, the path of its folder (ending in "/"), its owner and
 * permissions, and its key once the server has stored it. Documents with the same key are equal.
 */
public class Document implements Serializable
{
	private static final long serialVersionUID = 1L;

	private WmDocumentForeignKey docFk;
	private String name;
	private String path;
	private String userName;
	private Permissions permissions;

	public Document()
	{
	}

	public Document(WmDocumentForeignKey docFk)
	{
		this.docFk = docFk;
	}

	public WmDocumentForeignKey fetchDocFk()
	{
		return docFk;
	}

	protected void storeDocFk(WmDocumentForeignKey docFk)
	{
		this.docFk = docFk;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public Permissions getPermissions()
	{
		return permissions;
	}

	public void setPermissions(Permissions permissions)
	{
		this.permissions = permissions;
	}

	/** The path of the document itself: its folder's path followed by its name. */
	public String makeFullName()
	{
		return path + name;
	}

	/** A document needs a name and the path of its folder. */
	public void valid() throws LocalizedException
	{
		if (name == null || name.length() == 0)
		{
			throw new LocalizedException("document.invalid.no_name", String.valueOf(path));
		}
		if (path == null || !path.startsWith("/"))
		{
			throw new LocalizedException("document.invalid.no_path", name);
		}
	}

	public boolean equals(Object other)
	{
		if (docFk == null || other == null || other.getClass() != getClass())
		{
			return this == other;
		}
		return docFk.equals(((Document) other).docFk);
	}

	public int hashCode()
	{
		return docFk == null ? System.identityHashCode(this) : docFk.hashCode();
	}
}
