/* Stand-in for the Prospect server: replaces a busy hour computed from a field when the report runs. */
package com.watchmark.prospect.enterprise.api.reportDefClient;

import com.watchmark.prospect.enterprise.api.CommonField;

public class WmNonStoredBH extends WmBusyHour
{
	private static final long serialVersionUID = 1L;

	private CommonField field;

	public CommonField getField()
	{
		return field;
	}

	public void setField(CommonField field)
	{
		this.field = field;
	}
}
