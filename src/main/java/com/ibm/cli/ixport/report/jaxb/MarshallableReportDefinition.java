/*
 * Wraps a report definition together with the UDC fields it depends on, kept as a list without
 * duplicates.
 */
package com.ibm.cli.ixport.report.jaxb;

import com.watchmark.prospect.enterprise.api.WmModuleVersionUdcField;
import com.watchmark.prospect.enterprise.api.reportDefClient.WmReportDefValue;

import java.util.Vector;

/**
 * 
 * This class represents a wrapper for the exported XML file involved objects.
 * 
 */
public class MarshallableReportDefinition extends MarshallableDocument<WmReportDefValue>
{
   // include any dependent udcs for report definition
   public Vector<WmModuleVersionUdcField> dependentUdcs;


   public MarshallableReportDefinition()
   {
      // Both constructors create the list, so getDependentUdcs does not return null unless the
      // public field is reassigned.
      dependentUdcs = new Vector<WmModuleVersionUdcField>();
   }


   public MarshallableReportDefinition(final WmReportDefValue reportDefinition)
   {
      super(reportDefinition);

      dependentUdcs = new Vector<WmModuleVersionUdcField>();
   }


   public Vector<WmModuleVersionUdcField> getDependentUdcs()
   {
      return dependentUdcs;
   }


   public void addDependentUdc(final WmModuleVersionUdcField dependentUdc)
   {
      // An entry equal by equals to one already held is skipped, so adding the same field twice
      // keeps one entry.
      if (!dependentUdcs.contains(dependentUdc))
         dependentUdcs.add(dependentUdc);
   }
}
