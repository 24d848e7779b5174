/*
 * Shows the signatures-and-files screen: a list of orders split by a pending/signed radio toggle,
 * with pull-to-refresh, a contextual option bar and token checks before signing. The toggle's
 * checked button sets the SignStatus passed to the shared SignaturesAndFilesProcess. Row taps and
 * toggles act only while that process reports isCancelled(). onResume attaches the fragment as
 * listener and starts browsing, and results come back through the base class's onOrdersUpdated,
 * which rebuilds the adapter. Signing and removal run in SignFilesActivity under request codes 1
 * and 2, the search dialog reports back under code 0, and onActivityResult handles each before
 * rebuilding the contextual bar.
 */
package com.rensatec.netcashar.modules.signatures_and_files;

import app.inject.BindView;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.commons.ui.components.NotificationBubbleComponent;
import com.rensatec.netcashar.commons.ui.components.PullDownListView;
import com.rensatec.netcashar.notification.NotificationHandler;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.core.ui.options.ContextualOptionsDialogFragment;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.TrackingEventMap;
import com.rensatec.netcashar.model.Order;
import com.rensatec.netcashar.model.utils.NotificationUtils;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignableComponentProcess;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignaturesAndFilesProcess;

import java.util.ArrayList;

/**
 * Adds the pending/signed toggle, swipe refresh and info bubble on top of the list built by
 * SignaturesListBaseFragment, and installs its own row-click handling.
 */
public class SignaturesAndFilesFragment extends SignaturesListBaseFragment implements NotificationHandler,
		SwipeRefreshLayout.OnRefreshListener {

	@BindView(R.id.orderTypeRadioGroup)
	private RadioGroup orderTypeRadioGroup;

	@BindView(R.id.signaturesAndFilesNotificationBubble)
	private NotificationBubbleComponent notificationBubble;

	/**
	 * Loaded once in onCreate from the platform fade_in animation and replayed on the bubble each
	 * time onMessage fires.
	 */
	private Animation fadeInAnimation;
	/**
	 * Same view object as the base class's pullDownListView, since both are found by
	 * R.id.fileListView; held here to install this fragment's click listener.
	 */
	private PullDownListView fileListView;

	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Posición guardada del pulldown cuando se muestra el listado de órdenes
	 * pendientes
	 */
	private int pendingScrollPosition;

	/**
	 * Posición guardada del pulldown cuando se muestra el listado de órdenes
	 * tramitadas
	 */
	private int signedScrollPosition;

	@Override
	public boolean canNavigateBack() {
		return true;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_signatures;
	}

	@Override
	public String getTitle(Resources rs) {
		return getString(R.string.signatures_and_files_literal);
	}

	@Override
	public int getDefaultPosition() {
		return R.drawable.icn_t_iconlib_d06_k3_left_margin;
	}

	/**
	 * ProcessFragment stores the flag, and consumeProcessingShortcut() in onResume reads it back;
	 * when that returns true, that resume skips attaching the listener and starting browsing.
	 */
	public static SignaturesAndFilesFragment newInstance(boolean processing) {
		SignaturesAndFilesFragment f = new SignaturesAndFilesFragment();
		ProcessFragment.setProcessingShortcut(f, processing);
		return f;
	}

	/**
	 * Any checked id other than the pending button, including -1 when nothing is checked, maps to
	 * Signed.
	 */
	@Override
	protected SignableComponentProcess.SignStatus getSignatureStatus() {
		return orderTypeRadioGroup.getCheckedRadioButtonId() == R.id.pendingRadioButton
				? SignableComponentProcess.SignStatus.Pending
				: SignableComponentProcess.SignStatus.Signed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fadeInAnimation = AnimationUtils.loadAnimation(getHostActivity(), android.R.anim.fade_in);

		// Clears all state held by the shared process when the fragment is created, before
		// onResume starts browsing.
		final SignaturesAndFilesProcess process = getSignaturesProcess();
		if (process != null) {
			process.clearAll();
		}
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * The search option clears the search filter and the selected component, then super opens the
	 * search dialog. The fiscal-id option replaces the root fragment with company selection; super
	 * ignores that category.
	 */
	@Override
	public void onOptionSelected(final ContextualOptionsDialogFragment sender, final ContextualOption option) {
		if (option.getCategory() == R.id.quieroSearch) {
			SignaturesAndFilesProcess process = getSignaturesProcess();
			if (process != null) {
				process.clearSearchFilter();
				process.setSelectedComponent(null);
			}

		}
		else if (option.getCategory() == R.id.quieroSelectFiscalId) {
			replaceRootFragment(AssociatedCompaniesSelectionFragment.newInstance(false));
		}
		super.onOptionSelected(sender, option);
	}

	@Override
	public void onCompaniesUpdated() {
		// A company update only ends the loading indicator here; the list is not rebuilt.
		hideLoading();
	}

	/**
	 * Request code 0 comes from the search dialog opened by the base class, 1 from signing and 2
	 * from removal. After a successful sign or removal the toggle is set back to pending.
	 * RadioGroup.check calls the change listener only when the selection actually changes.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
				// Search dialog
				case 0: {
					navigateForwardWithSelf(OrdersSearchResultsFragment.newInstance());
					break;
				}
				// Signing
				case 1: {
					orderTypeRadioGroup.check(R.id.pendingRadioButton);
					break;
				}
				// Removal
				case 2: {
					showConfirmMessage(null, getString(R.string.files_removed_successfully_message));
					orderTypeRadioGroup.check(R.id.pendingRadioButton);
					break;
				}
				default: {
					break;
				}
			}
		}
		// Runs for every result, cancelled ones included, so the bar matches the current
		// selection.
		refreshContextualBar();
	}

	@Override
	public String getFragmentTag() {
		return "SignaturesFragment";
	}

	/**
	 * The swipe spinner is stopped at once because showLoading() shows progress instead. Nothing
	 * happens while the process is already retrieving. Otherwise the cache and adapter are
	 * emptied, pull-down paging is turned off until onOrdersUpdated sets it again from
	 * hasMoreOrders(), and the first page is requested.
	 */
	@Override
	public void onRefresh() {
		swipeRefreshLayout.setRefreshing(false);
		final SignaturesAndFilesProcess process = getSignaturesProcess();
		if (process != null && !process.isRetrieving()) {
			process.clearCurrentCache();
			notifyPullDowns = false;

			if (pullDownListView != null) {
				pullDownListView.setNotifyPullDowns(notifyPullDowns);
			}

			adapter.clear();
			adapter.notifyDataSetChanged();
			process.retrieveFirstPage();
			showLoading();
		}
	}

	@Override
	public void onMessage(final Severity severity) {
		notificationBubble.setVisibility(View.VISIBLE);
		notificationBubble.startAnimation(fadeInAnimation);
	}

	@Override
	public String getSubtitle(Resources rs) {
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!consumeProcessingShortcut()) {

			final SignaturesAndFilesProcess process = getSignaturesProcess();
			if (process != null) {
				// Paired with detachFromListener in the base class's onStop.
				process.attachListener(this);
				process.startBrowse();
				// Si está cargando se muestra el loading
				if (process.isDoingWork()) {
					showLoading();
				}
				else {
					// Clears any leftover pull-down so rebuildAdapter does not append a loading
					// row.
					isPullingDown.set(false);
					refreshList();
				}
			}
		}
	}

	@Override
	public ContextualOptions createOptionsModel(final Resources rs) {

		final ContextualOptions options = new ContextualOptions();

		final SignaturesAndFilesProcess process = getSignaturesProcess();
		if (process != null && !process.isDoingWork() && adapter != null) {

			// Check if we can change between tax IDs
			if (process.isHostSignature()) {
				ContextualOption selectFiscalId = options.addOption(R.id.quieroSelectFiscalId);
				selectFiscalId.setIconResId(R.drawable.icn_t_iconlib_g20_w);
				selectFiscalId.setLabel(rs.getString(R.string.select_another_fiscal_id));
			}

			ArrayList<Order> selected = getSelectedOrders();
			int selectionCount = selected != null ? selected.size() : 0;

			if (selectionCount > 0) {

				// Configuración de la acción contextual de firmar
				String label = rs.getString(R.string.sign_contextual_action);
				// With three selected orders, the label becomes the resource text followed by "
				// (3)".
				label += " (" + selectionCount + ")";
				ContextualOption signSelection = options.addOption(R.id.quieroOperatives);
				signSelection.setIconResId(R.drawable.icn_t_iconlib_c02_w);
				signSelection.setLabel(label);

				// Configuración de la acción contextual de eliminar
				label = rs.getString(R.string.delete_files_contextual_action);
				label += " (" + selectionCount + ")";
				ContextualOption deleteSelection = options.addOption(R.id.quieroDelete);
				deleteSelection.setIconResId(R.drawable.icn_t_iconlib_n05_w);
				deleteSelection.setLabel(label);
			}

			SignableComponentProcess.SignStatus status = getSignatureStatus();
			// Search is offered only where the login level allows that tab: high level for
			// pending, low level for signed. The base adapter uses the same checks to choose its
			// empty-list text.
			if ((status == SignableComponentProcess.SignStatus.Pending && process.isLoginWithHighLevel())
					|| (status == SignableComponentProcess.SignStatus.Signed && process.isLoginWithLowLevel())) {
				// Acción contextual de búsqueda
				ContextualOption searchOverPending = options.addOption(R.id.quieroSearch);
				searchOverPending.setIconResId(R.drawable.icn_t_iconlib_n08_w);
				searchOverPending.setLabel(rs.getString(R.string.filter_contextual_action));
			}
		}
		return options.getOptions().size() > 0 ? options : null;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeRefreshLayout.setOnRefreshListener(this);

		swipeRefreshLayout.setColorSchemeResources(R.color.b1);

		fileListView = (PullDownListView) view.findViewById(R.id.fileListView);
		// super.onViewCreated already set a click listener on this same view, and a list view
		// keeps only one, so this listener replaces it.
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> adapter, final View view, final int position, final long idn) {

				final SignaturesAndFilesProcess process = getSignaturesProcess();
				if (process != null && process.isCancelled()) {
					// The placeholder row shown for an empty list is not an order.
					if (pullDownListView.getItemAtPosition(position) == emptyItemType) {
						return;
					}
					// validateToken shows its own warning, so the tap simply stops when it fails.
					if (!validateToken()) {
						return;
					}

					boolean pendingChecked = orderTypeRadioGroup.getCheckedRadioButtonId() == R.id.pendingRadioButton;
					process.setBaseStatus(pendingChecked ? SignableComponentProcess.SignStatus.Pending
							: SignableComponentProcess.SignStatus.Signed);

					if (process.isCancelled()) {
						refreshList();
					}

					if (pendingChecked) {
						registerListener(TrackingEventMap.TrackingEvent.Signatures_Request);

						pendingScrollPosition = pullDownListView.getFirstVisiblePosition();
						pullDownListView.setSelection(pendingScrollPosition);
					}

					if (pendingChecked) {
						// getOrdersAt subtracts one for the header row, so tapping position 1
						// sends the first order. Only pending rows open the signing screen, under
						// request code 1.
						process.setSignedSearchResults(getOrdersAt(position));
						startActivityForResult(SignFilesActivity.class, 1);
						notifyPullDowns = process.hasMoreOrders();
						pullDownListView.setNotifyPullDowns(notifyPullDowns);
					}
				}
			}
		});

		// Switching tabs updates the process's base status, rebuilds the list and moves between
		// the scroll positions saved in pendingScrollPosition and signedScrollPosition.
		orderTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final RadioGroup group, final int checkedId) {

				final SignaturesAndFilesProcess process = getSignaturesProcess();
				// The toggle changes nothing unless a process exists and isCancelled()
				// holds.
				if (process != null && process.isCancelled()) {
					boolean pendingChecked = orderTypeRadioGroup.getCheckedRadioButtonId() == R.id.pendingRadioButton;
					process.setBaseStatus(pendingChecked ? SignableComponentProcess.SignStatus.Pending
							: SignableComponentProcess.SignStatus.Signed);

					if (process.isCancelled()) {
						refreshList();
					}

					if (!pendingChecked) {
						// Only a switch to signed is counted for analytics; a switch to pending
						// registers the signature request event instead.
						AnalyticsTracing.trackCounted(getToolbox(), "SFICH00001");

						signedScrollPosition = pullDownListView.getFirstVisiblePosition();
						pullDownListView.setSelection(pendingScrollPosition);
					} else {
						registerListener(TrackingEventMap.TrackingEvent.Signatures_Request);

						pendingScrollPosition = pullDownListView.getFirstVisiblePosition();
						pullDownListView.setSelection(signedScrollPosition);
					}
					// Pull-down paging follows hasMoreOrders() as read after the new base status
					// is set.
					notifyPullDowns = process.hasMoreOrders();
					pullDownListView.setNotifyPullDowns(notifyPullDowns);
				}
			}
		});

		// Sets the starting base status from the toggle's initial selection, because the change
		// listener fires only on later changes.
		SignaturesAndFilesProcess process = getSignaturesProcess();
		if (process != null) {
			boolean pendingChecked = orderTypeRadioGroup.getCheckedRadioButtonId() == R.id.pendingRadioButton;
			process.setBaseStatus(pendingChecked ? SignableComponentProcess.SignStatus.Pending
					: SignableComponentProcess.SignStatus.Signed);
		}

		String bubbleContent = getString(R.string.signatures_and_files_information_hint);
		Drawable bubbleIcon = getResources().getDrawable(R.drawable.icn_t_iconlib_b27_b1);
		NotificationUtils.setSimpleNotificationData(notificationBubble, bubbleIcon, bubbleContent, true, null, true);
	}

	/**
	 * Validate the sign token. If the token hasn't been assigned, or there was a problem with it, a warning message
	 * will be emitted explaining the problem.
	 *
	 * @return true if the token can be successfully used for file signing, false otherwise.
	 */
	private boolean validateToken() {
		boolean valid = true;
		SignableComponentProcess process = getSignaturesProcess();
		String error = "";

		// A missing serial number fails before the status is read.
		if ( TextUtils.isEmpty(process.getTokenSerialNumber())){
			error = getString(R.string.no_token_message);
			valid = false;
		}else {
			Integer status = process.getTokenStatus();

			if ( status != null ) {

				// Only status 1 passes. A null status also fails. Status 5 and any unlisted value
				// share the pending-activation text, built from getTokenStatusTextResource().
				switch (status) {
					case 1:
						break;
					case 5:
						error = getString(R.string.token_pending_activation_message,
								getString(process.getTokenStatusTextResource()));
						valid = false;
						break;
					case 6:
						error = getString(R.string.softoken_blocked_too_many_retries);
						valid = false;
						break;
					case -1:
						error = getString(R.string.softoken_blocked_info_message);
						valid = false;
						break;
					default:
						error = getString(R.string.token_pending_activation_message,
								getString(process.getTokenStatusTextResource()));
						valid = false;
						break;
				}
			} else {
				valid = false;
			}
		}

		// The warning is shown here, so callers only need to stop when the result is false.
		if ( !valid ){
			showWarningMessage(null, error);
		}
		return valid;
	}
}
