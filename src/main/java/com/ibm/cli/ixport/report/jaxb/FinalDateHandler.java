/*
 * Castor field handler bound to a schedule scope's final date; each accessor delegates to
 * CastorDateHandler with first set to false.
 */
package com.ibm.cli.ixport.report.jaxb;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.ValidityException;

public class FinalDateHandler extends CastorDateHandler implements FieldHandler
{
   public Object getValue(final Object o) throws IllegalStateException
   {
      return super.getValue(o, false);
   }

   public void setValue(final Object o, final Object object) throws IllegalStateException, IllegalArgumentException
   {
      super.setValue(o, object, false);     
   }

   public Object newInstance(final Object o) throws IllegalStateException
   {
      // Returns null, so no new instance is supplied from here.
      return null;
   }

   public void resetValue(final Object object) throws IllegalStateException, IllegalArgumentException
   {
      super.resetValue(object, false);
   }

   /**
    * Performs no checks, so every value passes validation.
    */
   public void checkValidity(final Object o) throws ValidityException, IllegalStateException
   {
   }
}
