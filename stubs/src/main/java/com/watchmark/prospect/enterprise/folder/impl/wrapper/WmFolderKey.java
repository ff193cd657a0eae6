/* Stand-in for the Prospect server: replaces the key of a folder. */
package com.watchmark.prospect.enterprise.folder.impl.wrapper;

import com.watchmark.prospect.api.document.DocumentTypes;
import com.watchmark.prospect.enterprise.folder.client.WmDocumentForeignKey;

public class WmFolderKey extends WmDocumentForeignKey
{
	private static final long serialVersionUID = 1L;

	public WmFolderKey()
	{
	}

	public WmFolderKey(int id)
	{
		super(id);
	}

	public int getDocumentType()
	{
		return DocumentTypes.FOLDER;
	}
}
