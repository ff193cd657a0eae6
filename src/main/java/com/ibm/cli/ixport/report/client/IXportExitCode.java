/*
 * Fixed integer exit statuses for the command line, from 0 for normal termination to 5.
 */
package com.ibm.cli.ixport.report.client;

/**
 * 
 * CLI Exit codes enumeration.
 * 
 */
public enum IXportExitCode
{
   NORMAL_TERMINATION(0), 
   LOGIN_ERROR(1), 
   JNDI_ERROR(2), 
   DATASOURCE_ERROR(3), 
   PRIVILEGE_ERROR(4), 
   UNEXPECTED_FATAL_ERROR(5);

   private int exitCode;

   private IXportExitCode(final int exitCode)
   {
      this.exitCode = exitCode;
   }

   public int intValue()
   {
      return exitCode;
   }

   /**
    * Yields the number, so JNDI_ERROR prints as "2" rather than its name.
    */
   public String toString()
   {
      return String.valueOf(intValue());
   }
}
