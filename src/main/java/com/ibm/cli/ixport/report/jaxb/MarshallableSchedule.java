package com.ibm.cli.ixport.report.jaxb;

import com.watchmark.prospect.enterprise.api.reportDefClient.WmScheduleValue;

/**
 * 
 * This class represents a wrapper for the exported file involved objects.
 * 
 */
public class MarshallableSchedule extends MarshallableDocument<WmScheduleValue>
{

   /**
    * Leaves the wrapped schedule null until setDocument is called.
    */
   public MarshallableSchedule()
   {
      super();
   }


   public MarshallableSchedule(final WmScheduleValue schedule)
   {
      super(schedule);
   }

}
