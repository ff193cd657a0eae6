/* Stand-in for the Prospect server: replaces a report definition. */
package com.watchmark.prospect.enterprise.api.reportDefClient;

import com.watchmark.prospect.enterprise.api.WmDataSourcePk;
import com.watchmark.prospect.enterprise.api.document.Document;

/**
 * A report definition: the fields it shows of a datasource (none for an end-to-end report), its
 * busy hour and traffic filter.
 */
public class WmReportDefValue extends Document
{
	private static final long serialVersionUID = 1L;

	private WmDataSourcePk dataSourcePk;
	private WmReportSpec reportSpec = new WmReportSpec();
	private WmReportFields reportFields = new WmReportFields();
	private WmBusyHour busyHour;
	private WmFilterExp trafficFilterExp;

	public WmReportDefPk getReportDefPk()
	{
		return (WmReportDefPk) fetchDocFk();
	}

	public void setReportDefPk(WmReportDefPk reportDefPk)
	{
		storeDocFk(reportDefPk);
	}

	public WmDataSourcePk getDataSourcePk()
	{
		return dataSourcePk;
	}

	public void setDataSourcePk(WmDataSourcePk dataSourcePk)
	{
		this.dataSourcePk = dataSourcePk;
	}

	public WmReportSpec getReportSpec()
	{
		return reportSpec;
	}

	public void setReportSpec(WmReportSpec reportSpec)
	{
		this.reportSpec = reportSpec;
	}

	public WmReportFields getReportFields()
	{
		return reportFields;
	}

	public void setReportFields(WmReportFields reportFields)
	{
		this.reportFields = reportFields;
	}

	public WmBusyHour getBusyHour()
	{
		return busyHour;
	}

	public void setBusyHour(WmBusyHour busyHour)
	{
		this.busyHour = busyHour;
	}

	public WmFilterExp getTrafficFilterExp()
	{
		return trafficFilterExp;
	}

	public void setTrafficFilterExp(WmFilterExp trafficFilterExp)
	{
		this.trafficFilterExp = trafficFilterExp;
	}
}
