package com.ibm.cli.ixport.result.xml;

import org.apache.log4j.Logger;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Error handler for validating a results XML file against the results schema: warnings are logged,
 * errors and fatal errors reject the file.
 */
public class IXportResultXmlValidationErrorHandler implements ErrorHandler
{
	private static Logger logger = Logger.getLogger(IXportResultXmlValidationErrorHandler.class);

	public void warning(SAXParseException exception) throws SAXException
	{
		logger.warn("Results XML line " + exception.getLineNumber() + ": " + exception.getMessage());
	}

	public void error(SAXParseException exception) throws SAXException
	{
		throw exception;
	}

	public void fatalError(SAXParseException exception) throws SAXException
	{
		throw exception;
	}
}
