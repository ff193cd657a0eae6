package com.ibm.cli.ixport.report.jaxb;

import com.watchmark.prospect.enterprise.api.reportGroupClient.ReportGroup;

/**
 * 
 * This class represents a wrapper for ReportGroup object.
 * 
 */
public class MarshallableReportGroup extends MarshallableDocument<ReportGroup>
{

   /**
    * Leaves the wrapped report group null until setDocument is called.
    */
   public MarshallableReportGroup()
   {
   }


   public MarshallableReportGroup(final ReportGroup reportGroup)
   {
      super(reportGroup);
   }
}
