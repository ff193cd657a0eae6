/* Stand-in for the Prospect server: replaces its metadata session bean. */
package com.watchmark.prospect.enterprise.api.impl;

import com.watchmark.prospect.enterprise.common.ProspectPropsCache;

public class WmMetaDataBean
{
	public String getReleaseNumber()
	{
		return ProspectPropsCache.getInstance().getProperty("prospect.release");
	}
}
