/* Stand-in for the Prospect server: replaces one condition (field, operator, value) of a traffic filter expression. */
package com.watchmark.prospect.enterprise.api.reportDefClient;

import com.watchmark.prospect.enterprise.api.CommonField;

import java.io.Serializable;

public class WmFilterExpRow implements Serializable
{
	private static final long serialVersionUID = 1L;

	private CommonField field;
	private String operator;
	private String value;

	public CommonField getField()
	{
		return field;
	}

	public void setField(CommonField field)
	{
		this.field = field;
	}

	public String getOperator()
	{
		return operator;
	}

	public void setOperator(String operator)
	{
		this.operator = operator;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
