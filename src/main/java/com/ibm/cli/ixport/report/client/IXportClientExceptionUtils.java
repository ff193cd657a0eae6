package com.ibm.cli.ixport.report.client;

import com.watchmark.common.exception.LocalizedException;

import java.rmi.AccessException;

import javax.naming.CommunicationException;
import javax.security.auth.login.FailedLoginException;

/**
 * 
 * This class is used for creating messages to the command line for known errors
 * raised by the Import/Export EJBs.
 * 
 */
public class IXportClientExceptionUtils
{

   /**
    * Maps known exceptions to messages.
    * 
    * @param ex
    *           The exception to get the message for.
    * @param operation
    *           The operation being performed when the exception was raised:
    *           either 'Import', or 'Export'.
    * @return The exit code to return if a known exception has been matched, or
    *         NORMAL_TERMINATION if no known exception has been matched.
    */
   public static IXportExitCode handleCommonKnownErrors(final Exception ex,
         final String operation)
   {
      // Handle 'invalid login' exception
      IXportExitCode exitCode = handleInvalidLoginError(ex, operation);

      // Handle 'invalid JNDI' exception
      if (IXportExitCode.NORMAL_TERMINATION.equals(exitCode))
      {
         exitCode = handleInvalidJNDIError(ex, operation);
      }

      // Handle 'unexpected data source' exception
      if (IXportExitCode.NORMAL_TERMINATION.equals(exitCode))
      {
         exitCode = handleMultiDatasourceError(ex);
      }

      // Handle permissions exceptions
      if (IXportExitCode.NORMAL_TERMINATION.equals(exitCode))
      {
         exitCode = handlePermissionsError(ex, operation);
      }

      return exitCode;
   }

   public static IXportExitCode handleMultiDatasourceError(final Exception ex)
   {
      if (ex instanceof LocalizedException)
      {
         LocalizedException ex2 = (LocalizedException) ex;
         if ("import.datasource.select.error".equals(ex2.getKey()))
         {
            System.err.println("\n" + ex2.getMessage());
            return IXportExitCode.DATASOURCE_ERROR;
         }
      }

      return IXportExitCode.NORMAL_TERMINATION;
   }

   /**
    * Handle exception for the case of invalid login details.
    * 
    * @param ex
    *           The exception to test for invalid login exception message.
    * @param operation
    *           The operation being performed when the exception was raised:
    *           either 'Import', or 'Export'.
    * @return The exit code to use if the invalid login exception has been
    *         matched.
    */
   public static IXportExitCode handleInvalidLoginError(final Exception ex,
         final String operation)
   {
      if (ex instanceof RuntimeException)
      {
         RuntimeException ex2 = (RuntimeException) ex;

         if (ex2.getCause() instanceof AccessException)
         {
            AccessException ex3 = (AccessException) ex.getCause();
            if (ex3.getCause() instanceof FailedLoginException)
            {
               FailedLoginException ex4 = (FailedLoginException) ex3.getCause();

               System.err.println(operation + " failed: [" + ex4.getMessage()
                     + "]");
               System.err
                     .println("Please check the username/password details in the password file.");
               return IXportExitCode.LOGIN_ERROR;
            }
         }
      }

      return IXportExitCode.NORMAL_TERMINATION;
   }

   /**
    * Handle exception for the cases of lacking import or export permissions .
    * 
    * @param ex
    *           The exception to test for an insufficient permissions exception.
    * @param operation
    *           The operation being performed when the exception was raised:
    *           either 'Import', or 'Export'.
    * @return The exit code to use if the user has insufficient privileges
    *         exception has been matched.
    */
   public static IXportExitCode handlePermissionsError(final Exception ex,
         final String operation)
   {
      if (ex instanceof LocalizedException)
      {
         LocalizedException ex2 = (LocalizedException) ex;

         if ("report.definition.import.authority.not_allowed".equals(ex2.getKey())
               || "report.definition.export.authority.not_allowed".equals(ex2.getKey()))
         {
            System.err.println(operation + " failed: [" + ex2.getMessage()
                  + "]");
            System.err
                  .println("The user has insufficient privileges to perform the "
                        + operation.toLowerCase());
            return IXportExitCode.PRIVILEGE_ERROR;
         }
      }

      return IXportExitCode.NORMAL_TERMINATION;
   }

   /**
    * Handle exception for the case of invalid JNDI details.
    * 
    * @param ex
    *           The exception to test for invalid JNDI exception message.
    * @param operation
    *           The operation being performed when the exception was raised:
    *           either 'Import', or 'Export'.
    * @return The exit code to use if the invalid JNDI exception has been
    *         matched.
    */
   public static IXportExitCode handleInvalidJNDIError(final Exception ex,
         final String operation)
   {
      if (ex instanceof RuntimeException)
      {
         RuntimeException ex2 = (RuntimeException) ex;

         if (ex2.getCause() instanceof LocalizedException)
         {
            LocalizedException ex3 = (LocalizedException) ex2.getCause();
            if (ex3.getCause() instanceof CommunicationException)
            {
               CommunicationException ex4 = (CommunicationException) ex3.getCause();

               System.err.println(operation + " failed:\n\n ["
                     + ex4.getMessage() + "]\n");
               System.err
                     .println("Please check the JNDI details specified by the [-server] argument.");
               return IXportExitCode.JNDI_ERROR;
            }
         }
      }

      return IXportExitCode.NORMAL_TERMINATION;
   }
}
