package com.ibm.cli.ixport.report.api.impl;

import com.ibm.cli.ixport.common.IXportUtils;
import com.watchmark.common.exception.LocalizedException;
import com.watchmark.common.util.WmReportIoUtil;
import com.watchmark.common.util.WmXmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Comparator;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Determines if a given Reader or XML Document needs to be transformed to be compatible with the current Report
 * Import API.
 * 
 * Based on the source XML version determined by the value of the XPath expression
 * /import-export-data-set/@xml-version the appropriate transform is applied, repeatedly, until no more transforms
 * are available. Each transform MUST update the import-export-data-set/@xml-version attribute.
 */
public class VersionTransformationManager {

    /**
     * Logger
     */
    private static Logger logger = Logger.getLogger(VersionTransformationManager.class);

    /**
     * JBoss Configuration directory name
     */
    private static final String CONF_DIR = IXportUtils.getJBossConfDirPath();

    /**
     * Default XML version if not specified: "R23"
     */
    private static final String DEFAULT_XML_VERSION = "R23";

    /**
     * XSLT folder: [JBoss]/conf/ixport/xslt/
     */
    private static final String XSLT_FOLDER = VersionTransformationManager.getUnitTestModifiableValue(
            "ibm.junit.test_dir_xslt", CONF_DIR + File.separator + "ixport" + File.separator + "xslt"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * XPath expression for retrieve xml-version in import-export-data-set root element: 'import-export-data-set'
     * attribute: 'xml-version'
     */
    private static final String XPATH_REPORT_XML_VERSION = "/import-export-data-set/@xml-version"; //$NON-NLS-1$

    /**
     * Compiled XPath expression(s)
     */
    private static XPathExpression xmlVersionXPath = null;

    /**
     * An unset or empty property falls back to the default. The value is read once during static
     * initialisation, so setting the property after class load has no effect.
     */
    private static String getUnitTestModifiableValue(final String name, final String defaultValue) {
        final String value = System.getProperty(name);
        if (value == null || "".equals(value)) {
            return defaultValue;
        } else {
            return value;
        }
    }

    /**
     * Determines if the given Document needs to be transformed to be compatible with the current Report Import API.
     * 
     * @param doc input document
     * @return true if and only if a transform is available for the given XML file, false otherwise
     */
    public static boolean isTransformable(final Document doc) {
        boolean transformable = true;
        String version = DEFAULT_XML_VERSION;
        // getVersion never returns empty, so the R23 initial value only matters if it throws.
        try {
            version = getVersion(doc);
        } catch (XPathExpressionException e) {
            logger.error("An error occurred while determining if an XML document was transformable", e);
            // An XPath failure counts as "no transform" instead of propagating.
            return false;
        }

        final File xslt = getTransformForVersion(version);
        transformable = (xslt != null);

        if (logger.isDebugEnabled()) {
            // xslt.getName() is only evaluated on the YES branch, where xslt is non-null.
            logger.debug("XML version [" + version + "] transformable? : " + "[" + (transformable ? "YES]" + " (" + xslt.getName() + ")" : "NO]"));
        }

        return transformable;
    }

    /**
     * Retrieves the XML version of the given Document
     * 
     * @param doc document under examination
     * @return the internal XML version of the given Document
     * @throws XPathExpressionException iff any XPath error occurs
     */
    public static String getVersion(final Document doc) throws XPathExpressionException {
        // A missing attribute evaluates to an empty string as XPathConstants.STRING, which maps to
        // R23 below.
        String xmlVersion = (String) getXmlVersionXPathExpression().evaluate(doc, XPathConstants.STRING);

        if (xmlVersion == null || "".equals(xmlVersion)) {
            xmlVersion = DEFAULT_XML_VERSION;
        }

        return xmlVersion;
    }

    /**
     * File filter to get only XSL/XSLT files
     */
    public static class XSLTFilenameFilter implements FilenameFilter {

        /**
         * Lazily created without synchronisation. Two threads may each create one, but the filter
         * holds no state.
         */
        private static XSLTFilenameFilter singleton = null;

        public boolean accept(final File dir, final String name) {
            final File candidate = new File(dir, name);

            // A directory named like a stylesheet is excluded. The extension test ignores case.
            if (candidate.isDirectory()) {
                return false;
            } else if (candidate.getName().toLowerCase().endsWith(".xsl") || candidate.getName().toLowerCase().endsWith(".xslt")) { //$NON-NLS-1$ //$NON-NLS-2$
                return true;
            } else {
                return false;
            }
        }

        public static XSLTFilenameFilter getInstance() {
            if (singleton == null) {
                singleton = new XSLTFilenameFilter();
            }

            return singleton;
        }
    }

    /**
     * Sort XSL/XSLT files by import-export data version in ascending order. Versions are dot-separated numbers,
     * "R23" counting as 0.0.0.0
     */
    public static class XSLTFileVersionComparator implements Comparator<File> {

        public XSLTFileVersionComparator() {

        }

        public int compare(final File xsltFile1, final File xsltFile2) {
            final String xsltFilename1 = xsltFile1.getName();
            final String xsltFilename2 = xsltFile2.getName();

            // The filter guarantees an extension, so lastIndexOf finds a dot. For example,
            // "1.2.xslt" gives "1.2", which compareVersions must be able to parse.
            final String v1 = xsltFilename1.substring(0, xsltFilename1.lastIndexOf("."));
            final String v2 = xsltFilename2.substring(0, xsltFilename2.lastIndexOf("."));

            return compareVersions(v1, v2);
        }

        /**
         * 
         * @param v1 Version string 1
         * @param v2 Version string 2
         * @return Zero if the versions are equal, -1 is v1 is older than v2, +1 if v1 is newer than v2
         */
        public static int compareVersions(final String v1, final String v2) {

            if (logger.isDebugEnabled()) {
                logger.debug("Comparing XSLT versions [" + v1 + "] and [" + v2 + "] ...");
            }
            final String CLS_VERSION = "R23"; // Closing dot release version("R23") added to break the infinite loop
            // when xslt file R23 exists for example: comparing R23.xslt with R24.xslt will cause infinite loop without
            // this extra check

            String sv1 = v1;
            String sv2 = v2;

            if (CLS_VERSION.equals(v1)) {
                sv1 = "0.0.0.0";
            }

            if (CLS_VERSION.equals(v2)) {
                sv2 = "0.0.0.0";
            }

            final String parts1[] = sv1.split("\\.");
            final String parts2[] = sv2.split("\\.");
            final int min = Math.min(parts1.length, parts2.length);
            final int max = Math.max(parts1.length, parts2.length);

            for (int i = 0; i < min; i++) {
                if (Integer.valueOf(parts1[i]) > Integer.valueOf(parts2[i])) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Version [" + sv1 + "] is newer than version [" + sv2 + "]");
                    }
                    return 1;
                }

                if (Integer.valueOf(parts1[i]) < Integer.valueOf(parts2[i])) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Version [" + sv2 + "] is newer than version [" + sv1 + "]");
                    }
                    return -1;
                }

                // are we at the last iteration? if so, version 1 or 2 could end in a string of zero's (i.e. 1.2.0.0)
                // and match version 1 (i.e. 1.2). If this is the case, return the higher of the two.
                if (i == (min - 1)) {
                    if (min != max) {
                        if (parts1.length > parts2.length) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("Version [" + sv1 + "] is newer than version [" + sv2 + "]");
                            }
                            return 1;
                        } else {
                            if (logger.isDebugEnabled()) {
                                logger.debug("Version [" + sv2 + "] is newer than version [" + sv1 + "]");
                            }
                            return -1;
                        }
                    } else {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Versions are equal");
                        }
                        return 0;
                    }
                }
            }

            // Reached only when a split yields no parts, such as a version made only of dots.
            if (logger.isDebugEnabled()) {
                logger.debug("Versions are equal");
            }
            return 0;
        }
    }

    /**
     * Retrieves the XSLT transform necessary to process the given XML version
     * 
     * @param xmlVersion to find transform for
     * @return XSLT transform file for the given XML version, or null iff none appears to be applicable i.e. PC has been
     *         upgraded past available transforms - there is no way to detect if the import XML is valid or not
     */
    public static File getTransformForVersion(final String xmlVersion) {
        String xsltVersion = null;
        File xsltFolder = null;
        File xslt = null;

        if (logger.isDebugEnabled()) {
            logger.debug("Searching for transform for version [" + xmlVersion + "] ...");
        }

        // initialize the XSLT folder
        xsltFolder = new File(XSLT_FOLDER);

        // does it exist?
        if (xsltFolder == null || !xsltFolder.exists() || !xsltFolder.isDirectory()) {
            logger.error("Invalid XSLT folder [" + XSLT_FOLDER + "], no transforms available.");
            return null;
        } else {
            // get all XSL/XSLT files
            final File xslts[] = xsltFolder.listFiles(XSLTFilenameFilter.getInstance());

            if (logger.isDebugEnabled()) {
                logger.debug("Found [" + xslts.length + "] stylesheets");
            }

            // sort XSLT files by version
            Arrays.sort(xslts, new XSLTFileVersionComparator());

            // look for the first set of XSLTs which will support the XML version
            for (final File xsl : xslts) {
                // get API level of the stylesheet by removing extension
                xsltVersion = xsl.getName().substring(0, xsl.getName().lastIndexOf("."));

                // exact match is good
                if (xmlVersion.equalsIgnoreCase(xsltVersion)) {
                    xslt = xsl;
                    if (logger.isDebugEnabled()) {
                        logger.debug("Found exact XSLT match [" + xmlVersion + "] <=> [" + xslt.getName() + "]");
                    }
                    break;
                }

                // stylesheets are sorted in ascending order, so
                // we want to return the first stylesheet we find
                // which matches to an XSLT greater then the XML
                if (XSLTFileVersionComparator.compareVersions(xmlVersion, xsltVersion) < 0) {
                    xslt = xsl;
                    if (logger.isDebugEnabled()) {
                        logger.debug("Found probable XSLT match [" + xmlVersion + "] <=> [" + xslt.getName() + "]");
                    }
                    break;
                }
            }
        }

        if (xslt == null && logger.isDebugEnabled()) {
            logger.debug("No match found for XML version [" + xmlVersion + "]");
        }

        return xslt;
    }

    public static XPathExpression getXmlVersionXPathExpression() throws XPathExpressionException {
        // Compiled on first use and then reused for every later lookup.
        if (xmlVersionXPath == null) {
            xmlVersionXPath = IXportUtils.compileXPathExpression(XPATH_REPORT_XML_VERSION);
        }

        return xmlVersionXPath;
    }

    /**
     * Transform the XML using one transform
     * 
     * @param doc document to to be transformed
     * @return transformed XML file
     * @throws TransformerException
     * @throws IOException
     * @throws XPathExpressionException
     */
    public static File transform(final Document doc) throws TransformerException, IOException, XPathExpressionException {
        File transformedXML = null;
        final String version = getVersion(doc);
        logger.info("Transforming import XML from version [" + version + "] ...");
        // The caller must first confirm through isTransformable that a stylesheet exists, because
        // xslt is used below without a null check.
        final File xslt = getTransformForVersion(version);

        transformedXML = IXportUtils.newTempXmlFile();
        // transformed XML for final file import process
        // get transform descriptor handle
        final Source xmlSource = new DOMSource(doc);

        final Source xslSource = new StreamSource(xslt);
        // The stream is closed before returning, so the file is complete when the caller re-parses
        // it.
        try (FileOutputStream xmlStream = new FileOutputStream(transformedXML)) {
            final Result xmlResult = new StreamResult(xmlStream);

            // do the transformation
            final TransformerFactory factory = TransformerFactory.newInstance();
            // The stylesheet is recompiled on every pass, since nothing caches the Transformer.
            final Transformer transformer = factory.newTransformer(xslSource);

            transformer.transform(xmlSource, xmlResult);
        }

        logger.info("Transformation complete.");
        return transformedXML;
    }

    /**
     * Transform the XML as many times as necessary until after the transformation is complete the XML points to the
     * newest version of the XML.
     * 
     * @param inputXmlReader XML to be transformed
     * @return transformed XML
     * @throws LocalizedException
     */
    public static File transformToLatestVersion(final Reader inputXmlReader) throws LocalizedException {
        File transformedXML = null;
        Document doc = null;
        String version = "";

        try {
            doc = WmXmlUtil.convertReaderToDocument(inputXmlReader);
            // Read up front so the error log below can name the version. An XPath failure here
            // goes straight to the catch.
            version = getVersion(doc);

            // determine if the XML is transform-able
            if (isTransformable(doc)) {
                transformedXML = transform(doc);

                // avoid infinite loops - check for xml-version information in the transformed XML
                if (logger.isDebugEnabled()) {
                    logger.debug("Checking transformed XML for version information ...");
                }

                // getVersion defaults to R23, so a stylesheet that drops the attribute shows up
                // here as R23 rather than as empty.
                final String newVersion = getVersion(WmXmlUtil.convertFileToDocument(transformedXML));

                if (newVersion == null || "".equals(newVersion)) {
                    throw new LocalizedException("import.transformation.error", "Infinite loop detected - XSLT files must produce XML files containing version information");
                } else if (newVersion.equals(version)) {
                    throw new LocalizedException("import.transformation.error", "Infinite loop detected - XSLT files must produce XML files containing different version information");
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Transformation from version [" + version + "] to [" + newVersion + "] is complete and contains version information");
                    }
                }

                // transform the XML again ...
                transformedXML = transformToLatestVersion(new WmReportIoUtil().getFileInputSource(transformedXML).getCharacterStream());
            } else {
                logger.info("No more transforms available for version [" + version + "]");
                logger.info("Transformation(s) complete, returning final import XML ...");
                // Even with no transform applied, the document is written to a new temp file, so
                // the caller always gets a file.
                transformedXML = WmXmlUtil.convertDocumentToFile(doc, IXportUtils.newTempXmlFile().getAbsolutePath());
            }
        } catch (final Exception e) {
            // The loop-check LocalizedExceptions above are also caught and rewrapped here, once
            // per recursion level.
            logger.error("An error occurred while transforming XML from version [" + version + "]:", e);
            throw new LocalizedException(e, "import.xml.transform.error");
        }

        return transformedXML;
    }
}
