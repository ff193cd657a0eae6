/* Stand-in for the Prospect server: replaces Prospect's XML helper (plain JAXP and DOM load and save). */
package com.watchmark.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;

public class WmXmlUtil
{
	/**
	 * Writes the document to the file in the given encoding (UTF-8 when null), indented when indent
	 * is above zero. Names are written as they are, without namespace fix-up.
	 */
	public static File convertDocumentToFile(Document document, String path, String encoding, int indent) throws Exception
	{
		DOMImplementationLS ls = (DOMImplementationLS) document.getImplementation().getFeature("LS", "3.0");
		LSSerializer serializer = ls.createLSSerializer();
		serializer.getDomConfig().setParameter("namespaces", false);
		serializer.getDomConfig().setParameter("format-pretty-print", indent > 0);
		LSOutput output = ls.createLSOutput();
		output.setEncoding(encoding == null ? "UTF-8" : encoding);
		File file = new File(path);
		try (FileOutputStream stream = new FileOutputStream(file))
		{
			output.setByteStream(stream);
			serializer.write(document, output);
		}
		return file;
	}

	public static File convertDocumentToFile(Document document, String path) throws Exception
	{
		return convertDocumentToFile(document, path, null, 0);
	}

	public static Document convertReaderToDocument(Reader reader) throws Exception
	{
		return parse(new InputSource(reader));
	}

	public static Document convertFileToDocument(File file) throws Exception
	{
		return parse(new WmReportIoUtil().getFileInputSource(file));
	}

	public static Document convertStringToDocument(String xml) throws Exception
	{
		return parse(new InputSource(new StringReader(xml)));
	}

	/** The text content of the element. */
	public static String getText(Element element)
	{
		return element.getTextContent();
	}

	private static Document parse(InputSource source) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
	}
}
