/*
 * Locates remote session beans by JNDI name and creates a session from each home interface. Every
 * public getter passes a fixed name and home class to doLookup, which returns a home from a static
 * cache or resolves and caches it for the life of the JVM. In the secured getters, a
 * ServerException goes through a security check before being rethrown, and any other failure is
 * wrapped in a RuntimeException.
 */
package com.ibm.cli.ixport.common;

import com.ibm.cli.ixport.report.client.IXportSession;
import com.ibm.cli.ixport.report.client.IXportSessionHome;
import com.ibm.cli.ixport.report.client.UnsecureIXportSession;
import com.ibm.cli.ixport.report.client.UnsecureIXportSessionHome;
import com.watchmark.common.ejb.EJBHomeFactory;
import com.watchmark.common.exception.LocalizedException;
import com.watchmark.prospect.api.security.SecurityManagerRemoteHome;
import com.watchmark.prospect.enterprise.api.client.WmDataSourceSession;
import com.watchmark.prospect.enterprise.api.client.WmDataSourceSessionHome;
import com.watchmark.prospect.enterprise.api.client.WmEnterpriseMappingSession;
import com.watchmark.prospect.enterprise.api.client.WmEnterpriseMappingSessionHome;
import com.watchmark.prospect.enterprise.api.client.WmMetaDataSession;
import com.watchmark.prospect.enterprise.api.client.WmMetaDataSessionHome;
import com.watchmark.prospect.enterprise.api.client.WmUDCEditorSession;
import com.watchmark.prospect.enterprise.api.client.WmUDCEditorSessionHome;
import com.watchmark.prospect.enterprise.api.reportDefClient.WmReportDefinitionSession;
import com.watchmark.prospect.enterprise.api.reportDefClient.WmReportDefinitionSessionHome;

import java.rmi.ServerException;
import java.util.HashMap;
import java.util.Hashtable;

import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class IXportEJBHelper
{
	/**
	 * Maps each JNDI name to the home resolved for it; entries are only added, never removed, so
	 * later calls for the same name skip the naming service.
	 */
	private static HashMap< String, EJBHome> lookupCache = new HashMap< String, EJBHome>();
	
	/*
	 * Start of JNDI names of EJBs.
	 */
	// IXport Session
	private static final String JNDI_NAME_IXPORT_EJB = "IXportHome";
	private static final String JNDI_NAME_IXPORT_UNSECURE_EJB = "UnsecureIXportHome";
	private static final String JNDI_NAME_REPORT_EJB = "WmReportDefinitionHome";
	private static final String JNDI_NAME_UDC_EJB = "WmUDCEditorHome";
	private static final String JNDI_NAME_MAPPING_EJB = "WmEnterpriseMappingHome";
    private static final String JNDI_NAME_DATASOURCE_EJB = "WmDataSourceHome";
    private static final String JNDI_NAME_METADATA_EJB="WmMetaDataHome";
    private static final String JNDI_NAME_SECURITY_EJB="SecurityManagerHome";
	
	/*
	 * End of JNDI names of EJBs.
	 */
	
	//Service locators
	public static IXportSession getImportExportSessionBean() throws LocalizedException, ServerException
	{
		IXportSession ixportSession = null;

		try
		{
			// The cast matches the class passed to doLookup, which narrowed or looked up the
			// object as that type; create() opens a new session on every call while the home is
			// reused from the cache.
			ixportSession = ((IXportSessionHome) doLookup(JNDI_NAME_IXPORT_EJB, IXportSessionHome.class)).create();
		}
		catch (ServerException se)
		{
			// Lets the security check examine the server exception first; if that call returns,
			// the same exception is rethrown unchanged.
			IXportUtils.checkForSecurityException(se);
			throw se;
		}
		catch (Exception e)
		{
			// Any other failure, including a LocalizedException from doLookup or a
			// NullPointerException when no home was found, is wrapped in a RuntimeException that
			// keeps the original as its cause.
			throw new RuntimeException(e.getMessage(), e);
		}
		return ixportSession;
	}
	
	/**
	 * Unlike the other getters, a ServerException gets no security check here; every exception is
	 * wrapped in a RuntimeException, so no checked exception is declared.
	 */
	public static UnsecureIXportSession getUnsecureImportExportSessionBean()
	{
		UnsecureIXportSession unSecureIXportSession = null;

		try
		{
			unSecureIXportSession = ((UnsecureIXportSessionHome) doLookup(JNDI_NAME_IXPORT_UNSECURE_EJB, UnsecureIXportSessionHome.class)).create();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}
		return unSecureIXportSession;
	}

	public static WmReportDefinitionSession getReportDefSessionBean() throws LocalizedException, ServerException
	{
		WmReportDefinitionSession rdessionbean = null;

		try
		{
			// Follows the same lookup, create and rethrow pattern as the session getter, using the
			// report definition name and home; the getters below repeat it for their own beans.
			rdessionbean = ((WmReportDefinitionSessionHome) doLookup(JNDI_NAME_REPORT_EJB,
					WmReportDefinitionSessionHome.class)).create();
		}
		catch (ServerException se)
		{
			IXportUtils.checkForSecurityException(se);
			throw se;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}
		return rdessionbean;
	}

	public static WmUDCEditorSession getUDCEditorBean() throws LocalizedException, ServerException
	{
		WmUDCEditorSession wmudcessionbean = null;

		try
		{
			wmudcessionbean = ((WmUDCEditorSessionHome) doLookup(JNDI_NAME_UDC_EJB, WmUDCEditorSessionHome.class))
					.create();
		}
		catch (ServerException se)
		{
			IXportUtils.checkForSecurityException(se);
			throw se;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}
		return wmudcessionbean;
	}

	public static WmEnterpriseMappingSession getEnterpriseMappingSessionBean() throws LocalizedException,
			ServerException
	{
		WmEnterpriseMappingSession wmemssessionbean = null;

		try
		{
			wmemssessionbean = ((WmEnterpriseMappingSessionHome) doLookup(JNDI_NAME_MAPPING_EJB,
					WmEnterpriseMappingSessionHome.class)).create();
		}
		catch (ServerException se)
		{
			IXportUtils.checkForSecurityException(se);
			throw se;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}
		return wmemssessionbean;
	}
	
	 public static WmDataSourceSession getDataSourceSessionBean() throws  LocalizedException, ServerException
	    {
	        WmDataSourceSession wmSession = null;

	        try
	        {
	            wmSession = ((WmDataSourceSessionHome)doLookup(JNDI_NAME_DATASOURCE_EJB, WmDataSourceSessionHome.class)).create();
	        }
	        catch (ServerException se)
	        {
	            IXportUtils.checkForSecurityException(se);
	            throw se;
	        }
	        catch (Exception e)
	        {
	            throw new RuntimeException(e.getMessage(), e);
	        }
	        
	        return wmSession;
	        
	    }
	   
	    public static WmMetaDataSession getMetaDataSessionBean() throws  LocalizedException, ServerException
	    {
	        WmMetaDataSession wmSession = null;

        	try
	        {
	            wmSession = ((WmMetaDataSessionHome)doLookup(JNDI_NAME_METADATA_EJB, WmMetaDataSessionHome.class)).create();
	        }
	        catch (ServerException se)
	        {
	            IXportUtils.checkForSecurityException(se);
	            throw se;
	        }
	        catch (Exception e)
	        {
	            throw new RuntimeException(e.getMessage(), e);
	        }

	        return wmSession;
	    }
	    
	    /**
	     * The return type is fully qualified because the simple name SecurityManager would resolve
	     * to java.lang.SecurityManager, which every Java file imports implicitly.
	     */
	    public static com.watchmark.prospect.api.security.SecurityManager getSecurityManagerBean() throws LocalizedException, ServerException
	    {
	    	com.watchmark.prospect.api.security.SecurityManager wmSession = null;
            
	       try
	        {
	    		wmSession = ((SecurityManagerRemoteHome)doLookup(JNDI_NAME_SECURITY_EJB, SecurityManagerRemoteHome.class)).create();
	        }
	        catch (ServerException se)
	        {
	            IXportUtils.checkForSecurityException(se);
	            throw se;
	        }
	        catch (Exception e)
	        {
	            throw new RuntimeException(e.getMessage(), e);
	        }
		 return wmSession;
	    }    

    /**
     * The cache key is the name alone, so a later call with the same name gets the cached home
     * whatever class it passes.
     */
    private static EJBHome doLookup(String jndiName, Class<? extends EJBHome> homeClass) throws LocalizedException
    {
        //Check to see if you have retrieved this EJB before for this vm instance, if so dont create this again.
        if(lookupCache.get(jndiName) != null)
        {
            return lookupCache.get(jndiName);
        }
        
        // Do not create a new initial context if it has not been explicitly set.
        // In this case EJBHomeFactory is used to lookup the EJB.
        InitialContext jndiCtx = null;
        // A context is built from system properties only when a provider URL is set; the factory
        // and package-prefix properties are copied only if present, because Hashtable.put rejects
        // null values.
        if(System.getProperty(Context.PROVIDER_URL) != null)
        {
            Hashtable<String,String> env = new Hashtable<String,String>();
            if(System.getProperty(Context.INITIAL_CONTEXT_FACTORY) != null)
                env.put(Context.INITIAL_CONTEXT_FACTORY, System.getProperty(Context.INITIAL_CONTEXT_FACTORY));
            env.put(Context.PROVIDER_URL, System.getProperty(Context.PROVIDER_URL));
            if(System.getProperty(Context.URL_PKG_PREFIXES) != null)
                env.put(Context.URL_PKG_PREFIXES, System.getProperty(Context.URL_PKG_PREFIXES));

            try
            {
                // A failure to build the context is reported as a LocalizedException with key
                // general.no_session and the EJB name, the same as a failed lookup below.
                jndiCtx = new InitialContext(env);
            }
            catch (NamingException ne)
            {
                throw new LocalizedException(ne, "general.no_session", "EJB name: ["  + jndiName + "]");
            }
        }

        EJBHome ejbHome = null;
        try
        {
            // When no provider URL was set, jndiCtx is still null and the lookup goes to the
            // EJBHomeFactory instance instead.
            if(jndiCtx != null)
            {
                Object objref = jndiCtx.lookup(jndiName);
				// narrow converts the remote reference to the requested home class, which an
				// RMI-IIOP stub needs before a cast.
				ejbHome = (EJBHome) PortableRemoteObject.narrow(objref, homeClass);
            }
            else
                ejbHome = EJBHomeFactory.getInstance().lookup(jndiName, homeClass);
        }
        catch (NamingException e)
        {
            throw new LocalizedException(e, "general.no_session", "EJB name: ["  + jndiName + "]");
        }
        
        // A null home is not cached, so the next call repeats the lookup instead of returning a
        // stored null.
        if (ejbHome != null)
            lookupCache.put(jndiName, ejbHome);
        
        return ejbHome;
    }

}
