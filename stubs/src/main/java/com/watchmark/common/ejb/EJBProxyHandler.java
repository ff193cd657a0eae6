/* Stand-in for the Prospect server: replaces the EJB home and remote object proxies of its container. */
package com.watchmark.common.ejb;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.ServerException;

import org.jboss.security.SecurityAssociation;

/**
 * Handles the calls on a home or session proxy of one deployment. A remote proxy sends each call,
 * with the principal and credential that the ClientLoginModule set, to the container's invoker and
 * throws what the bean threw; an in-VM proxy (no invoker) calls the bean of the current container
 * directly. create() on a home runs the container's checks and returns the session proxy.
 */
public class EJBProxyHandler implements InvocationHandler, Serializable
{
	private static final long serialVersionUID = 1L;

	private final EJBInvoker invoker;
	private final String jndiName;

	public EJBProxyHandler(EJBInvoker invoker, String jndiName)
	{
		this.invoker = invoker;
		this.jndiName = jndiName;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		if (method.getDeclaringClass() == Object.class)
		{
			return method.invoke(this, args);
		}
		Object result;
		if (invoker == null)
		{
			result = EJBContainer.getCurrent().invokeLocal(jndiName, method.getName(), method.getParameterTypes(), args);
		}
		else
		{
			try
			{
				result = invoker.invoke(jndiName, method.getName(), method.getParameterTypes(), args, SecurityAssociation.getPrincipal(),
					SecurityAssociation.getCredential());
			}
			catch (ServerException e)
			{
				throw e.getCause();
			}
		}
		if (EJBContainer.CREATE.equals(method.getName()))
		{
			return Proxy.newProxyInstance(method.getReturnType().getClassLoader(), new Class<?>[] { method.getReturnType() }, this);
		}
		return result;
	}
}
