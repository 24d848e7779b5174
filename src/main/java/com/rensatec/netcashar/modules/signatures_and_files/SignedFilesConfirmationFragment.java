/*
 * Shows the outcome of signing a set of orders: a summary panel of all orders, plus a list split
 * into signed and failed orders, each group under its own header. The orders come from the
 * sign-files child process of the parent signatures-and-files process, which is looked up again on
 * every use. The fragment attaches itself as that process's listener in onResume, resets the
 * process in onPause and detaches in onDestroy. Most listener callbacks are empty; errors and
 * cancellations hide the loading indicator, and errors also show their message as a warning.
 */
package com.rensatec.netcashar.modules.signatures_and_files;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.inject.BindView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.commons.ui.base.adapter.VectorBaseAdapter;
import com.rensatec.netcashar.commons.ui.components.items.Mssg04Item;
import com.rensatec.netcashar.commons.ui.components.items.Mssg05Item;
import com.rensatec.netcashar.commons.ui.components.items.OrderItem;
import com.rensatec.netcashar.commons.ui.components.items.OrdersSummaryItemUi;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.Disclaimer;
import com.rensatec.netcashar.model.ExchangeRateChange;
import com.rensatec.netcashar.model.Order;
import com.rensatec.netcashar.model.SignFileOperationResult;
import com.rensatec.netcashar.model.SignedComponent;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignFilesListener2;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignFilesProcess2;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignaturesAndFilesProcess;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Panel de confirmación del resultado de la firma de ficheros.
 */
public class SignedFilesConfirmationFragment extends ProcessFragment implements View.OnClickListener, SignFilesListener2 {
	
	/** Panel de resumen de las órdenes **/
	@BindView(R.id.pnl21Item)
	private View itemPanel;
	
	/**  La lista de ordenes a mostrar, ya filtradas y ordenadas como deben mostrarse **/
	@BindView(R.id.listView)
	private ListView listView;

	/**  El adaptador que maneja los elementos a mostrar en la lista (ordenes). **/
	private OrderListAdapter adapter;
	
	/** Un marcador individual para poder colocar encima de la lista de ordenes
	 *  exitosas su cabecera.
	 */
	private final Integer successHeaderMarker = 0;
	
	/** Un marcador individual para poder colocar encima de la lista de ordenes
	 *  fallidas su cabecera.
	 */
	private final Integer failureHeaderMarker = 1;
	
	/**
	 * El resultado de la operación de firma.
	 */
	private SignFileOperationResult signFileResult;

	/**
	 * Returns a new list of the orders whose isSuccessfullySigned equals the flag, kept in their
	 * original order; a null input gives an empty list, so callers can always take its size.
	 */
	private  List<Order> filterOrdersBySigned(boolean successfullySigned, List<Order> orders) {
		List<Order> ordersFiltered = new ArrayList<Order>();
		if(null != orders){
			for (Order order : orders) {
				if(order.isSuccessfullySigned() == successfullySigned){
					ordersFiltered.add(order);
				}
			}
		}
		return ordersFiltered;
	}

	/**
	 * Looks up the child process registered as "SignFilesProcess" in the parent process and
	 * returns null when the parent is null; every caller checks for null before using the result.
	 */
	private SignFilesProcess2 getSignFilesProcess(){
		SignFilesProcess2 process = null;
		BaseProcess baseProcess = getSignaturesAndFilesProcess();
		if(null != baseProcess)
			process = (SignFilesProcess2) baseProcess.getChildProcess("SignFilesProcess");
		return process;
	}

	@Override
	public String getTitle(Resources res) {
		return res.getString(R.string.confirmation_sign_files_title);
	}

	/**
	 * Fábrica del fragment de confirmación.
	 */
	public static SignedFilesConfirmationFragment newInstance() {
		return new SignedFilesConfirmationFragment();
	}

	/** 
	 *  @return La instancia padre #SignaturesAndFilesProcess.
	 */
	protected SignaturesAndFilesProcess getSignaturesAndFilesProcess(){
		return createProcess(SignaturesAndFilesProcess.class, "SignaturesAndFilesProcess");
	}

	public void setSignFileResult(SignFileOperationResult signFileResult) {
		this.signFileResult = signFileResult;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		// Resets the sign-files process whenever the fragment leaves the foreground; the listener
		// attached in onResume stays registered until onDestroy.
		SignFilesProcess2 process = getSignFilesProcess();
		if(null != process)
			process.reset();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Undoes the attachListener call made in onResume.
		BaseProcess process = getSignFilesProcess();
		if(null != process)
			process.detachFromListener(this);
		super.onDestroy();
	}

	@Override
	public void processError(BaseProcess process, int error, String message) {
		// Hides the loading indicator first, then shows the process message as a warning with a
		// null title.
		hideLoading();
		showWarningMessage(null, message);
	}

	@Override
	public void initializeFragment() {
		// Only hides the loading indicator; the list itself is filled in onViewCreated.
		hideLoading();
	}

	@Override
	public void onResume() {
		super.onResume();
		SignFilesProcess2 process = getSignFilesProcess();
		// Registers this fragment for the process callbacks each time it returns to the
		// foreground.
		if(null != process)
			process.attachListener(this);
	}

	@Override
	public void showSignResult(SignFileOperationResult result, List<SignedComponent> signedComponents) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// If the process is missing, both the list and the summary panel are left unbound.
		SignFilesProcess2 process = getSignFilesProcess();
		if(null != process){
			List<Order> orders = process.getOrders();
			// For orders [A signed, B failed, C signed] the items become [success marker, A, C,
			// failure marker, B], and the failure header count is 1.
			List<Object> items = buildListItems(orders);
			showOrders(items, orders);
			
			// The summary panel receives every order, signed or not, together with today's date as
			// formatted by Tools.formatDate.
			if( null != orders)
				OrdersSummaryItemUi.bindOrders(itemPanel, orders, Tools.formatDate(new Date()));
		}
	}

	/**
	 * A group's header marker is added only when that group is non-empty, so an all-success result
	 * shows no failure header and the reverse; null or empty orders give an empty list.
	 */
	private List<Object> buildListItems(List<Order> allOrders) {

		List<Object> items = new ArrayList<Object>();
		final List<Order> successfullySigned = filterOrdersBySigned(true, allOrders);
		if(successfullySigned.size() > 0){
			items.add(successHeaderMarker);
			items.addAll(successfullySigned);
		}
		
		final List<Order> unsuccessfullySigned = filterOrdersBySigned(false, allOrders);
		if(unsuccessfullySigned.size() > 0){
			items.add(failureHeaderMarker);
			items.addAll(unsuccessfullySigned);
		}
		return items;
	}

	/**
	 * The failed count is computed again from all orders and passed to the adapter for the failure
	 * header text.
	 */
	private void showOrders(List<Object> items, List<Order> allOrders){
		List<Order> unsuccessfullySigned = filterOrdersBySigned(false, allOrders);
		adapter = new OrderListAdapter(getHostActivity(), unsuccessfullySigned.size(), items);
		listView.setAdapter(adapter);
	}
	
	
	@Override
	public String getSubtitle(Resources res) {
		return null;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_signed_files_confirmation;
	}

	/** Adaptador de la lista que dibuja los items de orden y sus cabeceras marcadoras (de
	 *  éxito y de error), esta última con la cantidad de ordenes que no fueron firmadas
	 *  con éxito.
	 */
	class OrderListAdapter extends VectorBaseAdapter {

		/**
		 * Number of orders that failed to sign; it is used only in the failure header text.
		 */
		private int count = 0;

		public OrderListAdapter(Context context, int countNSigned, List<Object> items) {
			super(context);
			this.count = countNSigned;
			// Items keep the order built by buildListItems, which is the order the rows are shown
			// in.
			addAll(items);
		}
		@Override
		protected View createView(int position, Object object, View convertView, ViewGroup parent) {
			// Order rows use the order item view, bound with the fragment's date format and
			// formatter.
			if(object instanceof Order){
				// The list mixes row view kinds, so a recycled convertView is reused only when it
				// is the kind this row needs; otherwise a new view is created.
				if(null == convertView || !OrderItem.isOrderItem(convertView)){
					convertView = OrderItem.create(SignedFilesConfirmationFragment.this.getActivity(), parent);
				}
				final Order order = (Order) object;
				OrderItem.bindOrderSummary(convertView, SignedFilesConfirmationFragment.this.dateFormat,
					SignedFilesConfirmationFragment.this.formatter, order);
				
				boolean successfullySigned = order.isSuccessfullySigned();
				if (!successfullySigned) {
					// signFileResult must be set through setSignFileResult before an unsigned
					// order is drawn. Its message takes priority over the order's own message,
					// which is only the fallback when it is null. It goes in the row's status line.
					String errorMsg = signFileResult.getSignedComponentErrorMessage();
					if (errorMsg == null) {
						errorMsg = order.getErrorMessage();
					}
					if (errorMsg != null) {
						((TextView) convertView.findViewById(R.id.transactionStatusTextView)).setText(errorMsg);
					}
				}
			}else if(object instanceof Integer){
				// Markers are compared with == against the two fields, so the list must hold these
				// very Integer objects, which is what buildListItems adds.
				if(object == successHeaderMarker){
					if(null == convertView || !Mssg04Item.isMssg04View(convertView)){
						convertView = Mssg04Item.createView(SignedFilesConfirmationFragment.this.getActivity(), parent);
					}
					Mssg04Item.bind(convertView,
						SignedFilesConfirmationFragment.this.getString(R.string.sign_successful_operation));
				}else if(object == failureHeaderMarker){
					if(null == convertView || !Mssg05Item.isMssg05Item(convertView)){
						convertView = Mssg05Item.create(SignedFilesConfirmationFragment.this.getActivity(), parent);
					}
					
					// The failure header text comes from Tools.getStringSelect, which receives
					// both message resources and the failed count.
					final int count = this.count;
					final String re = Tools.getStringSelect(SignedFilesConfirmationFragment.this.getResources(),
						R.string.sign_not_successful_operation_one,
						R.string.sign_not_successful_operation_other, count, count);
					
					Mssg05Item.bindMessage(convertView, re);
				}
			}
			// Objects of any other type are returned without binding.
			return convertView;
		}
	}

	@Override
	public boolean hasLeftItems() {
		return false;
	}
	@Override
	public void onClick(View v) {
	}
	@Override
	public String getFragmentTag() {
		return "SignedFilesConfirmationFragment";
	}

	@Override
	public void showDisclaimers(List<Disclaimer> disclaimer)  {
	
	}

	@Override
	public void workCancelled(BaseProcess process) {
		// A cancelled process only hides the loading indicator; no message is shown.
		hideLoading();
	}

	@Override
	public void onOtpSent() {
		
	}
	@Override
	public void onOtpRequesting() {
		
	}
	@Override
	public void showExchangeRateChange(ExchangeRateChange exchangeRate) {
		
	}
}
