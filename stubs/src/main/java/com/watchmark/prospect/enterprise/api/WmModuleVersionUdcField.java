/* Stand-in for the Prospect server: replaces a UDC as the UDC editor keeps it. */
package com.watchmark.prospect.enterprise.api;

public class WmModuleVersionUdcField extends UdcField
{
	private static final long serialVersionUID = 1L;
}
