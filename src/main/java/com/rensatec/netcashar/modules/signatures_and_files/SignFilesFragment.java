/*
 * Uses the signing screen of BaseSignFilesFragment to delete files. Its sign process is the
 * DeleteFilesProcess held by the signatures process, and signing by SMS or token calls deleteFiles
 * or deleteFilesWithToken on it. The outcome arrives in onDeleteResult, which closes the screen
 * with RESULT_OK on success, or warns and clears the codes on failure. A pending order fetched by
 * id is stored as a one-element list in the signatures process before the view is refreshed.
 */
package com.rensatec.netcashar.modules.signatures_and_files;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.commons.ui.components.items.SummaryItemBase;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.Order;
import com.rensatec.netcashar.model.PendingOrder;
import com.rensatec.netcashar.model.SignFileOperationResult;
import com.rensatec.netcashar.modules.signatures_and_files.process.DeleteFilesListener;
import com.rensatec.netcashar.modules.signatures_and_files.process.DeleteFilesProcess;
import com.rensatec.netcashar.modules.signatures_and_files.process.PendingOrderListener;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignaturesAndFilesProcess;

import java.util.ArrayList;
import java.util.List;

public class SignFilesFragment extends BaseSignFilesFragment
		implements OnClickListener, DeleteFilesListener, PendingOrderListener {
	
	// new instance
	public static SignFilesFragment newInstance() {
		return new SignFilesFragment();
	}

	@Override
	public String getTitle(Resources resources) {
		return resources.getString(R.string.sign_files_title);
	}

	@Override
	public void onPendingOrderSelected(PendingOrder pendingOrder) {
		hideLoading();
		
		// Wraps the single pending order in a list so the signatures process holds it as search
		// results; refreshView then redraws the card and summary.
		SignaturesAndFilesProcess process = getSignaturesProcess();
		if (process != null) {
			ArrayList<Order> orders = new ArrayList<Order>();
			orders.add(pendingOrder);
			
			process.setSignedSearchResults(orders);
		}
		
		refreshView();
	}

	@Override
	protected void signWithSms(String dynamicKey, String smsCode) {
		DeleteFilesProcess process = getSignProcess();
		if (process != null) {
			showLoading();

			process.deleteFiles(dynamicKey, smsCode);
			
			AnalyticsTracing.trackEvent(getToolbox(), "FYF00005");
		}
	}

	@Override
	protected void signWithToken(String dynamicKey, String smartphoneCode) {
		DeleteFilesProcess process = getSignProcess();
		if (process != null) {
			showLoading();

			process.deleteFilesWithToken(dynamicKey, smartphoneCode);
		}
	}

	@Override
	protected void showOrderSummary(View view, List<Order> orderList) {
		if (view != null) {
			// A null or empty list counts as 1, while 3 orders give 3. The count is passed twice
			// to Tools.getStringSelect, along with the string ids for one and for other.
			int orderQuantity = 1;
			// fill order list
			if (orderList != null && orderList.size() > 0) {
				orderQuantity = orderList.size();
			}
			SummaryItemBase.bindOrders(view, orderList, 
					Tools.getStringSelect(getResources(), R.string.files_to_delete_text_one,
							           R.string.files_to_delete_text_other,
							           orderQuantity, orderQuantity));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected DeleteFilesProcess getSignProcess() {
		SignaturesAndFilesProcess process = getSignaturesProcess();

		// Null when the signatures process is missing, and the base class then skips its process
		// work.
		return process != null ? process.deleteFilesProcess() : null;
	}

	/**
	 * This hook and resetSubmitState are empty, so the footer setup and the idle reset in
	 * refreshView do nothing here.
	 */
	@Override
	protected void setupFooter() {
	}

	@Override
	protected void resetSubmitState() {
	}

	@Override
	public void onDeleteResult(SignFileOperationResult signFileOperationResult) {
		hideLoading();
		
		// On success the host activity gets RESULT_OK and a back press ends the screen. On failure
		// the result's error message is shown and all codes are cleared for a new attempt.
		if (signFileOperationResult.isSuccess()) {
			// Signed: Eliminado OK
			AnalyticsTracing.trackEvent(getToolbox(), "FYF00003");
			BaseFragmentActivity activity = getHostActivity();
			if (activity != null) {
				// terminate fragment
				activity.setResult(Activity.RESULT_OK);
				activity.onBackPressed();
			}
		} else {
			// Signed: Eliminado ERROR
			AnalyticsTracing.trackEvent(getToolbox(), "FYF00004");
			showWarningMessage(null, signFileOperationResult.getErrorMessage());
			
			clearFields();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_sign_files;
	}
}
