/* Stand-in for the Prospect server: replaces the remote invocation of its EJB container. */
package com.watchmark.common.ejb;

import java.rmi.Remote;

/**
 * The container's remote entry: runs a method of the bean deployed under a JNDI name for the caller
 * who sent the principal and credential.
 */
public interface EJBInvoker extends Remote
{
	Object invoke(String jndiName, String methodName, Class<?>[] parameterTypes, Object[] args, Object principal, Object credential) throws Exception;
}
