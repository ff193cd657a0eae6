/*
 * Root holder for one export document: an XML version plus lists of report definitions, report
 * groups, schedules and folders. The constructor sets the version from the metadata session bean;
 * callers then fill the lists through the add methods, which keep one entry per equal item, and
 * read them back through the getters.
 */
package com.ibm.cli.ixport.report.jaxb;

import com.ibm.cli.ixport.common.IXportEJBHelper;

import java.io.Serializable;
import java.util.Vector;

/**
 * 
 * This class represents a wrapper for the exported XML file involved objects.
 * 
 */
public class MarshallableImportExportDefinition implements Serializable
{
   private static final long serialVersionUID = 4530701371925854997L;


   /**
    * The xml version as returned by the metadata session bean's getReleaseNumber().
    */
   public String xmlVersion;

   public Vector<MarshallableReportDefinition> reportDefinitions;
   public Vector<MarshallableReportGroup> reportGroups;
   public Vector<MarshallableSchedule> schedules;
   public Vector<MarshallableFolder> folders;


   public MarshallableImportExportDefinition()
   {
      reportDefinitions = new Vector<MarshallableReportDefinition>();
      reportGroups = new Vector<MarshallableReportGroup>();
      schedules = new Vector<MarshallableSchedule>();
      folders = new Vector<MarshallableFolder>();

      // Find out version
      try
      {
         // Looked up at construction, so creating this object makes a remote call to the metadata
         // bean.
         xmlVersion = IXportEJBHelper.getMetaDataSessionBean().getReleaseNumber();
      }
      catch (Exception e)
      {
         System.err.println("Unable to determine version for export XML, assuming version is up to date.");
         // Any exception from the lookup falls back to this fixed version, so construction still
         // completes.
         xmlVersion = "9.9.9.9";
      }
   }


   public void addReportDefinition(final MarshallableReportDefinition reportDefinition)
   {
      // contains compares by equals in a linear scan, so an item equal to one already held is
      // silently skipped; each add method here follows the same rule.
      if (!reportDefinitions.contains(reportDefinition))
         reportDefinitions.add(reportDefinition);
   }


   public Vector<MarshallableReportDefinition> getReportDefinitions()
   {
      // Returns the live vector, so changes made by the caller alter this definition.
      return reportDefinitions;
   }


   public void addReportGroup(final MarshallableReportGroup reportGroup)
   {
      if (!reportGroups.contains(reportGroup))
         reportGroups.add(reportGroup);
   }


   public Vector<MarshallableReportGroup> getReportGroups()
   {
      return reportGroups;
   }


   public void addSchedule(final MarshallableSchedule schedule)
   {
      if (!schedules.contains(schedule))
         schedules.add(schedule);
   }


   public Vector<MarshallableSchedule> getSchedules()
   {
      return schedules;
   }


   public void addFolder(final MarshallableFolder folder)
   {
      if (!folders.contains(folder))
         folders.add(folder);
   }


   public Vector<MarshallableFolder> getFolders()
   {
      return folders;
   }


   public String getXmlVersion()
   {
      return xmlVersion;
   }


   public void setXmlVersion(final String xmlVersion)
   {
      this.xmlVersion = xmlVersion;
   }
}
