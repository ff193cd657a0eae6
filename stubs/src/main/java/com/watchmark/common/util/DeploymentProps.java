/* Stand-in for the Prospect server: replaces its deployment settings. */
package com.watchmark.common.util;

import com.watchmark.prospect.enterprise.common.ProspectPropsCache;

public class DeploymentProps
{
	/** Whether the server is an enterprise (end-to-end reporting) deployment. */
	public static boolean isEnterprise()
	{
		return Boolean.parseBoolean(ProspectPropsCache.getInstance().getProperty("deployment.enterprise"));
	}
}
