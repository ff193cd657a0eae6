/* Stand-in for the Prospect server: replaces its enterprise mapping session bean. */
package com.watchmark.prospect.enterprise.api.impl;

import com.watchmark.common.exception.LocalizedException;
import com.watchmark.prospect.enterprise.api.UdcField;
import com.watchmark.prospect.enterprise.api.WmModuleVersion;
import com.watchmark.prospect.enterprise.api.WmModuleVersionUdcField;
import com.watchmark.prospect.server.Database;
import com.watchmark.prospect.server.DocumentStore;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The bean behind WmEnterpriseMappingHome: module deployments and the dependencies between UDCs.
 */
public class WmEnterpriseMappingBean
{
	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	public WmModuleVersion[] getModuleVersionsFromDataSource(String dataSourceName) throws LocalizedException
	{
		List<WmModuleVersion> modules = new ArrayList<WmModuleVersion>();
		for (Object[] row : Database.query("SELECT mv.module_version_id FROM pe_module_version_vw mv"
			+ " JOIN pe_module_deployments md ON md.module_id = mv.module_version_id"
			+ " JOIN pe_datasource d ON d.datasource_id = md.datasource_id WHERE d.datasource_name = ?", dataSourceName))
		{
			modules.add(new WmModuleVersion((Integer) row[0]));
		}
		return modules.toArray(new WmModuleVersion[0]);
	}

	/**
	 * The UDCs of the UDC's entity, on the datasources the module is deployed on, that its formula
	 * names, directly or through another UDC.
	 */
	public WmModuleVersionUdcField[] getDependantUdcFields(WmModuleVersion module, UdcField udc) throws LocalizedException
	{
		List<WmModuleVersionUdcField> dependants = new ArrayList<WmModuleVersionUdcField>();
		for (Object[] row : Database.query("SELECT d.datasource_name FROM pe_datasource d"
			+ " JOIN pe_module_deployments md ON md.datasource_id = d.datasource_id WHERE md.module_id = ?", module.getId()))
		{
			List<UdcField> udcs = DocumentStore.getCurrent().getUdcs((String) row[0]);
			Deque<UdcField> formulas = new ArrayDeque<UdcField>();
			formulas.push(udc);
			while (!formulas.isEmpty())
			{
				Matcher names = IDENTIFIER.matcher(String.valueOf(formulas.pop().getFormula()));
				while (names.find())
				{
					for (UdcField candidate : udcs)
					{
						if (candidate.getEntityName().equalsIgnoreCase(udc.getEntityName()) && candidate.getFieldName().equalsIgnoreCase(names.group())
							&& !candidate.equals(udc) && !dependants.contains(candidate))
						{
							dependants.add((WmModuleVersionUdcField) candidate);
							formulas.push(candidate);
						}
					}
				}
			}
		}
		return dependants.toArray(new WmModuleVersionUdcField[0]);
	}
}
