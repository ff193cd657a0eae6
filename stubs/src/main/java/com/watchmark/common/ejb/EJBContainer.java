/* Stand-in for the Prospect server: replaces its EJB container (JBoss). */
package com.watchmark.common.ejb;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.AccessException;
import java.rmi.server.UnicastRemoteObject;
import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBHome;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NameNotFoundException;
import javax.security.auth.login.FailedLoginException;

/**
 * Deploys session beans by JNDI name, EJB 2 style: a call on a session runs the bean method of the
 * same name and parameter types on a new bean instance. Remote calls to a secured deployment must
 * carry the password of a known user; the caller and its roles answer the SessionContext of every
 * bean called while the remote call runs. There is no transaction manager: setRollbackOnly() is
 * only recorded.
 */
public class EJBContainer implements EJBInvoker
{
	static final String CREATE = "create";

	/** Answers the roles of a user whose password is right, or null. */
	public interface Authenticator
	{
		Set<String> authenticate(String username, String password) throws Exception;
	}

	private static EJBContainer current;

	private static final ThreadLocal<Caller> CALLER = new ThreadLocal<Caller>();

	private final Map<String, Deployment> deployments = new HashMap<String, Deployment>();
	private final Authenticator authenticator;
	private EJBInvoker invokerStub;

	public EJBContainer(Authenticator authenticator)
	{
		this.authenticator = authenticator;
	}

	/** The container of the server running in this VM. */
	public static EJBContainer getCurrent()
	{
		return current;
	}

	public void start() throws Exception
	{
		invokerStub = (EJBInvoker) UnicastRemoteObject.exportObject(this, 0);
		current = this;
	}

	public void stop() throws Exception
	{
		UnicastRemoteObject.unexportObject(this, true);
		current = null;
	}

	public void deploy(String jndiName, Class<? extends EJBHome> homeClass, Class<?> beanClass, boolean secured)
	{
		deployments.put(jndiName, new Deployment(homeClass, beanClass, secured));
	}

	public Set<String> getJndiNames()
	{
		return deployments.keySet();
	}

	/** The serializable home that remote clients look up. */
	public EJBHome getRemoteHome(String jndiName)
	{
		return newHome(jndiName, deployments.get(jndiName).homeClass, invokerStub);
	}

	public EJBHome getLocalHome(String jndiName, Class<? extends EJBHome> homeClass) throws NameNotFoundException
	{
		if (!deployments.containsKey(jndiName))
		{
			throw new NameNotFoundException(jndiName + " not bound");
		}
		return newHome(jndiName, homeClass, null);
	}

	private EJBHome newHome(String jndiName, Class<? extends EJBHome> homeClass, EJBInvoker invoker)
	{
		return (EJBHome) Proxy.newProxyInstance(homeClass.getClassLoader(), new Class<?>[] { homeClass }, new EJBProxyHandler(invoker, jndiName));
	}

	public Object invoke(String jndiName, String methodName, Class<?>[] parameterTypes, Object[] args, Object principal, Object credential)
		throws Exception
	{
		Set<String> roles = Collections.emptySet();
		if (deployments.get(jndiName).secured)
		{
			String password = credential instanceof char[] ? new String((char[]) credential) : String.valueOf(credential);
			roles = principal == null ? null : authenticator.authenticate(((Principal) principal).getName(), password);
			if (roles == null)
			{
				throw new AccessException("SecurityException", new FailedLoginException("Password Incorrect/Password Required"));
			}
		}
		CALLER.set(new Caller((Principal) principal, roles));
		try
		{
			return invokeLocal(jndiName, methodName, parameterTypes, args);
		}
		finally
		{
			CALLER.remove();
		}
	}

	Object invokeLocal(String jndiName, String methodName, Class<?>[] parameterTypes, Object[] args) throws Exception
	{
		if (CREATE.equals(methodName))
		{
			return null;
		}
		Class<?> beanClass = deployments.get(jndiName).beanClass;
		try
		{
			Object bean = beanClass.getConstructor().newInstance();
			if (bean instanceof SessionBean)
			{
				((SessionBean) bean).setSessionContext(newSessionContext());
				beanClass.getMethod("ejbCreate").invoke(bean);
			}
			Method method = beanClass.getMethod(methodName, parameterTypes);
			return method.invoke(bean, args);
		}
		catch (InvocationTargetException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception) e.getCause();
			}
			throw (Error) e.getCause();
		}
	}

	private SessionContext newSessionContext()
	{
		final boolean[] rollbackOnly = { false };
		return (SessionContext) Proxy.newProxyInstance(SessionContext.class.getClassLoader(), new Class<?>[] { SessionContext.class },
			(proxy, method, args) -> {
				Caller caller = CALLER.get();
				switch (method.getName())
				{
					case "isCallerInRole":
						return caller != null && caller.roles.contains(args[0]);
					case "getCallerPrincipal":
						return caller == null ? null : caller.principal;
					case "setRollbackOnly":
						rollbackOnly[0] = true;
						return null;
					case "getRollbackOnly":
						return rollbackOnly[0];
					default:
						throw new UnsupportedOperationException(method.getName());
				}
			});
	}

	private static class Deployment
	{
		final Class<? extends EJBHome> homeClass;
		final Class<?> beanClass;
		final boolean secured;

		Deployment(Class<? extends EJBHome> homeClass, Class<?> beanClass, boolean secured)
		{
			this.homeClass = homeClass;
			this.beanClass = beanClass;
			this.secured = secured;
		}
	}

	private static class Caller
	{
		final Principal principal;
		final Set<String> roles;

		Caller(Principal principal, Set<String> roles)
		{
			this.principal = principal;
			this.roles = roles;
		}
	}
}
