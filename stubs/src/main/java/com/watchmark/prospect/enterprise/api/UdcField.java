/* Stand-in for the Prospect server: replaces a user defined counter (UDC). */
package com.watchmark.prospect.enterprise.api;

/**
 * A user defined counter: a field of an entity computed by a formula over other fields of that
 * entity, which may be UDCs themselves.
 */
public class UdcField extends CommonField
{
	private static final long serialVersionUID = 1L;

	private String formula;

	public String getFormula()
	{
		return formula;
	}

	public void setFormula(String formula)
	{
		this.formula = formula;
	}
}
