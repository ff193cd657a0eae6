/* Stand-in for the Prospect server: replaces a folder of the document tree. */
package com.watchmark.prospect.enterprise.api.folderClient;

import com.watchmark.prospect.enterprise.api.document.Document;
import com.watchmark.prospect.enterprise.folder.impl.wrapper.WmFolderKey;

/**
 * A folder: "path" is the path of its parent (ending in "/"), "name" its own name; plus the
 * retention ("auto purge") settings of the documents it holds.
 */
public class Folder extends Document
{
	private static final long serialVersionUID = 1L;

	private boolean inheritRetention = true;
	private boolean retain;
	private int retainDays;

	public WmFolderKey getFolderPk()
	{
		return (WmFolderKey) fetchDocFk();
	}

	public void setFolderPk(WmFolderKey folderPk)
	{
		storeDocFk(folderPk);
	}

	public boolean isInheritRetention()
	{
		return inheritRetention;
	}

	public void setInheritRetention(boolean inheritRetention)
	{
		this.inheritRetention = inheritRetention;
	}

	public boolean isRetain()
	{
		return retain;
	}

	public void setRetain(boolean retain)
	{
		this.retain = retain;
	}

	public int getRetainDays()
	{
		return retainDays;
	}

	public void setRetainDays(int retainDays)
	{
		this.retainDays = retainDays;
	}
}
