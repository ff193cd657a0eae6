/* Stand-in for the Prospect server: replaces the remote interface of the datasource session bean. */
package com.watchmark.prospect.enterprise.api.client;

import javax.ejb.EJBObject;

public interface WmDataSourceSession extends EJBObject
{
}
