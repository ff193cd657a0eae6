/*
 * Imports a report result from an XML file on behalf of a user and offers lookups of stored
 * results and configured data sources. importReportResult drives the flow: it checks the criteria,
 * re-encodes a file lying outside the local spool directory into a new spool file and points the
 * criteria at it, validates that file against the W3C schema held in reportResultsSchema, and
 * resolves a destination folder. It then creates the result, or replaces an existing one in
 * OVERWRITE mode, and refreshes the public or private folder cache the destination sits under. The
 * criteria check must run first, because XML validation and the stored file name both read the
 * file it may replace. Each database helper asks WmDataSourceUtil for a connection and closes it
 * in a finally block, even when the call throws.
 */
package com.ibm.cli.ixport.report.api.impl;

import com.ibm.cli.ixport.common.ConflictResolutionMode;
import com.ibm.cli.ixport.common.IXportDocumentType;
import com.ibm.cli.ixport.common.IXportFolderHelper;
import com.ibm.cli.ixport.common.IXportUtils;
import com.ibm.cli.ixport.report.api.IUnsecureIXportApi;
import com.ibm.cli.ixport.result.api.IXportResultImportCriteria;
import com.ibm.cli.ixport.result.xml.IXportResultXmlValidationErrorHandler;
import com.watchmark.common.exception.LocalizedException;
import com.watchmark.common.util.WmReportIoUtil;
import com.watchmark.common.util.WmSqlUtil;
import com.watchmark.prospect.datasources.WmDataSourceUtil;
import com.watchmark.prospect.enterprise.api.WmDataSourcePk;
import com.watchmark.prospect.enterprise.api.WmDataSourceValue;
import com.watchmark.prospect.enterprise.api.folderClient.Folder;
import com.watchmark.prospect.enterprise.api.impl.WmDataSourceApi;
import com.watchmark.prospect.enterprise.api.reportResultsClient.WmReportResults;
import com.watchmark.prospect.enterprise.api.reportResultsImpl.ReportResultsApi;
import com.watchmark.prospect.enterprise.common.ProspectPropsCache;
import com.watchmark.prospect.enterprise.folder.impl.core.WmFolderManagerImpl;
import com.watchmark.prospect.enterprise.spoolfile.FilePathUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;

/**
 * IXport report utility
 */
public class UnsecureIXportApi implements IUnsecureIXportApi {

	
	/**
	 * Custom serial id 
	 */
	private final static long serialVersionUID = 6222062925250631642L; 	
	/**
	 * Uses getClass(), so a subclass logs under its own class name rather than this one.
	 */
	private Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Schema used by validateResultsXml; the constructors set it through setReportResultsSchema,
	 * which rejects null, so validation never sees a null URL.
	 */
	private URL reportResultsSchema = null;
	
	/**
	 * No argument constructor
	 * @throws LocalizedException 
	 */
	public UnsecureIXportApi() throws LocalizedException {
		// Loads the schema from the classpath root; if the resource is absent getResource returns
		// null, and the setter then turns that into a LocalizedException.
		this(UnsecureIXportApi.class.getResource("/xsd/results-schema.xsd"));
	}

	/**
	 * Allow services to override the default results-schema.xsd resource. 
	 * This is somewhat advanced mechanism for allowing custom schema validation, use with care
	 * 
	 * @param reportResultsSchema
	 * @throws LocalizedException
	 */
	public UnsecureIXportApi(URL reportResultsSchema) throws LocalizedException {
		setReportResultsSchema(reportResultsSchema);
	}

	/**
	 * @{inheritDoc}
	 */
	public void setReportResultsSchema(URL reportResultsSchema) throws LocalizedException {
		try {
			// A null URL raises IllegalArgumentException inside the try, so callers only ever see
			// it wrapped with the key import.export.error.no.resource.
			if (reportResultsSchema == null)
				throw new IllegalArgumentException("URL for results schema cannot be null");
			this.reportResultsSchema = reportResultsSchema;
		}	
		catch (Exception e) {
			throw new LocalizedException(e, "import.export.error.no.resource", "<results-schema.xsd>");
		}
	
	}

	
	/**
	 * Delete a report result from the system
	 * @param results
	 * @throws LocalizedException
	 */
    private void deleteReportResult(WmReportResults results) throws LocalizedException {
        // Connection stays null if getConnection throws, so the finally block must accept a null
        // connection.
        Connection con = null;
        try {
        	con = WmDataSourceUtil.getConnection();
            new ReportResultsApi().deleteReportResult(con, results);
        } 

        finally {
            WmSqlUtil.closeConnection(con);
        }
    }	

    /**
     * Get a report result
     * @param reportPath
     * @param reportName
     * @return WmReportResult
     * @throws LocalizedException
     */
    public WmReportResults getReportResult(String reportPath, String reportName) throws LocalizedException {
        Connection con = null;
        try {
        	con = WmDataSourceUtil.getConnection();
            ReportResultsApi reportResultsApi = new ReportResultsApi();                        
            // Returns whatever ReportResultsApi finds for the path and name; importReportResult
            // treats null as "no such result yet".
            return reportResultsApi.getReportResult(reportPath, reportName, con);
        } 
        finally {
            WmSqlUtil.closeConnection(con);
        }
     }

       
    /**
     * Get a list of configured datasource objects
     * @return Array of WmDatasourceValue objects
     * @throws LocalizedException
     */
    public WmDataSourceValue[] getAllDataSourcesLocal() throws LocalizedException {
        Connection con = null;
        try {
        	con = WmDataSourceUtil.getConnection();
            WmDataSourceApi wmDataSourceApi = new WmDataSourceApi();
            return wmDataSourceApi.getAllDataSourcesLocal(con);
        }
        finally {
            WmSqlUtil.closeConnection(con);
        }

    }
    
    /**
     * Create a list of report results
     * @param reportResult Array of results
     * @throws LocalizedException
     */
    private void createAllReportResults( WmReportResults[] reportResult ) throws LocalizedException {
		Connection con = null;
		try {
			con = WmDataSourceUtil.getConnection();
			ReportResultsApi reportResultApi = new ReportResultsApi();

			// Takes an array, so the single-result callers in importReportResult wrap their result
			// in a one-element array.
			reportResultApi.importReportResults(con, reportResult);
			
		} 
	  	finally {
	  		WmSqlUtil.closeConnection(con);
	  	  }			
	}
    
	/**
	 * @{inheritDoc}
	 */
	public boolean importReportResult(IXportResultImportCriteria importCriteria) throws LocalizedException {

		final String logPrefix = "importReportResult(): ";

		/********************************** 
		 * Validate import criteria 
		 *****************************/
		try {
			logger.info("Validating import parameters ...");
			// May return the same criteria with its file replaced by a spool copy, so every later
			// getFile() call sees the copy. Only IllegalArgumentException is wrapped here;
			// RuntimeExceptions from the spool handling pass through unchanged.
			importCriteria = validateResultsImportCriteria(importCriteria);
		} catch (IllegalArgumentException e) {
			throw new LocalizedException(e, "import.results.invalid.arg.error");
		}

		/********************************** 
		 * Validate xml file 
		 *****************************/
		try {
			logger.info(logPrefix +  "Validating results XML ...");
			long start = System.currentTimeMillis();
			// Validates the file the criteria holds after the step above, which is the re-encoded
			// spool copy whenever the input lay elsewhere.
			validateResultsXml(importCriteria.getFile());
			logger.info(logPrefix +  "Validating complete [" + (System.currentTimeMillis() - start) + "] ms");
		} catch (Exception e) {
			throw new LocalizedException(e, "import.results.xml.validation.failure", importCriteria.getFile().getAbsolutePath());
		}

		// The default folder is always set, for example "/Users/user1/result_import_" followed by
		// IXportUtils' formatted current date; it is used only when no destination folder was
		// given.
		importCriteria.setDefaultFolder("/Users/" + importCriteria.getUsername() + "/result_import_" + IXportUtils.formatDate(new Date()));
		String destinationFolderName = importCriteria.getDestinationFolder();
		if (destinationFolderName == null || "".equals(destinationFolderName)) {
			destinationFolderName = importCriteria.getDefaultFolder();
		}

		/******************************
		 * Validate destination folder 
		 *****************************/
		Folder validFolder = null;
		try {
			// Returns null when no usable folder exists; may throw LocalizedException, for
			// instance when the result already exists.
			validFolder = IXportFolderHelper.calculateValidImportFolder(importCriteria, importCriteria.getUsername(), 
	    			destinationFolderName, IXportDocumentType.RESULT,  importCriteria.getReportResultsName());
		} catch (LocalizedException e) {
			// The spool file is deleted only for an already-exists error under FAIL_ON_ERROR; for
			// every other error the file stays and the exception is rethrown unchanged.
			if (ConflictResolutionMode.FAIL_ON_ERROR.equals(importCriteria.getConflictResolutionMode()) &&
				"import.report.result.already.exists.error".equals(e.getKey()))  {
				cleanUpSpoolDir(importCriteria.getFile());
			}

			throw e;
		}

		if (validFolder == null) {
			// With no folder, the temporary file is removed and false tells the caller nothing was
			// imported.
			cleanUpSpoolDir(importCriteria.getFile());
			return false;
		}
				
		if (logger.isDebugEnabled())
			logger.debug("Creating results object...");
		
		// Builds the result in memory only; nothing is stored until createAllReportResults runs
		// below.
		WmReportResults reportResult =  createReportResult(importCriteria, validFolder);
		
		if (logger.isDebugEnabled())
			logger.debug("Results object created.");
		
		/*****************************************************************
		 * Create/overwrite result
		 ****************************************************************/
		try {
			WmReportResults result = getReportResult(reportResult.getPath(), reportResult.getName());
			if (result != null) {
				// The old result is deleted before the new one is created, on separate helper
				// calls. In any mode other than OVERWRITE an existing result is left as it is,
				// nothing is created, and the method still goes on to the cache refresh and
				// returns true.
				if (ConflictResolutionMode.OVERWRITE.equals(importCriteria.getConflictResolutionMode())) {
					logger.info(logPrefix + "Report result [" + result.makeFullName() + 
						"] already exists, overwriting... (OVERWRITE mode)");
					deleteReportResult(result);
					long start = System.currentTimeMillis();
					createAllReportResults(new WmReportResults[] { reportResult });
					if (logger.isDebugEnabled())
						logger.debug(logPrefix + "Result recreated in [" + (System.currentTimeMillis() - start) + "]ms");
				} 
			} else {
				long start = System.currentTimeMillis();
				
				if (logger.isDebugEnabled())
					logger.debug(logPrefix + "Creating new report result [" + reportResult.getName() + "] ...");
				createAllReportResults(new WmReportResults[] { reportResult });
				
				if (logger.isDebugEnabled()) {
					logger.debug(logPrefix + "Result created in [" + (System.currentTimeMillis() - start) + "]ms");
				}

			}
		} catch (SecurityException e) {
			// SecurityException and LocalizedException are rethrown as they are; any other
			// exception is wrapped with the result name under import.report.result.creation.error.
			throw e;
		} catch (LocalizedException e) {
			throw e;
		} catch (Exception e) {
			throw new LocalizedException(e, "import.report.result.creation.error", importCriteria.getReportResultsName());
		}
		
		if (logger.isDebugEnabled())
			logger.debug(logPrefix + "Refreshing document cache after import...");
		
		/*************************************************************************
		 * Refresh relevant caches
		 ************************************************************************/
		if (importCriteria.getDestinationFolder().toLowerCase().startsWith("/users/public/")) {
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + "Refreshing public root folder...");
			}
			long start = System.currentTimeMillis();
			WmFolderManagerImpl.getInstance().refreshPublicRoot();
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + "Public root folder refresh comlpete [" + (System.currentTimeMillis() - start) + "]ms");
			}
		} 
		
		// Independent of the public check: a destination under the importing user's own folder,
		// such as "/users/admin/x" for user "Admin", refreshes that user's private root.
		if (importCriteria.getDestinationFolder().toLowerCase().startsWith("/users/" + importCriteria.getUsername().toLowerCase() + "/")) {
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + "Refreshing private root folder of user [" + importCriteria.getUsername() + "]...");
			}
			long start = System.currentTimeMillis();
			WmFolderManagerImpl.getInstance().refreshPrivateRoot(importCriteria.getUsername());
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + "Private root folder of user [" + importCriteria.getUsername() + "] complete [" + (System.currentTimeMillis() - start) + "]ms");
			}
		}
		
		if (logger.isDebugEnabled())
			logger.debug(logPrefix + "Cache refresh complete.");
		return true;
	}
	
	
	/**
	 * Validate results xml file
	 * 
	 * @param xmlFile
	 * @throws Exception
	 */
	private void validateResultsXml(File xmlFile) throws Exception {
		
		// Sets a JVM-wide system property, so this and every later SAXParserFactory.newInstance()
		// in the process picks the Xerces implementation.
		System.setProperty( "javax.xml.parsers.SAXParserFactory" , "org.apache.xerces.jaxp.SAXParserFactoryImpl");

		SAXParserFactory pf = SAXParserFactory.newInstance( );
		// DTD validation is switched on here; the two JAXP 1.2 properties below turn it into W3C
		// XML Schema validation against reportResultsSchema.
		pf.setValidating( true );
		pf.setNamespaceAware( true );
		// Imported files must not pull in external entities
		pf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		pf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		SAXParser parser = pf.newSAXParser( );  

		try {
			parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");
			parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaSource", reportResultsSchema.toExternalForm() );
		}
		catch (SAXNotRecognizedException x) {
			// Parsers without JAXP 1.2 schema support reject these properties, and that is
			// reported as a SAXException that importReportResult wraps as a validation failure.
			throw new SAXException( "A newer version of the xerces library is required that supports JAXP1.2 (Xerces 2.0.0 (beta4) or greater)", x);
		}
		// Validation problems go to this handler; whether a warning or error stops the parse
		// depends on what the handler does with it.
		parser.getXMLReader().setErrorHandler(new IXportResultXmlValidationErrorHandler());
		
		WmReportIoUtil xmlFileUtils = new WmReportIoUtil();

		// try-with-resources closes the stream even when parsing throws.
		try (FileInputStream xmlStream = new FileInputStream(xmlFile)) {
			parser.getXMLReader().parse(xmlFileUtils.getInputSource(xmlStream, xmlFile));
		}

	}		


	/**
	 * Validate the criteria provided for object import
	 * @param importCriteria
	 * @throws IllegalArgumentException
	 */
	private IXportResultImportCriteria validateResultsImportCriteria(IXportResultImportCriteria importCriteria) throws IllegalArgumentException {
		
		// Username and destination folder must both be non-null and non-empty; each failure names
		// the offending value in its message.
		if (importCriteria.getUsername() == null || importCriteria.getUsername().length() == 0) {
			throw new IllegalArgumentException("Invalid username [\"" + importCriteria.getUsername() + "\"]");
		}
	    
		if (importCriteria.getDestinationFolder() == null || importCriteria.getDestinationFolder().length() == 0) {
			throw new IllegalArgumentException("Invalid destination folder [\"" + importCriteria.getDestinationFolder() + "\"]");
		}
	
		File resultsFile = importCriteria.getFile();
		if (resultsFile == null) {
			throw new IllegalArgumentException("Results file cannot be null.");
		}
		
		if (!resultsFile.exists()) {
			throw new IllegalArgumentException("Specified results file [" + resultsFile.getAbsolutePath() + "] does not exist.");
		}

		File spoolDirectory = null;
		try {
		  // Failure to locate the spool directory becomes a RuntimeException, which the caller
		  // does not wrap, unlike the IllegalArgumentExceptions above.
		  spoolDirectory = new File(FilePathUtil.getLocalSpoolDirName());
		} catch (IOException e) {
			throw new RuntimeException("Error locating the local spool directory: " + e.getMessage(), e);
		}

		try {
			// Compares canonical paths, so a file already in the spool directory is used in place,
			// even when reached through a relative path or a link. Any other file is re-encoded
			// into a new uniquely named spool file.
			if (!resultsFile.getParentFile().getCanonicalPath().equals(spoolDirectory.getCanonicalPath())) {
				logger.info("File [" + resultsFile.getCanonicalPath() + "] is not located in the local spool directory. Copying to spool directory...");
				
				File tmpFile = IXportUtils.createUniqueResultsFile();  
				
				WmReportIoUtil ioUtils = new WmReportIoUtil();
				try {
				  // The reader comes from WmReportIoUtil and reports the encoding it chose for the
				  // input, which is logged before the copy.
				  InputStreamReader isr = ioUtils.getFileInputStreamReader(resultsFile.getPath());
				  logger.info("Incoming file, detected character encoding of " + isr.getEncoding());
				  saveXmlFileAsResultsZip(isr, tmpFile);
				} finally {
					// Releases the reader opened through ioUtils, even if the copy throws.
					ioUtils.close();
				}
	            
				// A missing copy after the write is treated as a failed copy and aborts the import
				// with a RuntimeException.
				if (!tmpFile.exists()) {
					throw new RuntimeException("Failed to copy file [" + resultsFile.getCanonicalPath() + "] to spool directory (" + spoolDirectory.getCanonicalPath() + "/" + resultsFile.getName() + ")");
				}
	            
			  // From here on the criteria refer to the spool copy, not the caller's file.
			  importCriteria.setFile(tmpFile);
			}
		}
		catch (IOException e) {
			throw new RuntimeException("Error creating results file  - " + e.getMessage(), e);
		}
		

		return importCriteria;
	}

	/**
	 * Actually create the result from criteria and target folder
	 * @param importCriteria
	 * @param destinationFolder
	 * @return
	 * @throws LocalizedException 
	 */
    private WmReportResults createReportResult(IXportResultImportCriteria importCriteria,
			    		Folder destinationFolder) throws LocalizedException {
		 
    	WmReportResults reportResult = new WmReportResults();
	  
		// Stores the data source by the name of the one IXportUtils picks for these criteria.
		reportResult.setDataSourcePk(new WmDataSourcePk(IXportUtils.getResultsDatasource(importCriteria).getName()));
		reportResult.setUserName(importCriteria.getUsername());
		reportResult.setName(importCriteria.getReportResultsName());
		reportResult.setPath(destinationFolder.makeFullName());
		reportResult.setFolderPk(destinationFolder.getFolderPk());
		reportResult.setFileName(importCriteria.getFile().getAbsolutePath());
		// Size is taken from the file the criteria now hold, so it is the size of the re-encoded
		// copy when one was made, narrowed to int.
		reportResult.setSizeInBytes((int) importCriteria.getFile().length());
		
		return reportResult;
	}

    /**
     * Save results xml to zip file on the local file system, re-encoding the xml
     * using the encoding specified in the ProspectPropsCache.
     * 
     * The xml file must start with the declaration "<?xml version="1.0" encoding="***" ?>"
     * 
     * @param reportReader The reader of the xml file to be placed in the zip file
     * @param destFile The destination file in the spool directory
     * @return String The device path to the file saved
     * @throws IOException, RemoteException
     */
    private String saveXmlFileAsResultsZip(Reader reportReader, File destFile) throws IOException, RemoteException{

    	// Store encoding comes from the property web.reporting.results.store.encoding and defaults
    	// to UTF-16; the XML declaration is rewritten to match it.
    	String encoding = ProspectPropsCache.getInstance().getProperty("web.reporting.results.store.encoding", "UTF-16");

    	logger.info("saveXmlFileAsResultsZip() - storing report using encoding " + encoding);
		ZipOutputStream zipStream = null;
		Writer writer = null;
		
	    String fileName = destFile.getName();
	    // For a .zip destination the XML is written as a single entry named after the file, for
	    // example "r1.zip" holds "r1.xml"; any other name gets a plain file with a 64 KB buffer.
	    if (fileName.toLowerCase().endsWith(".zip")) {
			zipStream = new ZipOutputStream(new FileOutputStream(destFile));
			String rootName = fileName.substring(0,fileName.length()-4);
			zipStream.putNextEntry(new ZipEntry(rootName + ".xml")); 
			writer = new OutputStreamWriter(zipStream, encoding);
	    } 
	    else {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(destFile), encoding), 65536);
	    }
		
		String line;
		BufferedReader reader = new BufferedReader(reportReader);

		try {
			// Get the xml declaration line and replace the encoding with the store encoding
			line = reader.readLine();
			if (line != null) {
				// Only the first line is rewritten, so the declaration must be on it. With the
				// default setting, encoding="ISO-8859-1" becomes encoding="UTF-16". A first line
				// without an encoding attribute is copied unchanged.
				line = line.replaceFirst("encoding=\"\\S+\"", "encoding=\"" + encoding + "\"");
				if (logger.isDebugEnabled()) 
					logger.debug("saveToZipFile() replaced to: " + line);
				writer.write(line + "\n");
			}

			while ((line = reader.readLine()) != null) {
				// Each line is rewritten with "\n", so the input's line endings become "\n" in the
				// stored file.
				writer.write(line + "\n");
			}
		} finally {
			// Closing the writer closes the streams beneath it, including the zip stream; the zip
			// stream's own close afterwards does no further work.
			writer.close();
		    if (null != zipStream) {
				zipStream.close();
		    }
		}

		// The canonical path is returned, but validateResultsImportCriteria ignores it and keeps
		// the File it passed in.
		return destFile.getCanonicalPath();

    }

	/**
	 * Clean up temp result load completely
	 * Remove result from file system if it resides in spool directory
	 * @param resultsDocument
	 */
	private void cleanUpSpoolDir(File resultsDocument) {
		try {
			// A null file is simply skipped.
			if (resultsDocument != null) {
				File spoolDirectory = new File(FilePathUtil.getLocalSpoolDirName());
				if (spoolDirectory != null && spoolDirectory.isDirectory()) {
					if (resultsDocument.exists()) {
						// Only files directly inside the spool directory are deleted; File.equals
						// compares pathnames, so the parent must match the spool path as written.
						if (resultsDocument.getParentFile().equals(spoolDirectory)) {
							logger.info("Deleting import temp result file [" + resultsDocument.getAbsolutePath() + "]");
							resultsDocument.delete();
						}
					}
				}
			}
		} 
		catch (Throwable e) {
			// Any failure, including a missing spool directory, is only logged at warn level, so
			// cleanup never changes the outcome of the import.
			logger.warn("Error deleting file: [" + e.getMessage() + "], ignoring ...");
		}
	}
}
