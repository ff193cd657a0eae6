/*
 * Converts a WmScheduleDateTimeScope's first or final date to and from text in the
 * yyyy-MM-dd'T'HH:mm:ss pattern; the boolean first picks which of the two dates each method reads,
 * writes or clears.
 */
package com.ibm.cli.ixport.report.jaxb;

import com.watchmark.prospect.enterprise.api.reportDefClient.WmScheduleDateTimeScope;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CastorDateHandler
{
   private final static String FORMAT = "yyyy-MM-dd'T'HH:mm:ss";


   public Object getValue(final Object o, final boolean first) throws IllegalStateException
   {
      WmScheduleDateTimeScope scope = (WmScheduleDateTimeScope) o;

      Date date;
      if (first)
      {
         date = scope.getFirstDateTime();
      }
      else
      {
         date = scope.getFinalDateTime();
      }
      if (date == null)
      {
         return null;
      } 
      // A new formatter is built on each call, so no formatter instance is shared between calls;
      // for example 5 March 2010 14:30 local time becomes "2010-03-05T14:30:00".
      return (new SimpleDateFormat(FORMAT)).format(date); 
   }

   public void setValue(final Object o, final Object object, final boolean first) throws IllegalStateException, IllegalArgumentException
   {
      WmScheduleDateTimeScope scope = (WmScheduleDateTimeScope) o;
      SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT);
      Date date = null;

      try
      {
         // The incoming value must be a String; any other type fails this cast.
         date = dateFormat.parse((String)object);
      }
      catch (ParseException e)
      {
         // Parse failures reach the caller as IllegalArgumentException carrying only the parse
         // message.
         throw new IllegalArgumentException(e.getMessage());
      }

      if (first)
      {
         scope.setFirstDateTime(date);
      }
      else
      {
         scope.setFinalDateTime(date);
      }
   }

   public void resetValue(final Object object, final boolean first) throws IllegalStateException, IllegalArgumentException
   {
      if (first)
      {
         ((WmScheduleDateTimeScope)object).setFirstDateTime(null);
      }
      else
      {
         ((WmScheduleDateTimeScope)object).setFinalDateTime(null);
      }
   }
}
