package com.ibm.cli.ixport.common;

import com.ibm.cli.ixport.report.api.IXportImportCriteria;
import com.watchmark.common.exception.LocalizedException;
import com.watchmark.common.util.WmSqlUtil;
import com.watchmark.prospect.datasources.WmDataSourceUtil;
import com.watchmark.prospect.enterprise.api.document.Permissions;
import com.watchmark.prospect.enterprise.api.documentImpl.DocumentApi;
import com.watchmark.prospect.enterprise.api.folderClient.Folder;
import com.watchmark.prospect.enterprise.api.folderImpl.FolderApi;
import com.watchmark.prospect.enterprise.folder.impl.wrapper.WmFolderKey;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import org.apache.log4j.Logger;

/**
 * Helper class for creating valid folders for imported reports and associated resources.
 * <br/>
 * All methods throw a LocalizedException so that issues such as the folder already existing when trying
 * to create it (Etc) can be relayed back to the user in a localised manner.<br/>
 * Helper methods used internally by this class also throw LocalizedException for the same reason.
 *
 */
public class IXportFolderHelper
{

	/**
     * Create a folder with the given path, or return it if it already exists. If permCreation is set
     * the folder is created with default permissions, otherwise normal permission inheritance is used.
     * 
     * @param String the path of the new folder.  It can also include
	 * 				 the name of the new folder.
     * @param String the username of the person who will be creating the folder.
	 * @param boolean true indicates to create the folders in the path with the following permissions
	 *				  read and write for all and write for all owned by current user.
     * @return The newly created or found folder.
     * @exception LocalizedException
	 * @throws IllegalArgumentException if the path or user is null
     */
    public static Folder createFolder(String folderPath, String user, boolean permCreation) throws LocalizedException
    {
    	String message_prefix = "createFolder(): ";

    	// Empty strings are rejected as well as null.
    	if((null==folderPath) || "".equals(folderPath))
        {
        	throw new IllegalArgumentException("Cannot create a folder with a NULL path");
        }
    	if((null == user) || "".equals(user))
		{
			throw new IllegalArgumentException("Cannot create a folder with a NULL user");
		}
    	// Normalises to a leading slash and no trailing slash so that lastIndexOf('/') splits
    	// parent and name, e.g. "a/b/" becomes "/a/b". Only one trailing slash is removed.
    	if (folderPath.endsWith("/"))
        	folderPath = folderPath.substring(0, folderPath.length() -1);

        if (!folderPath.startsWith("/"))
        	folderPath = "/" + folderPath;

        if (_logger.isDebugEnabled())
        	_logger.debug(message_prefix + "Checking if folder [" + folderPath + "] already exists before attempting to create it...");

        // An existing folder is returned as-is. Its permissions are not changed even when
        // permCreation is true.
        Folder newFolder = getFolder(folderPath);
        if(newFolder != null)
        {
        	if (_logger.isDebugEnabled())
        		_logger.debug(message_prefix + "Folder [" + folderPath + "] already exists, returning it...");

        	return newFolder;
        }
        else
        {
        	if (_logger.isDebugEnabled())
        		_logger.debug(message_prefix + "Folder [" + folderPath + "] does NOT already exist, attempting to create it...");
        	//Check if we want to create the folder with the default permissions 
        	if (permCreation)
    		{	  		
	    		// Default permissions: read for group "Everybody", and read and write for the
	    		// owning user.
	    		Permissions permissions = new Permissions();
	    		permissions.setDefaultGroupName("Everybody");
	    		permissions.setDefaultGroupRead(true);
	    		permissions.setDefaultUserRead(true);
	    		permissions.setDefaultUserWrite(true);

	    		// Create the new folder
	    		newFolder = new Folder();
	    		newFolder.setUserName(user);
	    		// For example, "/Users/public/x" gives path "/Users/public/" with its trailing
	    		// slash kept, and name "x".
	    		newFolder.setPath(folderPath.substring(0, folderPath.lastIndexOf('/') + 1));
	    		newFolder.setName(folderPath.substring(folderPath.lastIndexOf('/') + 1));
	    		// The key comes from the time-seeded _pkGen through Math.abs, not from the store.
	    		newFolder.setFolderPk(new WmFolderKey(Math.abs(_pkGen.nextInt())));
	    		newFolder.setPermissions(permissions);    	

	    		try
	    		{
	    			if(_logger.isDebugEnabled())
						_logger.debug(message_prefix + "Creating folder [" + folderPath +
							"] using default permissions for import");
	    			long startTime = System.currentTimeMillis();
	    			createAllFolders(new Folder[]{newFolder});
	    			long endTime = System.currentTimeMillis();
	    		
	    			if(_logger.isDebugEnabled())
	    				_logger.debug(message_prefix + "Folder(s) created in [" + (endTime - startTime) + "] ms");
	    		}
	    		catch (SecurityException e)
	    		{
	    			// SecurityException and LocalizedException pass through unchanged. Anything
	    			// else is wrapped under the key import.folder.creation.error.
	    			throw e;
	    		}
	    		catch (LocalizedException e)
	    		{
	    			throw e;
	    		}
	    		catch (Exception e)
	    		{
	    			throw new LocalizedException(e, "import.folder.creation.error", folderPath);
	    		}

	    		if (_logger.isDebugEnabled())
	    			_logger.debug(message_prefix + "Folder creation complete, attempting to return folder [" + folderPath + "]...");

	    		//Return the new created folder.
	    		return getFolder(folderPath);
    		}
    		else
    		{ 
    			newFolder = null;
    		
    			if(_logger.isDebugEnabled())
    				_logger.debug(message_prefix + "Creating folder [" + folderPath + "] using permission inheritance for import");
    		
	    		try
	    		{
	    			long startTime = System.currentTimeMillis();
	    			// The full path and user go to FolderApi.createFolderHierarchy in one call,
	    			// timed for the debug log.
	    			newFolder = createFolderHierarchy(folderPath,user);
	    			long endTime = System.currentTimeMillis();
	    		
	    			if(_logger.isDebugEnabled())
	    				_logger.debug(message_prefix + "Folder(s) created in [" + (endTime - startTime) + "]ms");
	    		}
	    		catch (SecurityException e)
	    		{
	    			throw e;
	    		}
	    		catch (LocalizedException e)
	    		{
	    			throw e;
	    		}
	    		catch (Exception e)
	    		{
	    			throw new LocalizedException(e, "import.folder.creation.error", folderPath);
	    		}

	    		return newFolder;
    		}
        }
    }
    
    /**	
     * Create one or more folders.
     * 
     * @param folders	An array containing the folders to be created.
     */
    public static void createAllFolders(Folder[] folders)throws LocalizedException
    {
    	// Uses one connection per call, always closed in the finally block.
    	Connection conn = null;  
        try
        {  
            conn = WmDataSourceUtil.getConnection();               
            FolderApi folderApi=new FolderApi();
            DocumentApi documentApi=new DocumentApi();
            HashMap folderPermissions = documentApi.getAllDocumentsDepend(conn);
            // Order matters: the permissions map is read first, fed to importFolders, and the
            // result of importFolders is then passed with the same map to
            // importDocumentPermissions.
            documentApi.importDocumentPermissions(conn, folderApi.importFolders(conn, folders, folderPermissions), folderPermissions);
        }
        finally
        {           
            WmSqlUtil.closeConnection(conn);
        }

    }

    /**
     * Opens its own connection and always closes it, even when the FolderApi call throws.
     */
    public static Folder createFolderHierarchy(String path, String username)throws LocalizedException
    {   
         Connection conn = null;
         FolderApi folderApi = null;
         Folder folder = null; 
    	 try
         {
    	  conn = WmDataSourceUtil.getConnection();	
    	  folderApi = new FolderApi();
    	  folder = folderApi.createFolderHierarchy(conn, path, username);
          
         }finally
         {           
              WmSqlUtil.closeConnection(conn);
         }
    	 return folder;
    }

    /** The folder path that represents the top level vault folder */
    public static final String VAULT_FOLDER = "/Users/public/";

    /**
     * Finds the folder at the specified path
     * @param path	The path to the folder.
     * @return Folder	Returns the folder at the path or null if not found.
     */
    public static Folder getFolder(String path)throws LocalizedException
    {    
        
         // The path is passed unnormalised. Each call opens and closes its own connection.
         Folder folder = null;
         Connection conn = null;
          try{
              conn = WmDataSourceUtil.getConnection();
              FolderApi folderApi = new FolderApi();
              folder = folderApi.getFolder(conn,path);
          }
          finally{
              WmSqlUtil.closeConnection(conn);
         }
          
         return folder;  
      }
    
    /**
     * Tests whether a folder exists at the specified path.
     */
    public static boolean doesFolderExist(String path)throws LocalizedException
    {
     	String message_prefix = "doesFolderExist(): ";

    	if(_logger.isDebugEnabled())
    		_logger.debug(message_prefix + "Testing if folder [" + path + "] exists...");

    	// A folder exists exactly when getFolder returns non-null.
    	boolean folderExists = getFolder(path) != null;

    	if(_logger.isDebugEnabled())
    		_logger.debug(message_prefix + "Folder [" + path + "] " + (folderExists ? "" : "NOT ") + "found");

       	return folderExists;
    }

    /**
     * Utility method to calculate a <i>valid</i> folder path for imported reports/results/reportGroup etc
     *
     * @param IXportImportCriteria the import criteria that specifies import options
     * @param String the current user
     * @param String the folder path that the document was originally exported from
     * @param IXportDocumentType A valid import document type.
     * @param String the name of the document
     * @return Folder The newly created or found folder that represents the path for the imported document,
     * 		or null if the import is to be skipped.
     * @exception LocalizedException
     *
     * @see IXportImportCriteria
     */
    public static Folder calculateValidImportFolder(IXportImportCriteria importCriteria, String currUser,
    								String originalFolderPath, IXportDocumentType docType, String docName) throws LocalizedException
    {
    	String message_prefix = "calculateValidImportFolder: ";
    	long startTime = System.currentTimeMillis();
    	
        // Only REPORT, REPORT_GROUP, RESULT and SCHEDULE are accepted. FOLDER and UDC are rejected
        // with a LocalizedException.
        if (!VALID_IMPORT_CALC_TYPES.contains(docType))
			throw new LocalizedException("ndk.document.invalid_doc_type", "["+docType+"]");

        String specifiedDestFolder = importCriteria.getDestinationFolder();
        ConflictResolutionMode crm = importCriteria.getConflictResolutionMode();
        String importerUserName = importCriteria.getUsername();
        String defaultFolder = importCriteria.getDefaultFolder();

        Folder calculatedFolder = null;
        String calculatedFolderPath = null;

        if (_logger.isDebugEnabled())
        	_logger.debug(message_prefix + "Getting valid destination for [" + docType +
        			"] document with original path [" + originalFolderPath +
        			"] and specified destination of [" + specifiedDestFolder + "]...");

        //First check to see if there is a destination folder and derive the import folder from it.
        if(specifiedDestFolder != null)
        {
        	// Normalised to leading and trailing slashes, e.g. "users/bob" becomes "/users/bob/".
        	calculatedFolderPath = makeValidPath(specifiedDestFolder);
        	//Check if we are trying to create the destination folder within the users root folder.
        	if(calculatedFolderPath.toLowerCase().startsWith("/users"))
        	{
        		// Ensure that the location of the destination starts with the correct case.
        		if(calculatedFolderPath.startsWith("/u"))
        			calculatedFolderPath = calculatedFolderPath.replaceFirst("/users/", "/Users/");
        		
        		// Check if the specified destination is within the users personal vault or the public vault.
        		if(calculatedFolderPath.toLowerCase().startsWith("/users/" + importerUserName.toLowerCase() + "/") ||
        				calculatedFolderPath.toLowerCase().startsWith(VAULT_FOLDER.toLowerCase()))
        		{
        			 
        			String derivedFolderPath = originalFolderPath;
        			// Results keep their original folder. Other types have the original owner root
        			// swapped for the destination without creating it, e.g. "/Users/bob/rep/sales"
        			// under "/Users/public/imp/" gives "/Users/public/imp/rep/sales/".
        			if(!IXportDocumentType.RESULT.equals(docType))
        				derivedFolderPath = IXportFolderHelper.calculatePathRootReplacement(originalFolderPath, calculatedFolderPath, importerUserName, false, false);
        			

        			// finalPath is only used in messages and in the conflict exception.
        			String finalPath = IXportFolderHelper.makeValidPath(derivedFolderPath) + docName;
        			if(_logger.isDebugEnabled())
        				_logger.debug(message_prefix + "Derived path [" + derivedFolderPath + "]");
        			
        			boolean exists = false;
        		    if(IXportDocumentType.REPORT.equals(docType))
						exists = IXportUtils.doesReportDefExist(derivedFolderPath, docName);
					else if(IXportDocumentType.SCHEDULE.equals(docType))
						exists = IXportUtils.doesScheduleExist(derivedFolderPath, docName);
					else if(IXportDocumentType.REPORT_GROUP.equals(docType))
						exists = IXportUtils.doesReportGroupExist(derivedFolderPath, docName);
					else if(IXportDocumentType.RESULT.equals(docType))
						exists = IXportUtils.doesResultExist(derivedFolderPath, docName);
        		    
                    // FAIL_ON_ERROR throws with a key such as
                    // "import.report.group.already.exists.error". OVERWRITE returns the existing
                    // folder. IGNORE returns null to skip. The final else is reached only when crm
                    // is null.
                    if(exists)
                    {
                      if(ConflictResolutionMode.FAIL_ON_ERROR.equals(crm))
                        throw new LocalizedException("import." + docType.getName().toLowerCase().replaceAll(" ", ".") + ".already.exists.error", finalPath);
                      else if(ConflictResolutionMode.OVERWRITE.equals(crm))
                      {	
                    	_logger.info(message_prefix + "Overwriting existing " + docType + " [" + finalPath + "]");
                        calculatedFolder = getFolder(derivedFolderPath);
                      }
                      else if(ConflictResolutionMode.IGNORE.equals(crm))
                      {
                        _logger.info(message_prefix + "Skipping import as " + docType +
                        						" [" + finalPath + "] already exists (IGNORE mode)");
                        return null;
                      }
                      else
                      {
                        _logger.info(message_prefix + "Using specified folder [" + calculatedFolderPath +
                        		"] for imported reports/results (original heirarchy will be partially preserved)");
                        calculatedFolder = getFolder(derivedFolderPath);
                        
                      }
                    }
                    else
                    {
                        // When nothing conflicts, the derived folder is created with permission
                        // inheritance, or found if it already exists.
                        calculatedFolder = createFolder(derivedFolderPath, importerUserName, false);
                    }
        		}
        		else
        		{
        			// A destination under another user's vault is ignored. The original path is
        			// rebuilt under the default folder, dropping two elements, and created with
        			// default permissions if missing. For example, "/Users/bob/rep" under
        			// "/Users/alice" gives "/Users/alice/bob/rep/".
        			calculatedFolder = getFolder(calculatePathRootReplacement(originalFolderPath, defaultFolder, importerUserName, true));
        		}

        	}
        	// OK, we have a destination folder that is not within the Users vault.
        	// Thefore, we should get hold of/ create that folder.
        	else
        	{
    			// A destination outside /Users is used verbatim and created with default
    			// permissions only if it is absent.
    			calculatedFolder = getFolder(calculatedFolderPath);
    			
    			if(calculatedFolder == null)
        		{
        			calculatedFolder = createFolder(calculatedFolderPath, importerUserName,  true);
        		}
        	}
        }
        //No specified folder path, so we are forced to issue our best guess as to what the destination folder should be.
        else
        {        	
        	//Check to see that the current user exists in the security subsystem. If so use their vault and attempt to mimic file structure
        	boolean validUser = IXportUtils.doesUserExist(currUser, importCriteria, IXportDocumentType.REPORT);
        	
        	String orginalFinalPath = IXportFolderHelper.makeValidPath(originalFolderPath) + docName;
        	
        	// && binds tighter than ||, so a public vault path qualifies even when the user is not
        	// valid. currUser is only dereferenced when validUser is true.
        	if(validUser && orginalFinalPath.toLowerCase().startsWith("/Users/".toLowerCase() + currUser.toLowerCase() + "/") || 
        			orginalFinalPath.toLowerCase().startsWith(VAULT_FOLDER.toLowerCase()))
        	{
        		boolean exists = false;
        		if(IXportDocumentType.REPORT.equals(docType))
					exists = IXportUtils.doesReportDefExist(originalFolderPath, docName);
				else if(IXportDocumentType.SCHEDULE.equals(docType))
					exists = IXportUtils.doesScheduleExist(originalFolderPath, docName);
				else if(IXportDocumentType.REPORT_GROUP.equals(docType))
					exists = IXportUtils.doesReportGroupExist(originalFolderPath, docName); 
				else if(IXportDocumentType.RESULT.equals(docType))
					exists = IXportUtils.doesResultExist(originalFolderPath, docName);
        		  
        	    if(exists)
                {
                  if(ConflictResolutionMode.FAIL_ON_ERROR.equals(crm))
                    throw new LocalizedException("import." + docType.getName().toLowerCase().replaceAll(" ", ".") + ".already.exists.error", orginalFinalPath);
                  else if(ConflictResolutionMode.OVERWRITE.equals(crm))
                  {
                    _logger.info(message_prefix + "Overwriting existing " + docType + " [" + orginalFinalPath + "]");
                    calculatedFolder = getFolder(originalFolderPath);
                  }
                  else if(ConflictResolutionMode.IGNORE.equals(crm))
                  {
                    _logger.info(message_prefix + "Skipping import as " + docType + " [" + orginalFinalPath +
                    							"] already exists (IGNORE mode)");
                    return null;
                  }
                  else
                  {
                    	_logger.info(message_prefix + "Using specified folder [" + specifiedDestFolder +
                        							"] for imported reports/results (original heirarchy will be only partially preserved)");
                          calculatedFolder = getFolder(originalFolderPath);
                    }
                }  
                else
                {
                      // Without a conflict, the original folder is reused or created with
                      // permission inheritance.
                      calculatedFolder = createFolder(originalFolderPath, importerUserName, false);
                  }
        	}
            else
        	{
        		// The 4-argument overload already creates the folder when missing. The check below
        		// covers a miss in getFolder afterwards.
        		calculatedFolderPath = calculatePathRootReplacement(originalFolderPath, defaultFolder, importerUserName, true);
        		
        		calculatedFolder = getFolder(calculatedFolderPath);
        		
        		if(calculatedFolder == null)
        		{
        			calculatedFolder = createFolder(calculatedFolderPath, importCriteria.getUsername(), true);
        		}
        	}
        }

        if (_logger.isDebugEnabled())
        {
        	// getPath() keeps its trailing slash, so path plus name forms the full path.
        	_logger.debug(message_prefix + "Final derived path [" + (calculatedFolder == null ? "NULL" : calculatedFolder.getPath() + calculatedFolder.getName()) + "]");
        	_logger.debug(message_prefix + "took [" + (System.currentTimeMillis() - startTime) + "]ms");
        }

        return calculatedFolder;
    }

    /**
     * Method to replace the root mount path on the specified originalPath with the specified replacementRoot.<br/>
     * Note this method won't work if there is a folder in the path called Users.  This method will
     * automatically create the folder if it does not exist (including the folder hierarchy).
     *
     * @param String originalPath the path to replace the mount of
     * @param String replacementRoot the new mount to put under the path.  This can either be the full mount and/or include any extra parts, for
     * 		example /foo/bar/Some User will work just as well as /Some User.
     * @return String the derived path
     * @throws LocalizedException
     */
    public static String calculatePathRootReplacement(String originalPath, String replacementRoot,
    											String currUser, boolean userRootReplace) throws LocalizedException
    {
    	// Always creates a missing target folder, with default permissions.
    	return calculatePathRootReplacement(originalPath, replacementRoot, currUser, userRootReplace, true);
    }


    /**
     * Method to replace the root mount path on the specified originalPath with the specified replacementRoot.<br/>
     * Note this method won't work if there is a folder in the path called Users.  This method can also take care of
     * folders not existing.
     *
     * @param String originalPath the path to replace the mount of
     * @param String replacementRoot the new mount to put under the path.  This can either be the full mount and/or include any extra parts, for
     * 		example /foo/bar/Some User will work just as well as /Some User.
     * @param boolean createOnlyIfNotExists if true then create the folder if it does not already exist,
     * 		otherwise do not create it.
     * @return String the derived path
     * @throws LocalizedException
     */
    public static String calculatePathRootReplacement(String originalPath, String replacementRoot,
    										String currUser, boolean userRootReplace, boolean createOnlyIfNotExists)
    										throws LocalizedException
    {
    	// Path elements before rootIndex are dropped: two for user root replacement, otherwise three.
    	int rootIndex = ((userRootReplace) ? 2 : 3);
    	
    	//Get the replacement root as a valid path.
    	replacementRoot = makeValidPath(replacementRoot);
    	
    	// An absolute path splits with a leading empty element, e.g. "/Users/bob/x" gives ["",
    	// "Users", "bob", "x"]. rootIndex 2 therefore drops "" and "Users", and 3 also drops
    	// "bob". originalPath must start with "/" for these counts to hold.
    	String[] pathElements = originalPath.split("/");
    	StringBuffer buf = new StringBuffer();
        for(int i = 0; i < pathElements.length; i++)
        {
        	if(i >= rootIndex)
				buf.append(pathElements[i]).append("/");
        }

        // The slash put between root and remainder may double up. makeValidPath below collapses
        // it.
        buf.insert(0, "/");
        buf.insert(0, replacementRoot);
        String finalDerivedPath = makeValidPath(buf.toString());
        // A folder created here always gets default permissions, not inheritance.
        if(createOnlyIfNotExists)
        {
        	if(!doesFolderExist(finalDerivedPath))
        		createFolder(finalDerivedPath, currUser, true);
        }
        return finalDerivedPath;
    }

    /**
     * Method to convert a file path into a valid folder path, e.g
     * foo//bar becomes /foo/bar/
     *
     * @param String path the path to convert to a valid path
     * @return String the converted path
     */
    public static String makeValidPath(String path)
    {
    	//Check that the path is in a valid type form.
    	StringBuffer buf = new StringBuffer(path);
        // Tests the input, not buf. For example, "foo//bar" becomes "/foo//bar/" and then
        // "/foo/bar/". An empty path gives "/".
        if(!path.startsWith("/"))
            buf.insert(0, "/");

        if(!path.endsWith("/"))
        	buf.append("/");

        String ret = buf.toString().replaceAll("//", "/");
        // replaceAll makes one non-overlapping pass, so "///" only becomes "//". Recursion repeats
        // the pass until no double slash remains.
        if(ret.contains("//"))
        	ret = makeValidPath(ret);
        return ret;
    }

    private static Logger _logger = Logger.getLogger(IXportFolderHelper.class);
    /**
     * Seeded with the current time in 10-second units.
     */
    private static Random _pkGen = new Random(System.currentTimeMillis() / 10000);

	// The types of documents that a valid Import destination folder can be calculated for.
    private static final ArrayList<IXportDocumentType> VALID_IMPORT_CALC_TYPES = new ArrayList<IXportDocumentType>(Arrays.asList(
			new IXportDocumentType[]
			{
			 IXportDocumentType.REPORT,
			 IXportDocumentType.REPORT_GROUP,
			 IXportDocumentType.RESULT,
			 IXportDocumentType.SCHEDULE
			}));
}
