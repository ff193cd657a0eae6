/* Stand-in for the Prospect server: replaces the key of a stored document. */
package com.watchmark.prospect.enterprise.folder.client;

import java.io.Serializable;

/**
 * The key of a stored document: the document type (see DocumentTypes) and the id the server gave it.
 */
public abstract class WmDocumentForeignKey implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int id;

	protected WmDocumentForeignKey()
	{
	}

	protected WmDocumentForeignKey(int id)
	{
		this.id = id;
	}

	public abstract int getDocumentType();

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public boolean equals(Object other)
	{
		return other instanceof WmDocumentForeignKey && ((WmDocumentForeignKey) other).getDocumentType() == getDocumentType()
			&& ((WmDocumentForeignKey) other).id == id;
	}

	public int hashCode()
	{
		return getDocumentType() * 31 + id;
	}
}
