/* Stand-in for the Prospect server: replaces the list of fields that a report definition shows. */
package com.watchmark.prospect.enterprise.api.reportDefClient;

import java.io.Serializable;

public class WmReportFields implements Serializable
{
	private static final long serialVersionUID = 1L;

	private WmReportField[] fields = new WmReportField[0];

	public WmReportField[] getFields()
	{
		return fields;
	}

	public void setFields(WmReportField[] fields)
	{
		this.fields = fields;
	}
}
