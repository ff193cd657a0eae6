/*
 * Implements the report import/export API as a thin facade. Construction loads a Castor mapping
 * from a URL, by default a classpath resource. Each export or import call builds a fresh
 * ExportReportImpl or ImportReportImpl and delegates to it. The loaded Mapping is the only state
 * kept between calls: full export and full import pass it on, while folder, report, report-group
 * and schedule imports hand the importer only the criteria and the objects. A full import first
 * overwrites the criteria's default folder.
 */
package com.ibm.cli.ixport.report.api.impl;

import com.ibm.cli.ixport.common.IXportUtils;
import com.ibm.cli.ixport.report.api.IIXportApi;
import com.ibm.cli.ixport.report.api.IXportDocumentStatistic;
import com.ibm.cli.ixport.report.api.IXportExportCriteria;
import com.ibm.cli.ixport.report.api.IXportImportCriteria;
import com.ibm.cli.ixport.report.api.IXportResult;
import com.ibm.cli.ixport.report.jaxb.MarshallableFolder;
import com.ibm.cli.ixport.report.jaxb.MarshallableReportDefinition;
import com.ibm.cli.ixport.report.jaxb.MarshallableReportGroup;
import com.ibm.cli.ixport.report.jaxb.MarshallableSchedule;
import com.watchmark.common.exception.LocalizedException;
import com.watchmark.prospect.enterprise.api.WmModuleVersionUdcField;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

import org.exolab.castor.mapping.Mapping;

public class IXportApi implements IIXportApi {

    /**
     * Castor map file for import/export
     */
    private Mapping importExportCastorMap;

    /**
     * Default constructor
     * 
     * @throws LocalizedException
     */
    public IXportApi() throws LocalizedException {
        // The map is looked up at the classpath root; if the resource is absent, getResource
        // yields null and the setter reports the no-resource error.
        this(IXportApi.class.getResource("/xml/import-export-map.xml")); //$NON-NLS-1$
    }

    /**
     * Constructor
     * 
     * @param importExportCastorMap
     * @throws LocalizedException
     */
    public IXportApi(final URL importExportCastorMap) throws LocalizedException {
        this.setImportExportCastorMap(importExportCastorMap);
    }

    public IXportResult exportReports(final IXportExportCriteria exportCriteria) throws LocalizedException,
            RemoteException {
        // kick off exporter
        final ExportReportImpl exporter = new ExportReportImpl();
        // A new exporter per call means no export state carries over between requests; only the
        // mapping is reused.
        return exporter.exportAllData(exportCriteria, this.importExportCastorMap);
    }

    public IXportResult importReports(final IXportImportCriteria criteria) throws LocalizedException, RemoteException {
        // Imported items land under a per-user folder stamped with the current date, so separate
        // full imports get distinct folders unless they share a user and date. Any default folder
        // the caller set is replaced.
        criteria.setDefaultFolder("/Users/" + criteria.getUsername() + "/report_import_" + IXportUtils.formatDate(new Date())); //$NON-NLS-1$ //$NON-NLS-2$
        // kick off importer
        final ImportReportImpl importer = new ImportReportImpl(criteria);
        return importer.importAllData(this.importExportCastorMap);
    }

    /**
     * Unlike importReports, this and the other single-item imports leave the criteria's default
     * folder as the caller set it and do not use the mapping.
     */
    public IXportDocumentStatistic importFolder(final IXportImportCriteria criteria, final MarshallableFolder folder)
            throws LocalizedException, RemoteException {
        // kick off importer
        final ImportReportImpl importer = new ImportReportImpl(criteria);
        return importer.importFolder(folder);
    }

    public IXportDocumentStatistic importReport(final IXportImportCriteria criteria,
            final MarshallableReportDefinition report, final List<MarshallableReportGroup> reportGroups,
            final List<MarshallableSchedule> schedules, final List<WmModuleVersionUdcField> udcFields)
            throws LocalizedException, RemoteException {
        // kick off importer
        final ImportReportImpl importer = new ImportReportImpl(criteria);
        // import report
        return importer.importReport(report, reportGroups, schedules, udcFields);
    }

    public IXportDocumentStatistic importReportGroup(final IXportImportCriteria criteria,
            final MarshallableReportGroup reportGroup, final List<MarshallableSchedule> schedules)
            throws LocalizedException, RemoteException {
        // kick off importer
        final ImportReportImpl importer = new ImportReportImpl(criteria);
        // import report group
        return importer.importReportGroup(reportGroup, schedules);
    }

    public IXportDocumentStatistic importSchedule(final IXportImportCriteria criteria,
            final MarshallableSchedule schedule) throws LocalizedException, RemoteException {
        // kick off importer
        final ImportReportImpl importer = new ImportReportImpl(criteria);
        // import schedule
        return importer.importSchedule(schedule);
    }

    /**
     * @param importExportCastorMap the importExportCastorMap to set
     * @throws LocalizedException
     */
    public void setImportExportCastorMap(final URL importExportCastorMap) throws LocalizedException {
        try {
            // The field is replaced before validation, so after a failed load it holds a fresh
            // Mapping that may lack the map's contents rather than the previous one.
            this.importExportCastorMap = new Mapping();
            if (importExportCastorMap == null) {
                // Thrown inside the try so the catch below turns it into a LocalizedException;
                // callers never see the IllegalArgumentException itself.
                throw new IllegalArgumentException("URL for import/export castor map cannot be null"); //$NON-NLS-1$
            }
            this.importExportCastorMap.loadMapping(importExportCastorMap);
        } catch (final Exception e) {
            if (importExportCastorMap == null) {
                // With no URL there is no file name to report, so a fixed placeholder name is used
                // and the cause is kept.
                throw new LocalizedException(e, "import.export.error.no.resource", "<import-export-map.xml>"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // Any load failure for a given URL is reported by that URL's file path.
            throw new LocalizedException("import.export.error.no.resource", importExportCastorMap.getFile()); //$NON-NLS-1$
        }
    }
}
