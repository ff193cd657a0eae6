package com.ibm.cli.ixport.report.client;

import com.ibm.cli.ixport.report.api.IUnsecureIXportApi;

import javax.ejb.EJBObject;

/**
 * Remote interface to UnsecureIXportSession Stateless Session Bean
 * 
 */
public interface UnsecureIXportSession extends EJBObject, IUnsecureIXportApi
{
   // No additional methods
}
