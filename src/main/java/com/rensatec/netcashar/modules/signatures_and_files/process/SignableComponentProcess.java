/*
 * Base process for the signature screens: it loads descriptive components per order type, provides
 * the order sorting options and decides which orders are signable. loadComponents starts a
 * two-step chain. It requests the static components for the session language, and the handler for
 * that response stores them by order type and then requests the company's components using the
 * company id and bank code. syncComponentDescriptions later copies non-empty static descriptions
 * onto the entries in componentsByType, and applyComponentDescription copies a component
 * description onto an order. Token data is read from the session's user configuration, with
 * fallback values when it is missing.
 */
package com.rensatec.netcashar.modules.signatures_and_files.process;

import android.text.TextUtils;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.util.SortableList.SortOption;
import com.rensatec.netcashar.io.process.BaseNetCashProcess;
import com.rensatec.netcashar.model.InfoComponent;
import com.rensatec.netcashar.model.Order;
import com.rensatec.netcashar.model.OrderStatus;
import com.rensatec.netcashar.model.UserConfiguration;
import com.rensatec.netcashar.modules.signatures_and_files.operations.RetrieveSignableComponentsOperation;
import com.rensatec.netcashar.modules.signatures_and_files.operations.RetrieveStaticSignableComponentsOperation;

import app.response.JsonParserResponse;
import app.xml.JsonResponseBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public abstract class SignableComponentProcess extends BaseNetCashProcess {

	public static enum ViewMode {
		BROWSE,	// browse orders
		SEARCH,	// search result
	}
	
	public static enum SignStatus {
		Pending,
		Signed,
	}
	
	
	/**
	 * Per-list view state: the loaded orders, current page, sort settings and selection and filter
	 * flags.
	 */
	protected static class OrderListState {
		
		protected ArrayList<Order> orders = new ArrayList<Order>();
		
		// paging
		protected int page;

		// sorting
		protected SortOption<Order> sortOption;
		protected boolean descending;
		
		protected boolean allSelected;
		protected boolean filterActive;
		
		/**
		 * Returns the list to page 1 with no orders and clears both flags; sortOption and
		 * descending keep their values.
		 */
		public void reset() {
			page = 1;
			orders.clear();
			allSelected = false;
			filterActive = false;
		}
		
	}
	
	/**
	 * Any order type listed here makes isSignable return false; the list is filled once in the
	 * static block and shared by all instances.
	 */
	protected static final ArrayList<String> excludedOrderTypes = new ArrayList<String>();
	
	static {
		
		// these are the order types that are not signable
		excludedOrderTypes.add("ACC");
		excludedOrderTypes.add("ACV");
		excludedOrderTypes.add("CVC");
		excludedOrderTypes.add("CVV");
		excludedOrderTypes.add("FAI");
		excludedOrderTypes.add("FPI");
		excludedOrderTypes.add("FRT");
		excludedOrderTypes.add("MCC");
		excludedOrderTypes.add("MCV");
		excludedOrderTypes.add("VAL");
		
		excludedOrderTypes.add("OPV");
		excludedOrderTypes.add("AOP");
		excludedOrderTypes.add("AMC");
		excludedOrderTypes.add("AAM");
		excludedOrderTypes.add("DSP");
		excludedOrderTypes.add("MDS");
		excludedOrderTypes.add("ADR");
		excludedOrderTypes.add("RED");
		excludedOrderTypes.add("CDA");
		excludedOrderTypes.add("CIA");
		
		excludedOrderTypes.add("ACW");
		excludedOrderTypes.add("CVW");
		excludedOrderTypes.add("MCW");
	}
	
	
	/**
	 * Static components keyed by order type, filled from the static-components response; a later
	 * entry with the same type replaces an earlier one.
	 */
	private HashMap<String, InfoComponent> retrievedComponents;
			
	/**
	 * Its entries receive descriptions from retrievedComponents in syncComponentDescriptions and
	 * are looked up by order type in applyComponentDescription.
	 */
	protected HashMap<String, InfoComponent> componentsByType;
	
	/**
	 * Options are added in this order: creation date, type, file name, currency, status, amount.
	 */
	protected List<SortOption<Order>> sortingOptions = new ArrayList<SortOption<Order>>();
	
	
	public SignableComponentProcess() {
		
		sortingOptions.add(new SortOption<Order>(R.string.sorting_order_creation_date,
				new Comparator<Order>() {
					@Override
					public int compare(Order lhs, Order rhs) {
						// A missing creation date counts as 0, so undated orders sort before dated
						// ones. The result is ascending: lhs at 2000 ms and rhs at 1000 ms gives
						// 1.
						long ld = 0;
						long rd = 0;
						if (lhs.getCreationDate() != null) {
							ld = lhs.getCreationDate().getTime();
						}
						if (rhs.getCreationDate() != null) {
							rd = rhs.getCreationDate().getTime();
						}

						int ret = 0;
						if (rd < ld) {
							ret = 1;
						}
						else if (rd > ld) {
							ret = -1;
						}
						
						return ret;
					}
		   		 }
			)); 

		// SORTING BY ORDER TYPE
		sortingOptions.add(new SortOption<Order>(R.string.sorting_order_type,
				new Comparator<Order>() {
					@Override
					public int compare(Order lhs, Order rhs) {

						String ls = lhs.getOrderTypeDescription();
						String rs = rhs.getOrderTypeDescription();
						
						ls = Tools.normalizeUpper(ls, Tools.getDefaultLocale());
						rs = Tools.normalizeUpper(rs, Tools.getDefaultLocale());

						// Null descriptions sort first; otherwise the normalized strings are
						// compared with String.compareTo, which orders by character code rather
						// than locale collation.
						int ret;

						if (ls == null && rs == null) {
							ret = 0;
			        	}
			        	else if (ls == null) {
			        		ret = -1;
			        	}
			        	else if (rs == null) {
			        		ret = 1;
			        	}
			        	else if (rs != null) {
			        		ret = ls.compareTo(rs);
			        	}
			        	else {
			        		ret = 0;
			        	}
						return ret;
					}
		   		 }
			)); 
		
		// SORTING BY FILENAME
		sortingOptions.add(new SortOption<Order>(R.string.sorting_order_filename,
				new Comparator<Order>() {
					@Override
					public int compare(Order lhs, Order rhs) {

						String ls = lhs.getFileName();
						String rs = rhs.getFileName();
						
						ls = Tools.normalizeUpper(ls, Tools.getDefaultLocale());
						rs = Tools.normalizeUpper(rs, Tools.getDefaultLocale());

						// Same null-first rule as the type option, applied to the normalized file
						// names.
						int ret;

						if (ls == null && rs == null) {
							ret = 0;
			        	}
			        	else if (ls == null) {
			        		ret = -1;
			        	}
			        	else if (rs == null) {
			        		ret = 1;
			        	}
			        	else if (rs != null) {
			        		ret = ls.compareTo(rs);
			        	}
			        	else {
			        		ret = 0;
			        	}
						return ret;
					}
		   		 }
			)); 
	
		// SORTING BY CURRENCY
		sortingOptions.add(new SortOption<Order>(R.string.sorting_order_currency,
				new Comparator<Order>() {
					@Override
					public int compare(Order lhs, Order rhs) {
	
						String ls = lhs.getCurrency();
						String rs = rhs.getCurrency();
						
						ls = Tools.normalizeUpper(ls, Tools.getDefaultLocale());
						rs = Tools.normalizeUpper(rs, Tools.getDefaultLocale());

						// Same null-first rule, applied to the normalized currency codes.
						int ret;
	
						if (ls == null && rs == null) {
							ret = 0;
			        	}
			        	else if (ls == null) {
			        		ret = -1;
			        	}
			        	else if (rs == null) {
			        		ret = 1;
			        	}
			        	else if (rs != null) {
			        		ret = ls.compareTo(rs);
			        	}
			        	else {
			        		ret = 0;
			        	}
						return ret;
					}
	    		 }
			)); 
	
		// SORTING BY STATUS
		sortingOptions.add(new SortOption<Order>(R.string.sorting_order_status,
				new Comparator<Order>() {
					@Override
					public int compare(Order lhs, Order rhs) {
	
						OrderStatus odl = lhs.getFileStatus();
						OrderStatus odr = rhs.getFileStatus();
						
						// An order without a file status is treated like one with a null status
						// code, so it sorts first.
						String ls = (odl != null) ? odl.getStatusCode() : null; 
						String rs = (odr != null) ? odr.getStatusCode() : null;

						ls = Tools.normalizeUpper(ls, Tools.getDefaultLocale());
						rs = Tools.normalizeUpper(rs, Tools.getDefaultLocale());

						int ret;
	
						if (ls == null && rs == null) {
							ret = 0;
			        	}
			        	else if (ls == null) {
			        		ret = -1;
			        	}
			        	else if (rs == null) {
			        		ret = 1;
			        	}
			        	else if (rs != null) {
			        		ret = ls.compareTo(rs);
			        	}
			        	else {
			        		ret = 0;
			        	}
						return ret;
					}
	    		 }
			)); 
	
		// SORTING BY AMOUNT
		sortingOptions.add(new SortOption<Order>(R.string.sorting_order_amount,
				new Comparator<Order>() {
					@Override
					public int compare(Order lhs, Order rhs) {
	
						BigDecimal ld = lhs.getAmount();
						BigDecimal rd = rhs.getAmount();
	
						int ret;
	
						// Amounts are compared with BigDecimal.compareTo, so 1.0 and 1.00 compare
						// equal; missing amounts sort first.
						if (ld == null && rd == null) {
							ret = 0;
			        	}
			        	else if (ld == null) {
			        		ret = -1;
			        	}
			        	else if (rd == null) {
			        		ret = 1;
			        	}
			        	else {
			        		ret = ld.compareTo(rd);
			        	}
						return ret;
					}
	    		 }
			)); 
		
	}

	
	private void retrieveStaticComponents() {
		// Without a session nothing is requested, so the chain started by loadComponents stops
		// before the company request.
		final Session session = getSession();
		if (session != null) {
			final String langId = session.getCurrentLanguage();
			RetrieveStaticSignableComponentsOperation op = new RetrieveStaticSignableComponentsOperation(getToolBox(), langId);
			invokeOperation(op);
		}
	}
	
	/**
	 * Returns null when the toolbox or configuration is missing, unlike getTokenSerialNumberOrEmpty.
	 */
	public String getTokenSerialNumber() {
		String serial = null;
		AppComponents toolBox = getToolBox();
		if (toolBox != null) {
			UserConfiguration conf = toolBox.getSession().getUserConfiguration();
			if (conf != null) {
				serial = conf.getTokenSerialNumber();
			}
		}
		return serial;
	}
	
	public Integer getTokenStatus() {
		// Null when the toolbox or configuration is missing.
		Integer status = null;
		AppComponents toolBox = getToolBox();
		if (toolBox != null) {
			UserConfiguration conf = toolBox.getSession().getUserConfiguration();
			if (conf != null) {
				status = conf.getTokenStatus();
			}
		}
		return status;
	}
	
	public int getTokenStatusTextResource() {
		// 0 is returned when no configuration is available, so callers must check it before using
		// it as a resource id.
		int res = 0;
		AppComponents toolBox = getToolBox();
		if (toolBox != null) {
			UserConfiguration conf = toolBox.getSession().getUserConfiguration();
			if (conf != null) {
				res = conf.getTokenStatusTextResource();
			}
		}
		return res;
	}
	
	protected boolean isSignable(Order order) {
		// Null orders and orders without a type count as not signable; otherwise the exclusion
		// list alone decides.
		boolean res = false;
		if (order != null) {
			final String type = order.getOrderType();
			if (type != null) {
				res = !excludedOrderTypes.contains(type);
			}
		}
		return res;
	}
	
	public boolean hasBbTokenSerial() {
		// True only for a non-empty serial starting with "BB-".
		boolean res = false;
		AppComponents toolBox = getToolBox();
		if (toolBox != null) {
			UserConfiguration conf = toolBox.getSession().getUserConfiguration();
			if (conf != null) {
				String tokenSerialNumber = conf.getTokenSerialNumber();
				if (!TextUtils.isEmpty(tokenSerialNumber)) {
					res = tokenSerialNumber.startsWith("BB-");
				}
			}
		}
		return res;
	}
	
	protected void retrieveCompanyComponents() {
		final Session session = getSession();
		// Needs both a session and a user configuration; otherwise no request is sent.
		if (session != null) {
			UserConfiguration conf = session.getUserConfiguration();
			if (conf != null) {
				String companyId = conf.getCompanyId();
				String bankCode = session.getFormattedBankCode();
				RetrieveSignableComponentsOperation op = new RetrieveSignableComponentsOperation(getToolBox(), companyId, bankCode);
				invokeOperation(op);
			}
		}
	}
	
	public void loadComponents() {
		// as first step, retrieve any static component
		retrieveStaticComponents();
	}
	
	
	@Override
	protected void onNotificationPosted(String notification, Object obj) {
		if ("RetrieveStaticSignableComponentsOperation".equals(notification)) {
			
			// after retrieving static components, retrieve company ones
			JsonResponseBase response = JsonParserResponse.findHandler(obj);
			if (response instanceof RetrieveStaticSignableComponentsOperation) {
				final RetrieveStaticSignableComponentsOperation op = (RetrieveStaticSignableComponentsOperation)response;
				resetCurrentOperation(op);
				ArrayList<InfoComponent> comps = op.getInfoComponents();
				// A null component list leaves the previously stored components untouched;
				// otherwise the map is cleared and rebuilt.
				if (comps != null) {
					if (retrievedComponents == null) {
						retrievedComponents = new HashMap<String, InfoComponent>();
					}
					else {
						retrievedComponents.clear();
					}
					for (InfoComponent comp: comps) {
						String type = comp.getOrderType();
						retrievedComponents.put(type, comp);
					}
				}
			}
			
			// The company request is sent whenever this notification arrives, even if the handler
			// is not the expected operation or returned no components.
			retrieveCompanyComponents();
			
		}
	}

	
	protected void applyComponentDescription(Order order) {
		
		// The order must not be null; an unknown type or a missing map leaves its existing
		// description unchanged.
		String type = order.getOrderType();
		InfoComponent ic = (componentsByType != null) ? componentsByType.get(type) : null;
		if (ic != null) {
			order.setOrderTypeDescription(ic.getDescription());
		}
		
	}
	
	
	// overrides component descriptions with the retrieved static ones, when present
	protected void syncComponentDescriptions() {
		
		// Needs both maps; if either is null nothing changes. Empty static descriptions never
		// overwrite an existing one.
		if ((componentsByType != null) && (retrievedComponents != null)) {
			
			Collection<InfoComponent> infos = componentsByType.values();

			
			if (infos != null) {
				for (InfoComponent ic :infos) {
					
					String type = ic.getOrderType();
					if (retrievedComponents.containsKey(type)) {
						
						InfoComponent ric = retrievedComponents.get(type);
						if (ric != null) {
							String desc = ric.getDescription();
							if (!TextUtils.isEmpty(desc)) {
								ic.setDescription(desc);
							}
						}
					}					
					
				}
			}
			
		}
		
	}
	
	@Override
	public int getProcessResource() {
		return 0;
	}
	
	@Override
	public int getProcessTitle() {
		return R.string.signatures_and_files_process_title;
	}
	
}
