/*
 * Exposes report export and import as container-managed operations: each method first checks the
 * caller's role through the session context, then hands its arguments unchanged to a new IXportApi
 * instance and returns that result. The bean keeps no state between calls, because every call
 * builds its own delegate. Export requires the DataExport role and every import method requires
 * DataImport. LocalizedException reaches the caller, while a RemoteException from the delegate is
 * wrapped in EJBException.
 */
package com.ibm.cli.ixport.report.ejb;

import com.ibm.cli.ixport.report.api.IIXportApi;
import com.ibm.cli.ixport.report.api.IXportDocumentStatistic;
import com.ibm.cli.ixport.report.api.IXportExportCriteria;
import com.ibm.cli.ixport.report.api.IXportImportCriteria;
import com.ibm.cli.ixport.report.api.IXportResult;
import com.ibm.cli.ixport.report.api.impl.IXportApi;
import com.ibm.cli.ixport.report.jaxb.MarshallableFolder;
import com.ibm.cli.ixport.report.jaxb.MarshallableReportDefinition;
import com.ibm.cli.ixport.report.jaxb.MarshallableReportGroup;
import com.ibm.cli.ixport.report.jaxb.MarshallableSchedule;
import com.watchmark.common.ejb.AbstractStatelessSessionBean;
import com.watchmark.common.exception.LocalizedException;
import com.watchmark.common.util.LocalizedMessage;
import com.watchmark.prospect.enterprise.api.WmModuleVersionUdcField;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;

public class IXportSessionBean extends AbstractStatelessSessionBean implements IIXportApi {

	private static final long serialVersionUID = 2218570687621551253L;

	/**
	 * Creation hook required by the container; nothing is set up because nothing is kept between
	 * calls.
	 */
	public void ejbCreate() throws CreateException {

	}

	/**
	 * A caller without DataExport gets a LocalizedException and the delegate is never built.
	 * Unlike the single-item imports, a failure here does not mark the transaction for rollback.
	 */
	public IXportResult exportReports(final IXportExportCriteria criteria) throws LocalizedException {
		try {
			if (!this.getSessionContext().isCallerInRole("DataExport")) {
				throw new LocalizedException(new LocalizedMessage("report.definition.export.authority.not_allowed"));
			}
			final IIXportApi theApi = new IXportApi();
			return theApi.exportReports(criteria);
		} catch (final LocalizedException le) {
			throw le;
		} catch (final RemoteException re) {
			throw new EJBException(re.getMessage(), re);
		}
	}

	/**
	 * Whole-document import with the same role guard as the item imports, but a LocalizedException
	 * is rethrown without calling setRollbackOnly.
	 */
	public IXportResult importReports(final IXportImportCriteria criteria) throws LocalizedException {
		try {
			if (!this.getSessionContext().isCallerInRole("DataImport")) {
				throw new LocalizedException(new LocalizedMessage("report.definition.import.authority.not_allowed"));
			}
			final IIXportApi theApi = new IXportApi();
			return theApi.importReports(criteria);
		} catch (final LocalizedException le) {
			throw le;
		} catch (final RemoteException re) {
			throw new EJBException(re.getMessage(), re);
		}
	}

	public IXportDocumentStatistic importFolder(final IXportImportCriteria criteria, final MarshallableFolder inFolder) throws RemoteException, LocalizedException {
		try {
			if (!this.getSessionContext().isCallerInRole("DataImport")) {
				throw new LocalizedException(new LocalizedMessage("report.definition.import.authority.not_allowed"));
			}
			final IIXportApi theApi = new IXportApi();
			return theApi.importFolder(criteria, inFolder);
		} catch (final LocalizedException le) {
			// Marks the container transaction for rollback before rethrowing, so partial folder
			// changes are not committed. This also runs when the role check fails, because that
			// exception is caught here too.
			this.getSessionContext().setRollbackOnly();
			throw le;
		} catch (final RemoteException re) {
			throw new EJBException(re.getMessage(), re);
		}
	}

	/**
	 * The definition travels with its report groups, schedules and UDC fields in one call, so a
	 * single rollback mark on a LocalizedException covers all of them.
	 */
	public IXportDocumentStatistic importReport(final IXportImportCriteria criteria, final MarshallableReportDefinition inDefinition, final List<MarshallableReportGroup> inReportGroupList,
			final List<MarshallableSchedule> inScheduleList, final List<WmModuleVersionUdcField> udcList) throws RemoteException, LocalizedException {
		try {
			if (!this.getSessionContext().isCallerInRole("DataImport")) {
				throw new LocalizedException(new LocalizedMessage("report.definition.import.authority.not_allowed"));
			}
			final IIXportApi theApi = new IXportApi();
			return theApi.importReport(criteria, inDefinition, inReportGroupList, inScheduleList, udcList);
		} catch (final LocalizedException le) {
			this.getSessionContext().setRollbackOnly();
			throw le;
		} catch (final RemoteException re) {
			throw new EJBException(re.getMessage(), re);
		}
	}

	/**
	 * Imports one group with its schedules; failures are handled the same way as in importFolder.
	 */
	public IXportDocumentStatistic importReportGroup(final IXportImportCriteria criteria, final MarshallableReportGroup inGroup, final List<MarshallableSchedule> inScheduleList)
			throws RemoteException, LocalizedException {
		try {
			if (!this.getSessionContext().isCallerInRole("DataImport")) {
				throw new LocalizedException(new LocalizedMessage("report.definition.import.authority.not_allowed"));
			}
			final IIXportApi theApi = new IXportApi();
			return theApi.importReportGroup(criteria, inGroup, inScheduleList);
		} catch (final LocalizedException le) {
			this.getSessionContext().setRollbackOnly();
			throw le;
		} catch (final RemoteException re) {
			throw new EJBException(re.getMessage(), re);
		}
	}

	/**
	 * Imports one schedule; a LocalizedException here also marks the transaction for rollback
	 * before it is rethrown.
	 */
	public IXportDocumentStatistic importSchedule(final IXportImportCriteria criteria, final MarshallableSchedule inSchedule) throws RemoteException, LocalizedException {
		try {
			if (!this.getSessionContext().isCallerInRole("DataImport")) {
				throw new LocalizedException(new LocalizedMessage("report.definition.import.authority.not_allowed"));
			}
			final IIXportApi theApi = new IXportApi();
			return theApi.importSchedule(criteria, inSchedule);
		} catch (final LocalizedException le) {
			this.getSessionContext().setRollbackOnly();
			throw le;
		} catch (final RemoteException re) {
			throw new EJBException(re.getMessage(), re);
		}
	}
}
