package com.ibm.cli.ixport.report.client;

import com.ibm.cli.ixport.common.IXportUtils;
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
         // Each handler runs only while the result is still NORMAL_TERMINATION, so the first match
         // wins and only one error message is printed to stderr.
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

      // NORMAL_TERMINATION here means no known error matched, not that the operation succeeded;
      // the caller still has to report the exception itself.
      return exitCode;
   }

   /**
    * Matches only a LocalizedException passed in directly, not one wrapped as a cause, whose key
    * is MULTI_DATASOURCE_EX_KEY. Prints its message after a blank line and returns
    * DATASOURCE_ERROR; otherwise returns NORMAL_TERMINATION.
    */
   public static IXportExitCode handleMultiDatasourceError(final Exception ex)
   {
      if (ex instanceof LocalizedException)
      {
         LocalizedException localizedEx = (LocalizedException) ex;
         if (IXportUtils.MULTI_DATASOURCE_EX_KEY.equals(localizedEx.getKey()))
         {
            System.err.println("\n" + localizedEx.getMessage());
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
      // Only the exact chain RuntimeException, then AccessException, then FailedLoginException
      // matches; deeper or shallower nesting falls through. A null cause fails instanceof, so no
      // null check is needed.
      if (ex instanceof RuntimeException)
      {
         if (ex.getCause() instanceof AccessException)
         {
            AccessException accessEx = (AccessException) ex.getCause();
            if (accessEx.getCause() instanceof FailedLoginException)
            {
               FailedLoginException loginEx = (FailedLoginException) accessEx.getCause();

               System.err.println(operation + " failed: [" + loginEx.getMessage()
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
         LocalizedException localizedEx = (LocalizedException) ex;

         // Either key matches whatever the operation is, so an export refusal reported during an
         // import still gives PRIVILEGE_ERROR.
         if ("report.definition.import.authority.not_allowed".equals(localizedEx.getKey())
               || "report.definition.export.authority.not_allowed".equals(localizedEx.getKey()))
         {
            System.err.println(operation + " failed: [" + localizedEx.getMessage()
                  + "]");
            // operation must not be null on this path, since it is lower-cased; "Import" prints as
            // "import".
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
      // Matches only a RuntimeException wrapping a LocalizedException whose own cause is a
      // CommunicationException.
      if (ex instanceof RuntimeException)
      {
         if (ex.getCause() instanceof LocalizedException)
         {
            LocalizedException localizedEx = (LocalizedException) ex.getCause();
            if (localizedEx.getCause() instanceof CommunicationException)
            {
               CommunicationException commEx = (CommunicationException) localizedEx.getCause();

               System.err.println(operation + " failed:\n\n ["
                     + commEx.getMessage() + "]\n");
               System.err
                     .println("Please check the JNDI details specified by the [-server] argument.");
               return IXportExitCode.JNDI_ERROR;
            }
         }
      }

      return IXportExitCode.NORMAL_TERMINATION;
   }
}
