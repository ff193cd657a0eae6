/*
 * Static helpers for an import/export command-line tool: existence checks against the server for
 * report definitions, report groups, schedules, results, users and data fields, plus datasource
 * selection, spool and temp file creation, XML lookups and printing of per-document statistics.
 * The existence checks resolve a folder or datasource first and then query a session bean or API.
 * Each of them passes SecurityException and LocalizedException through unchanged and wraps any
 * other exception in a LocalizedException with its own message key. The class holds no state apart
 * from a shared logger and a shared date formatter, so the methods can be called in any order.
 */
package com.ibm.cli.ixport.common;

import com.ibm.cli.ixport.report.api.IXportDocumentStatistic;
import com.ibm.cli.ixport.report.api.IXportImportCriteria;
import com.ibm.cli.ixport.report.api.impl.UnsecureIXportApi;
import com.watchmark.common.exception.LocalizedException;
import com.watchmark.common.util.WmSqlUtil;
import com.watchmark.common.util.WmXmlUtil;
import com.watchmark.prospect.api.datasource.DataSourceId;
import com.watchmark.prospect.api.security.User;
import com.watchmark.prospect.api.security.UserId;
import com.watchmark.prospect.datasources.WmDataSourceUtil;
import com.watchmark.prospect.enterprise.api.WmDataSourceValue;
import com.watchmark.prospect.enterprise.api.folderClient.Folder;
import com.watchmark.prospect.enterprise.api.reportGroupImpl.ReportGroupApi;
import com.watchmark.prospect.enterprise.spoolfile.FilePathUtil;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.ejb.EJBException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IXportUtils
{
    /**
     * Message key for the two errors thrown by getRemoteDatasourceForOperation when several remote
     * datasources exist and none, or an unknown one, is chosen.
     */
    public static final String MULTI_DATASOURCE_EX_KEY = "import.datasource.select.error";

    private static Logger logger = Logger.getLogger(IXportUtils.class);

    /**
     * A single formatter shared by every formatDate call. It yields 15 characters: eight date
     * digits, a hyphen, then six digits of 24-hour time.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss");

    /**
     * Counts fields matching entity name, field name and datasource name, in that order of
     * parameters, by joining the field view to module versions deployed on that datasource. Being
     * an aggregate without GROUP BY, it returns exactly one row, and the count is 0 when nothing
     * matches.
     */
    private static final String FIELD_EXIST_CHECK_SQL =
            "SELECT count(f.mv_field_id) found \n" + "  FROM pe_mv_field_vw         f,  \n" +
            "       pe_datasource          d,  \n" + "       pe_module_version_vw  mv,  \n" +
            "       pe_module_deployments md   \n" + " WHERE f.mv_entity_name    = ?    \n" +
            "   AND f.mv_field_name     = ?    \n" + "   AND d.datasource_name   = ?    \n" +
            "   AND md.datasource_id    = d.datasource_id      \n" +
            "   AND md.module_id        = mv.module_version_id \n" +
            "   AND f.module_version_id = mv.module_version_id";


    /**
     * Maps a server exception whose cause is an EJBException wrapping a SecurityException to a
     * localized bad-credentials error. Any other EJBException cause rethrows the original
     * exception. If the cause is not an EJBException at all, the method returns normally and the
     * caller carries on.
     */
    public static void checkForSecurityException(ServerException e) throws ServerException,
            LocalizedException
    {
        if(e.getCause() instanceof EJBException)
        {
            Exception causedBy = ((EJBException)e.getCause()).getCausedByException();
            if(causedBy instanceof SecurityException)
            {
                throw new LocalizedException("import.export.invalid.username.password.error");
            }
            else
            {
                throw e; // rethrow the original exception
            }
        }
    }


    public static boolean doesReportDefExist(String folderName, String reportName)
            throws LocalizedException
    {
        try
        {
            // A missing folder means the report cannot exist, so the method answers false instead
            // of failing.
            Folder folder = IXportFolderHelper.getFolder(folderName);
            if(folder == null)
            {
                return false;
            }
            return IXportEJBHelper.getReportDefSessionBean().isNameExists(reportName,
                    folder.getFolderPk().getId());
        }
        catch(SecurityException e)
        {
            throw e;
        }
        catch(LocalizedException le)
        {
            throw le;
        }
        catch(Exception e)
        {
            // The folder and report names are concatenated with no separator for the message
            // argument, so "a" and "b" give "ab".
            throw new LocalizedException(e,
                    "import.report_def.already.exists.check.error", folderName +
                            reportName);
        }
    }


    public static boolean doesReportGroupExist(String folderName, String reportGroupName)
            throws LocalizedException
    {
        try
        {
            // Resolves the folder first. A group exists when a primary key can be found for its
            // name inside that folder.
            ReportGroupApi reportGroupApi = new ReportGroupApi();
            Folder f = IXportFolderHelper.getFolder(folderName);
            if(f == null)
            {
                return false;
            }
            return reportGroupApi.getReportGroupPk(reportGroupName, f.getFolderPk()) != null;
        }
        catch(SecurityException e)
        {
            throw e;
        }
        catch(LocalizedException le)
        {
            throw le;
        }
        catch(Exception e)
        {
            throw new LocalizedException(e,
                    "import.report_def.already.exists.check.error", folderName +
                            reportGroupName);
        }
    }


    public static boolean doesScheduleExist(String reportName, String scheduleName)
            throws LocalizedException
    {
        try
        {
            // The folder is looked up using the reportName argument, and the schedule name is then
            // checked against that folder's key.
            Folder folder = IXportFolderHelper.getFolder(reportName);
            if(folder == null)
            {
                return false;
            }
            return IXportEJBHelper.getReportDefSessionBean().isScheduleNameExists(scheduleName,
                    folder.getFolderPk());
        }
        catch(SecurityException e)
        {
            throw e;
        }
        catch(LocalizedException le)
        {
            throw le;
        }
        catch(Exception e)
        {
            throw new LocalizedException(e,
                    "import.schedule.already.exists.check.error", reportName +
                            scheduleName);
        }
    }


    public static boolean doesResultExist(String folderName, String resultName)
            throws LocalizedException
    {
        // Normalised before the try block, so any failure while making the path escapes unwrapped.
        // The normalised path is used for the lookup and for the error message.
        String expandedFolderName = IXportFolderHelper.makeValidPath(folderName);
        try
        {
            if(logger.isDebugEnabled())
            {
                logger.debug("doesResultExist(): Checking if result [" + resultName +
                        "] exists in folder [" + expandedFolderName + "]");
            }

            // Any non-null result returned by the API for this folder and name counts as existing.
            return new UnsecureIXportApi().getReportResult(expandedFolderName, resultName) != null;
        }
        catch(SecurityException e)
        {
            throw e;
        }
        catch(LocalizedException le)
        {
            throw le;
        }
        catch(Exception e)
        {
            throw new LocalizedException(e,
                    "import.report.already.exists.check.error", expandedFolderName);
        }
    }


    public static boolean doesUserExist(String userId, IXportImportCriteria criteria, IXportDocumentType documentType)
            throws LocalizedException
    {
        // Both flags start false, so a lookup that finds nothing leaves them false.
        boolean doesLdapUserExist = false;
        boolean isDbUserExists = false;
        try
        {
            com.watchmark.prospect.api.security.SecurityManager securityManager = IXportEJBHelper.getSecurityManagerBean();

            // Get the datasource from the current document type
            WmDataSourceValue datasource = null;

            // Does user exist in LDAP?
            doesLdapUserExist = (securityManager.getUser(new UserId(userId)) != null);

            // Now does user exist in DB
            if(IXportDocumentType.RESULT.equals(documentType))
            {
            	// Results are checked against the local datasource, while every other document
            	// type is checked against the one named in the criteria. getDatasource either
            	// returns a value or throws, so datasource is not null on the next line.
            	datasource = getResultsDatasource(criteria);
            }
            else
            {
            	datasource = getReportsDatasource(criteria);
            }
            DataSourceId dataSourceId = new DataSourceId(datasource.getName());
            logger.info("Checking for existence of user [" + userId + "] on datasource [" +
                    dataSourceId.getName() + "]");
            User[] datasourceUsers = securityManager.findUsersByDataSource(dataSourceId);
            List<User> userList = new ArrayList<User>(Arrays.asList(datasourceUsers));
            // Compares user IDs exactly and case-sensitively, and runs through the whole list with
            // no early exit. Duplicate entries have no effect on the result.
            for(int i = 0; i < userList.size(); i++)
            {
                String u1 = userList.get(i).getUserId();
                if(u1.equals(userId))
                {
                    isDbUserExists = true;
                }
            }

            // Both branches return the datasource flag. For example, a user known to the security
            // manager but absent from the datasource gets false plus a warning, and a user present
            // in the datasource gets true.
            if(doesLdapUserExist && !isDbUserExists)
            {
                // The user is in LDAP but has not been configured in the datasource
                logger.warn("User [" + userId +
                        "] exists in LDAP but not in the datasource. Check LDAP settings - the system is out of synch! ");

                // The method name implies that we are checking if the user is in the system (LDAP *and* DB), so lets return false anyway.
                return false;
            }
            else
            {
                // If we got here, then return the status of the user database check, as it was more restrictive.
                return isDbUserExists;
            }
        }
        catch(SecurityException se)
        {
            throw se;
        }
        catch(LocalizedException le)
        {
            throw le;
        }
        catch(Exception e)
        {
            throw new LocalizedException(e,
                    "import.user.already.exists.check.error", userId);
        }
    }

    public static boolean doesPrimitiveFieldExist(String datasourceName, String entityName, String fieldName)
            throws LocalizedException
    {
        // Stays 0 unless a row is read, so the final comparison yields false by default.
        int found = 0; // preset to FALSE result
        Connection connection = null;
        PreparedStatement fieldExistenceStmt = null;
        ResultSet rs = null;
        try
        {
            // A fresh pooled connection is taken per call and released in the finally block, on
            // success and on every exception path.
            connection = WmDataSourceUtil.getConnection();
            fieldExistenceStmt = connection.prepareStatement(FIELD_EXIST_CHECK_SQL);
            fieldExistenceStmt.setString(1, entityName);
            fieldExistenceStmt.setString(2, fieldName);
            fieldExistenceStmt.setString(3, datasourceName);

            rs = fieldExistenceStmt.executeQuery();
            if(rs.next())
            {
                found = rs.getInt(1);
                // More than one match means the entity, field and datasource triple is ambiguous,
                // so counts above 1 are treated as errors rather than as true.
                if(found != 0 && found != 1)
                {
                    throw new LocalizedException("import.field.check.error", entityName,
                            fieldName, datasourceName, "Primitive field count [" + found +
                                    "] is out of range (0 <= count <= 1)");
                }
            }
            else
            {
                // We should always get one row back from this query
                throw new LocalizedException("import.field.check.error", entityName,
                        fieldName, datasourceName, "No field count returned");
            }
        }
        catch(SQLException se)
        {
            // Only SQLException is caught here. The LocalizedExceptions thrown above pass straight
            // out, after the finally block has closed the resources.
            throw new LocalizedException("import.field.check.error", entityName,
                    fieldName, datasourceName, se.getMessage());
        }
        finally
        {
            WmSqlUtil.close(rs, fieldExistenceStmt);
            WmSqlUtil.closeConnection(connection);
        }

        return found != 0;
    }


    public static WmDataSourceValue getReportsDatasource(IXportImportCriteria criteria)
            throws LocalizedException
    {
        // Selects the remote datasource named in the criteria, falling back as described in
        // getDatasource.
        return getDatasource(criteria, false);
    }


    public static WmDataSourceValue getResultsDatasource(IXportImportCriteria criteria)
            throws LocalizedException
    {
        // Selects the first datasource flagged as local. The criteria are consulted only for log
        // and error text.
        return getDatasource(criteria, true);
    }


    /**
     * Makes two passes over the full datasource list. The first returns an exact match: the first
     * local entry when wantLocal is set, otherwise the entry whose name equals
     * criteria.getDatasource(). If that finds nothing, the second pass picks the first entry by a
     * name rule. If both miss, a LocalizedException is thrown, so null is never returned.
     */
    private static WmDataSourceValue getDatasource(IXportImportCriteria criteria, boolean wantLocal)
            throws LocalizedException
    {
        WmDataSourceValue datasource = null;
        WmDataSourceValue[] dataSourceArray = new WmDataSourceValue[] {};
        try
        {
            dataSourceArray = IXportEJBHelper.getUnsecureImportExportSessionBean().getAllDataSourcesLocal();
        }
        catch(RemoteException re)
        {
            logger.error("Failed to get datasources", re);
            throw new LocalizedException(re, "import.datasource.set.error");
        }

        // Order matters: when several entries qualify, the earliest in the server's array wins.
        for(WmDataSourceValue t : dataSourceArray)
        {
            if(wantLocal)
            {
                if(t.isLocal())
                {
                    return t;
                }
            }
            else
            {
                // We want the remote data source that the user asked for
                if(t.getName().equals(criteria.getDatasource()))
                {
                    if(logger.isDebugEnabled())
                    {
                        logger.debug("Using remote datasource [" + t.getName() + "]");
                    }
                    return t;
                }
            }
        }

        // If we got here, it means we couldn't find the datasource the user asked for, take the first suitable one
        logger.warn("WARNING: Could not locate user-specified datasource [" + criteria.getDatasource() +
                "], selecting fallback ...");
        // The fallback compares lower-cased names with "-rs". For example, "Main-RS" counts as
        // ending in "-rs", while "main" does not.
        for(WmDataSourceValue t : dataSourceArray)
        {
            if(wantLocal)
            {
                if(!t.getName().toLowerCase().endsWith("-rs"))
                {
                    datasource = t;
                    break;
                }
            }
            else
            {
                // Fall back to the first datasource whose name ends with "-rs"
                if(t.getName().toLowerCase().endsWith("-rs"))
                {
                    datasource = t;
                    break;
                }
            }
        }

        // No exact match and no fallback candidate, for example an empty datasource array, ends in
        // this error, with the requested name as its argument.
        if(datasource == null)
            throw new LocalizedException("import.datasource.set.error", criteria.getDatasource());
        logger.warn("WARNING: Fallback datasource selected: [" + datasource.getName() + "]");

        return datasource;
    }


    /**
     * Builds a 16-character name of the form RGP + 3 upper-case letters + 6 mixed characters +
     * ".zip" inside the local spool directory. Only the path is returned: the file itself is not
     * created here.
     */
    public static File createUniqueResultsFile() throws IOException
    {
        // Seeded from the clock, so two calls in the same millisecond produce the same character
        // sequence.
        Random r = new Random(System.currentTimeMillis());
        StringBuffer sb = new StringBuffer();

        // The first three chars will always be "RGP"
        sb.append("RGP");

        // Next three chars will always be upper case
        final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ", LOWER = "abcdefghijklmnopqrstuvwxyz", DIGITS = "0123456789";
        String[] sourcesArray = { UPPER, LOWER, DIGITS };

        // Insert 3 upper case characters
        for(int i = 0; i < 3; i++)
        {
            sb.append(UPPER.charAt(r.nextInt(UPPER.length())));
        }

        // The next 6 will be a mix of UPPER / lower / digits
        for(int j = 0; j < 6; j++)
        {
            // First picks one of the three character sets with equal chance, then a character
            // within it. Each digit therefore comes up with probability 1/30, and each letter with
            // 1/78.
            int randIndex = r.nextInt(sourcesArray.length);
            String currStr = sourcesArray[randIndex];
            sb.append(currStr.charAt(r.nextInt(currStr.length())));
        }

        File spoolDir = new File(FilePathUtil.getLocalSpoolDirName());
        File resultsFile = new File(spoolDir, sb.toString() + ".zip");
        // A clash with an existing spool file triggers a recursive call that builds a whole new
        // name, and the loop checks that name again.
        while(resultsFile.exists())
        {
            resultsFile = createUniqueResultsFile();
        }

        return resultsFile;
    }


    public static String getResultsXmlReportName(String resultsXml) throws Exception
    {
        Document resultsDoc = WmXmlUtil.convertStringToDocument(resultsXml);
        // Takes the first report-spec element under the root and then its first name element. If
        // either is absent, item(0) returns null and the next dereference throws
        // NullPointerException.
        Element reportSpec = (Element)resultsDoc.getDocumentElement().getElementsByTagName("report-spec")
                .item(0);
        Element nameEle = (Element)reportSpec.getElementsByTagName("name").item(0);
        return WmXmlUtil.getText(nameEle);
    }


    /**
     * Returns the only non-local datasource name. Returns null if there is none. The override is
     * ignored when exactly one remote datasource exists.
     */
    public static String getRemoteDatasourceForOperation(String dsOverride) throws LocalizedException
    {
        String datasource = null;
        WmDataSourceValue[] dataSourceArray = new WmDataSourceValue[] {};
        try
        {
            dataSourceArray = IXportEJBHelper.getUnsecureImportExportSessionBean().getAllDataSourcesLocal();
        }
        catch(RemoteException re)
        {
            logger.error("Failed to get datasources", re);
            throw new LocalizedException(re, "import.datasource.set.error");
        }

        for(WmDataSourceValue t : dataSourceArray)
        {
            if(!t.isLocal())
            {
                // The first remote datasource found is kept provisionally. Any later remote one
                // switches to the multi-datasource rules below.
                if(datasource == null)
                {
                    datasource = t.getName();
                }
                else
                {
                    // Looks like there is more than one remote datasource on the system. Let's throw an error, but advise the user how to proceed

                    // Gather a list of the remote datasources that *are* on the system
                    List<String> remoteDsList = new ArrayList<String>();
                    StringBuffer buf = new StringBuffer();
                    buf.append("The following is a list of the remote datasources available (to use with [-ds]):\n");
                    // Lists every remote datasource, not only those seen so far, so the error text
                    // is complete whichever entry set off the check.
                    for(WmDataSourceValue t2 : dataSourceArray)
                    {
                        if(!t2.isLocal())
                        {
                            remoteDsList.add(t2.getName());
                            buf.append("[" + t2.getName() + "]\n");
                        }
                    }

                    // With two or more remotes, a missing override fails, and so does an override
                    // not in the list. For example, with remotes A and B, an override of "B"
                    // returns "B", while an override of "C" throws.
                    if(dsOverride == null)
                    {
                        // Error case where we advise the user that they need to set the datasource flag
                        StringBuffer errorMsg = new StringBuffer();
                        errorMsg.append("\n\nThere is more than one remote datasource on the system.\n\n");
                        errorMsg.append("Therefore the datasource to be used must be specified by using the [-ds] flag.\n");
                        errorMsg.append(buf.toString()).append("\n");
                        throw new LocalizedException(MULTI_DATASOURCE_EX_KEY, errorMsg.toString());
                    }
                    else if(!remoteDsList.contains(dsOverride))
                    {
                        // Looks like the user set the -ds flag incorrectly
                        StringBuffer errorMsg = new StringBuffer();
                        errorMsg.append("\n\nThe selected datasource name [").append(dsOverride).append(
                                "] is invalid.\n\n");
                        errorMsg.append(buf.toString()).append("\n");
                        throw new LocalizedException(MULTI_DATASOURCE_EX_KEY, errorMsg.toString());
                    }

                    // if we got here, then let's proceed with the user-selected datasource
                    datasource = dsOverride;
                }
            }
        }

        logger.info("Using datasource [" + datasource + "] for operation.");
        return datasource;
    }


    public static File newTempXmlFile() throws IOException
    {
        // Created in the JVM's default temp directory, with a random part between the prefix and
        // the suffix.
        File f = File.createTempFile("ixport_xml_", ".xml");
        // The file is removed only on normal JVM termination, so callers that need it gone sooner
        // must delete it themselves.
        f.deleteOnExit();
        return f;
    }


    public static XPathExpression compileXPathExpression(String xp) throws XPathExpressionException
    {
        // A new factory and XPath object are made on every call, so the returned expression is not
        // shared between callers.
        XPath xpath = XPathFactory.newInstance().newXPath();
        return xpath.compile(xp);
    }


    public static void printGroupedStatistics(List<IXportDocumentStatistic> summaryList, Logger log)
    {
        // An empty list prints a single marker line. With a logger it is written only at debug
        // level, and without a logger it goes to standard output.
        if(summaryList.size() == 0)
        {
            String msg = "*** NO DOCUMENTS ***";
            if(log != null)
            {
                if(log.isDebugEnabled())
                {
                    log.debug(msg);
                }
            }
            else
            {
                System.out.println(msg);
            }
            return;
        }

        List<IXportDocumentStatistic> folderList = new ArrayList<IXportDocumentStatistic>();
        List<IXportDocumentStatistic> reportList = new ArrayList<IXportDocumentStatistic>();
        List<IXportDocumentStatistic> groupList = new ArrayList<IXportDocumentStatistic>();
        List<IXportDocumentStatistic> scheduleList = new ArrayList<IXportDocumentStatistic>();
        List<IXportDocumentStatistic> miscList = new ArrayList<IXportDocumentStatistic>();
        // Sorts the statistics into buckets by document type. Types other than the four named ones
        // go to miscList, and the input order is kept within each bucket.
        for(IXportDocumentStatistic stat : summaryList)
        {
            if(IXportDocumentType.FOLDER.equals(stat.getDocumentType()))
            {
                folderList.add(stat);
            }
            else if(IXportDocumentType.REPORT.equals(stat.getDocumentType()))
            {
                reportList.add(stat);
            }
            else if(IXportDocumentType.REPORT_GROUP.equals(stat.getDocumentType()))
            {
                groupList.add(stat);
            }
            else if(IXportDocumentType.SCHEDULE.equals(stat.getDocumentType()))
            {
                scheduleList.add(stat);
            }
            else
            {
                miscList.add(stat);
            }
        }

        // Printing order is fixed: folders, reports, groups, schedules, then everything else.
        printStatistics(folderList, log);
        printStatistics(reportList, log);
        printStatistics(groupList, log);
        printStatistics(scheduleList, log);
        printStatistics(miscList, log);
    }


    public static void printStatistics(List<IXportDocumentStatistic> summaryList, Logger log)
    {
        // Prints one line per statistic as "(type) - [name] - {result}". A null logger sends lines
        // to standard output. A non-null logger without debug enabled prints nothing.
        for(IXportDocumentStatistic t : summaryList)
        {
            String line = "(" + t.getDocumentType() + ") - [" + t.getDocumentName() + "] - {" +
                    t.getResult() + "}";
            if(log != null)
            {
                if(log.isDebugEnabled())
                {
                    log.debug(line);
                }
            }
            else
            {
                System.out.println(line);
            }
        }
    }


    public static String getFormattedDuration(long durationInMillis)
    {
        // Splits the milliseconds into whole minutes, leftover seconds and leftover milliseconds.
        // For example, 125250 gives 2 minutes; 125250 % 60000 = 5250 gives 5 seconds; 5250 % 1000
        // gives 250, so the result is "2min 5sec 250ms".
        long minutes = durationInMillis / (1000 * 60);
        long seconds = durationInMillis % (1000 * 60) / 1000;
        // Java's % keeps the sign of the dividend, so a negative duration gives negative parts in
        // every field.
        long millis = durationInMillis % (1000 * 60) % 1000;

        StringBuffer sb = new StringBuffer();
        sb.append(minutes).append("min ");
        sb.append(seconds).append("sec ");
        sb.append(millis).append("ms");

        return sb.toString();
    }


    public static String formatDate(Date date)
    {
        // Uses the shared formatter, so output follows the JVM default time zone and locale.
        return formatter.format(date);
    }


    public static String getJBossConfDirPath()
    {
        // Builds the path from the FLEXPM_HOME environment variable plus a fixed chain of
        // subdirectories ending in server/default/conf. If the variable is unset, getenv returns
        // null and the StringBuffer constructor throws NullPointerException.
        StringBuffer confDirPath = new StringBuffer(System.getenv("FLEXPM_HOME"));
        confDirPath.append(File.separator).append("pm");
        confDirPath.append(File.separator).append("pas");
        confDirPath.append(File.separator).append("jboss-4.0.5.GA");
        confDirPath.append(File.separator).append("server");
        confDirPath.append(File.separator).append("default");
        confDirPath.append(File.separator).append("conf");
        return confDirPath.toString();
    }
}
