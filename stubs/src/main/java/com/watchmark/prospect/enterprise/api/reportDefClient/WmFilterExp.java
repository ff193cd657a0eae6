/* Stand-in for the Prospect server: replaces the traffic filter expression of a report definition. */
package com.watchmark.prospect.enterprise.api.reportDefClient;

import java.io.Serializable;

public class WmFilterExp implements Serializable
{
	private static final long serialVersionUID = 1L;

	private WmFilterExpRow[] expressionRows = new WmFilterExpRow[0];

	public WmFilterExpRow[] getExpressionRows()
	{
		return expressionRows;
	}

	public void setExpressionRows(WmFilterExpRow[] expressionRows)
	{
		this.expressionRows = expressionRows;
	}
}
