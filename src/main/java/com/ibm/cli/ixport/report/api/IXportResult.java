/*
 * Serializable outcome of an import or export run. It collects per-document statistics, a
 * string-keyed map of operation-specific products, and an exit code. Statistics added one at a
 * time or in bulk are de-duplicated by document name and type. The setters replace the collections
 * outright, and the getters return the live collections rather than copies.
 */
package com.ibm.cli.ixport.report.api;

import com.ibm.cli.ixport.report.client.IXportExitCode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The IXportResult object contains the following:
 *   1. Document Statistics
 *   2. Operation Products (for product specific operation data)
 *   3. Exit Code
 *   
 */
public class IXportResult implements Serializable {

	static final long serialVersionUID = -2043135824261452719L;

	/**
	 * Named keys for entries in the operation products map; the map itself accepts any string key.
	 */
	static public final String PRODUCT_EXPORT_XML = "ixport.product.xml";
	static public final String PRODUCT_XML_ENCODING = "ixport.product.encoding";
	
	private ArrayList<IXportDocumentStatistic> documentStatistics = 
		new ArrayList<IXportDocumentStatistic>();	
	private HashMap<String, Object> operationProducts = 
		new HashMap<String, Object>();
	
	/**
	 * Stays at normal termination unless a caller sets another code, so a result with failed
	 * statistics does not change the exit code on its own.
	 */
	private IXportExitCode exitCode = IXportExitCode.NORMAL_TERMINATION;
	
	public ArrayList<IXportDocumentStatistic> getDocumentStatistics() {
		return documentStatistics;
	}

	/**
	 * The supplied list is used as it is, without removing duplicates, and later adds go into that
	 * same list.
	 */
	public void setDocumentStatistics(ArrayList<IXportDocumentStatistic> documentStatistics) {
		this.documentStatistics = documentStatistics;
	}
	
	/**
	 * contains relies on IXportDocumentStatistic.equals, so a statistic whose name and type
	 * already appear is dropped and the earlier one is kept, even if the success flags differ.
	 * Each call scans the whole list.
	 */
	public void addDocumentStatistic(IXportDocumentStatistic documentStatistic) {
		if ( ! documentStatistics.contains(documentStatistic)) {
			documentStatistics.add(documentStatistic);		
		}
	}
	
	public void addAllDocumentStatistics(List<IXportDocumentStatistic> statistics) {
		for (IXportDocumentStatistic stat : statistics) {
			addDocumentStatistic(stat);
		}
	}
	
	public void removeDocumentStatistic(IXportDocumentStatistic documentStatistic) {
		documentStatistics.remove(documentStatistic);
	}
	
	public HashMap<String, Object> getOperationProducts() {
		return operationProducts;
	}
	
	public Object getOperationProduct(String key) {
		return operationProducts.get(key);
	}

	public void setOperationProducts(HashMap<String, Object> products) {
		this.operationProducts = products;
	}
	
	public void addOperationProduct(String name, Object object) {
		operationProducts.put(name, object);
	}
	
	public void removeOperationProduct(String name) {
		operationProducts.remove(name);
	}
		
	public IXportExitCode getExitCode() {
		return exitCode;
	}

	public void setExitCode(IXportExitCode exitCode) {
		this.exitCode = exitCode;
	}
}
