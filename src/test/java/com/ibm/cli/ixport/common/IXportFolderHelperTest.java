/*
 * Checks the static path rules of IXportFolderHelper and the order MarshallableFolder sorts into.
 * Paths are normalised to a single leading and trailing slash, root replacement moves a path under
 * a destination, and sorting must put each parent before its children.
 */
package com.ibm.cli.ixport.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.cli.ixport.report.jaxb.MarshallableFolder;
import com.watchmark.prospect.enterprise.api.folderClient.Folder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The path rules that imports rest on.
 */
public class IXportFolderHelperTest
{
	@Test
	public void makeValidPathStartsAndEndsWithOneSlash()
	{
		// Repeated slashes collapse, and a missing leading or trailing slash is added, so both
		// spellings give the same form.
		assertEquals("/foo/bar/", IXportFolderHelper.makeValidPath("foo//bar"));
		assertEquals("/foo/bar/", IXportFolderHelper.makeValidPath("/foo///bar/"));
	}

	/**
	 * Tracing the first case: the "/Users/public/" prefix is dropped, and the remaining
	 * "ixport/daily/" is appended to the destination.
	 */
	@Test
	public void rootReplacementDropsTheUserRootOrTheUserFolder() throws Exception
	{
		// into a destination: /Users/<user>/ is replaced
		assertEquals("/Users/admin/copy/ixport/daily/",
			IXportFolderHelper.calculatePathRootReplacement("/Users/public/ixport/daily/", "/Users/admin/copy", "admin", false, false));
		// into the default folder: only /Users/ is replaced
		assertEquals("/Users/admin/import/public/ixport/",
			IXportFolderHelper.calculatePathRootReplacement("/Users/public/ixport/", "/Users/admin/import", "admin", true, false));
	}

	@Test
	public void foldersSortParentsFirst()
	{
		List<MarshallableFolder> folders = new ArrayList<MarshallableFolder>(Arrays.asList(folder("/Users/public/a/b/", "c"),
			folder("/Users/public/a/", "b"), folder("/Users/public/", "a")));
		// The input lists the deepest folder first, so only a real parent-first ordering passes.
		Collections.sort(folders);
		assertEquals("a", folders.get(0).getDocument().getName());
		assertEquals("b", folders.get(1).getDocument().getName());
		assertEquals("c", folders.get(2).getDocument().getName());

		// a folder of another branch between a child and its parent
		folders = new ArrayList<MarshallableFolder>(Arrays.asList(folder("/Users/public/a/", "b"), folder("/Users/public/", "x"),
			folder("/Users/public/", "a")));
		// Only a must come before b; x is unrelated to both and may sort anywhere.
		Collections.sort(folders);
		List<String> names = new ArrayList<String>();
		for (MarshallableFolder sorted : folders)
		{
			names.add(sorted.getDocument().getName());
		}
		assertTrue(names.toString(), names.indexOf("a") < names.indexOf("b"));
	}

	/**
	 * Only the parent path and the name are set on the wrapped Folder.
	 */
	private static MarshallableFolder folder(String path, String name)
	{
		Folder folder = new Folder();
		folder.setPath(path);
		folder.setName(name);
		return new MarshallableFolder(folder);
	}
}
