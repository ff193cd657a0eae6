/* Stand-in for the Prospect server: replaces a field shown by a report definition; UDCs have the group name "UDC". */
package com.watchmark.prospect.enterprise.api.reportDefClient;

import com.watchmark.prospect.enterprise.api.CommonField;

public class WmReportField extends CommonField
{
	private static final long serialVersionUID = 1L;

	private String groupName;

	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}
}
