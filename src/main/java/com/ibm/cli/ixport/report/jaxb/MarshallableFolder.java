package com.ibm.cli.ixport.report.jaxb;

import com.ibm.cli.ixport.common.IXportFolderHelper;
import com.watchmark.prospect.enterprise.api.folderClient.Folder;

/**
 * 
 *  This class represents a wrapper for the Folder object that is used when
 *  marshaling folders with parent/child partial ordering.
 */
public class MarshallableFolder extends MarshallableDocument<Folder> implements
      Comparable<MarshallableFolder>
{
   public MarshallableFolder()
   {
   }


   public MarshallableFolder(final Folder folder)
   {
      super(folder);
   }


   /**
    * Sorts ancestors before descendants. Both wrapped folders must be non-null; identical full
    * paths compare as 0.
    */
   public int compareTo(final MarshallableFolder other)
   {
      final String thisFullFolderPath = IXportFolderHelper.makeValidPath(getDocument().getPath())
            + getDocument().getName() + "/";
      final String otherFullFolderPath = IXportFolderHelper.makeValidPath(other.getDocument().getPath())
            + other.getDocument().getName() + "/";

      // if 'this' is a parent of 'other' then 'other' must come after 'this'
      // and vice versa
      if (otherFullFolderPath.startsWith(thisFullFolderPath)
            && otherFullFolderPath.length() > thisFullFolderPath.length())
         return -1;
      else if (thisFullFolderPath.startsWith(otherFullFolderPath)
            && thisFullFolderPath.length() > otherFullFolderPath.length())
         return 1;
      else
      {
         // if neither is a parent of the other, then order them by path, which
         // keeps the order transitive.
         return thisFullFolderPath.compareTo(otherFullFolderPath);
      }
   }
}
