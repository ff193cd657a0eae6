/* Stand-in for the Prospect server: replaces its datasource session bean, of which no method is called. */
package com.watchmark.prospect.enterprise.api.impl;

public class WmDataSourceBean
{
}
