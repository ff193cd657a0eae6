/*
 * Names the three ways an import conflict can be handled, each with a lowercase text name that can
 * be matched case-insensitively.
 */
package com.ibm.cli.ixport.common;

import java.util.HashMap;

public enum ConflictResolutionMode {

	IGNORE("ignore"),
	OVERWRITE("overwrite"),
	FAIL_ON_ERROR("failonerror");

	private static HashMap<String, ConflictResolutionMode> lookup = new HashMap<String, ConflictResolutionMode>();
	static
	{
		for (ConflictResolutionMode crm : ConflictResolutionMode.values())
		{
			lookup.put(crm.toString().toUpperCase(), crm);
		}
	}

	ConflictResolutionMode(String name)
	{
		this.modeName = name;
	}

	public String getName()
	{
		return this.modeName;
	}

	@Override
	public String toString()
	{
		return getName();
	}

	/**
	 * Matches the text name, not the constant: "FailOnError" finds FAIL_ON_ERROR, while
	 * "FAIL_ON_ERROR" returns null.
	 */
	public static ConflictResolutionMode lookup(String mode)
	{
		return lookup.get(mode.toUpperCase());
	}

	private String modeName = null;

}
