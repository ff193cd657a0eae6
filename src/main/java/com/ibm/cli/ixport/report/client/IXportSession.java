package com.ibm.cli.ixport.report.client;

import com.ibm.cli.ixport.report.api.IIXportApi;

import javax.ejb.EJBObject;

/**
 * Remote interface to Import-Export Stateless Session Bean
 * 
 */
public interface IXportSession extends EJBObject, IIXportApi
{
   // no additional methods
}
