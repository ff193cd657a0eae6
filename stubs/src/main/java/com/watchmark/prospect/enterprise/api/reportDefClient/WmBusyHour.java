/* Stand-in for the Prospect server: replaces the busy hour of a report definition (base of its kinds). */
package com.watchmark.prospect.enterprise.api.reportDefClient;

import java.io.Serializable;

public abstract class WmBusyHour implements Serializable
{
	private static final long serialVersionUID = 1L;
}
