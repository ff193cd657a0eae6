/* Stand-in for the Prospect server: replaces a field of an entity (table) of the datasource. */
package com.watchmark.prospect.enterprise.api;

import java.io.Serializable;

/**
 * A field of an entity; fields of the same class with the same entity and field names (in any
 * case) are equal.
 */
public class CommonField implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String entityName;
	private String fieldName;

	public String getEntityName()
	{
		return entityName;
	}

	public void setEntityName(String entityName)
	{
		this.entityName = entityName;
	}

	public String getFieldName()
	{
		return fieldName;
	}

	public void setFieldName(String fieldName)
	{
		this.fieldName = fieldName;
	}

	public boolean equals(Object other)
	{
		return other != null && other.getClass() == getClass()
			&& String.valueOf(entityName).equalsIgnoreCase(((CommonField) other).entityName)
			&& String.valueOf(fieldName).equalsIgnoreCase(((CommonField) other).fieldName);
	}

	public int hashCode()
	{
		return (String.valueOf(entityName) + "." + fieldName).toUpperCase().hashCode();
	}
}
