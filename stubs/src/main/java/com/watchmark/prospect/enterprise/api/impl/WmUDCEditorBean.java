/* Stand-in for the Prospect server: replaces its UDC editor session bean. */
package com.watchmark.prospect.enterprise.api.impl;

import com.watchmark.common.exception.LocalizedException;
import com.watchmark.prospect.enterprise.api.UdcField;
import com.watchmark.prospect.enterprise.api.WmApiEntity;
import com.watchmark.prospect.enterprise.api.WmDataSourcePk;
import com.watchmark.prospect.enterprise.api.WmModuleVersionUdcField;
import com.watchmark.prospect.server.DocumentStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The bean behind WmUDCEditorHome: the UDCs of each datasource.
 */
public class WmUDCEditorBean
{
	private final DocumentStore store = DocumentStore.getCurrent();

	/** The UDCs of the entity on the datasource. */
	public UdcField[] getUDCList(WmDataSourcePk dataSource, WmApiEntity entity)
	{
		List<UdcField> udcs = new ArrayList<UdcField>();
		for (UdcField udc : store.getUdcs(dataSource.getName()))
		{
			if (udc.getEntityName().equalsIgnoreCase(entity.getName()))
			{
				udcs.add(udc);
			}
		}
		return udcs.toArray(new UdcField[0]);
	}

	public boolean doesUdcExist(WmDataSourcePk dataSource, UdcField udc)
	{
		return store.getUdcs(dataSource.getName()).contains(asStored(udc));
	}

	public void createUDC(WmDataSourcePk dataSource, UdcField udc, String username, String password) throws LocalizedException
	{
		if (doesUdcExist(dataSource, udc))
		{
			throw new LocalizedException("udc.already.exists", udc.getEntityName() + "." + udc.getFieldName());
		}
		store.putUdc(dataSource.getName(), asStored(udc));
	}

	public void updateUDC(WmDataSourcePk dataSource, UdcField udc, String username, String password) throws LocalizedException
	{
		if (!doesUdcExist(dataSource, udc))
		{
			throw new LocalizedException("udc.not_found", udc.getEntityName() + "." + udc.getFieldName());
		}
		store.putUdc(dataSource.getName(), asStored(udc));
	}

	private static WmModuleVersionUdcField asStored(UdcField udc)
	{
		WmModuleVersionUdcField stored = new WmModuleVersionUdcField();
		stored.setEntityName(udc.getEntityName());
		stored.setFieldName(udc.getFieldName());
		stored.setFormula(udc.getFormula());
		return stored;
	}
}
