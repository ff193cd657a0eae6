/* Stand-in for the Prospect server: replaces its JNDI naming service (the jnp server). */
package com.watchmark.prospect.server;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

import org.jnp.interfaces.Naming;

/**
 * The naming service that the jnp client talks to: a flat map of bindings, looked up by name.
 */
public class NamingServer implements Naming
{
	/**
	 * A flat map keyed by whole name; the jnp server keeps a context tree.
	 */
	private final Map<String, Object> bindings = new ConcurrentHashMap<String, Object>();

	public void bind(Name name, Object object, String className) throws NamingException
	{
		if (bindings.putIfAbsent(name.toString(), object) != null)
		{
			throw new NameAlreadyBoundException(name.toString());
		}
	}

	public void rebind(Name name, Object object, String className)
	{
		bindings.put(name.toString(), object);
	}

	public Object lookup(Name name) throws NamingException
	{
		Object object = bindings.get(name.toString());
		if (object == null)
		{
			throw new NameNotFoundException(name + " not bound");
		}
		return object;
	}

	/**
	 * This stub rejects unbind, list, listBindings and createSubcontext, which the jnp server
	 * supports.
	 */
	public void unbind(Name name) throws NamingException
	{
		throw new OperationNotSupportedException("unbind");
	}

	public Collection<?> list(Name name) throws NamingException
	{
		throw new OperationNotSupportedException("list");
	}

	public Collection<?> listBindings(Name name) throws NamingException
	{
		throw new OperationNotSupportedException("listBindings");
	}

	public Context createSubcontext(Name name) throws NamingException
	{
		throw new OperationNotSupportedException("createSubcontext");
	}
}
