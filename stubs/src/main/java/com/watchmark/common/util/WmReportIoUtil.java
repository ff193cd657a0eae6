/* Stand-in for the Prospect server: replaces Prospect's report file reader. */
package com.watchmark.common.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xml.sax.InputSource;

/**
 * Reads XML report files (plain or zipped) with the encoding that their XML declaration, or their
 * byte order mark, names. Keeps the reader it opened last so that close() releases it.
 */
public class WmReportIoUtil
{
	private static final Pattern ENCODING = Pattern.compile("<\\?xml[^>]*encoding=[\"']([^\"']+)[\"']");

	private InputStreamReader reader = null;

	public InputStreamReader getFileInputStreamReader(String path) throws IOException
	{
		return getReader(new FileInputStream(path));
	}

	public InputSource getFileInputSource(File file) throws IOException
	{
		return new InputSource(getFileInputStreamReader(file.getPath()));
	}

	/**
	 * The XML of the stream; for a ".zip" file, the XML of its first entry.
	 */
	public InputSource getInputSource(InputStream stream, File file) throws IOException
	{
		if (file.getName().toLowerCase().endsWith(".zip"))
		{
			ZipInputStream zip = new ZipInputStream(stream);
			ZipEntry entry = zip.getNextEntry();
			if (entry == null)
			{
				zip.close();
				throw new IOException("The zip file [" + file.getAbsolutePath() + "] holds no entry");
			}
			stream = zip;
		}
		return new InputSource(getReader(stream));
	}

	public void close() throws IOException
	{
		if (reader != null)
		{
			reader.close();
			reader = null;
		}
	}

	private InputStreamReader getReader(InputStream stream) throws IOException
	{
		BufferedInputStream in = new BufferedInputStream(stream);
		byte[] head = new byte[1024];
		in.mark(head.length);
		int length = in.readNBytes(head, 0, head.length);
		in.reset();
		String encoding = "UTF-8";
		if (length >= 2 && ((head[0] == (byte) 0xFE && head[1] == (byte) 0xFF) || (head[0] == (byte) 0xFF && head[1] == (byte) 0xFE)))
		{
			encoding = "UTF-16";
		}
		else if (length >= 3 && head[0] == (byte) 0xEF && head[1] == (byte) 0xBB && head[2] == (byte) 0xBF)
		{
			in.skip(3);
		}
		else
		{
			Matcher declaration = ENCODING.matcher(new String(head, 0, length, StandardCharsets.ISO_8859_1));
			if (declaration.find())
			{
				encoding = declaration.group(1);
			}
		}
		reader = new InputStreamReader(in, encoding);
		return reader;
	}
}
