/*
 * Shows one selected user's pending operation and lets the admin validate or reject it. onResume
 * reads an optional "UserId" argument and attaches to the shared UsersAdminProcess. It then builds
 * a PendingOperationAdapter from the selected user and asks the process for the pending operation.
 * Process callbacks drive the screen: onConfirmed starts the service load, onServicesLoaded adds
 * the services to the list, and onUsersLoaded rebuilds the adapter. Tapping a Service row stores
 * it on the process and opens ServiceDetailFragment. The two button rows open
 * ExecuteUserOperationFragment, passing true to validate or false to reject.
 */
package com.rensatec.netcashar.modules.users_admin;

import app.inject.BindView;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.adapter.VectorBaseAdapter;
import com.rensatec.netcashar.commons.ui.components.items.row.DetailRow;
import com.rensatec.netcashar.commons.ui.components.items.HeaderSubHomeItemUi;
import com.rensatec.netcashar.commons.ui.components.items.Lst14ItemUi;
import com.rensatec.netcashar.commons.ui.components.items.Pnl11WithImageItemUi;
import com.rensatec.netcashar.commons.ui.components.items.PrimaryButtonItem;
import com.rensatec.netcashar.commons.ui.components.items.ProportionalLayoutItem;
import com.rensatec.netcashar.commons.ui.components.items.SecondaryButtonItem;
import com.rensatec.netcashar.commons.ui.components.items.SimpleTextItem;
import com.rensatec.netcashar.commons.ui.components.items.SortableItem2;
import com.rensatec.netcashar.commons.ui.components.items.WeightGraphicLeftTextItem;
import com.rensatec.netcashar.modules.users_admin.credentials.UserAdminListener;
import com.rensatec.netcashar.modules.users_admin.credentials.UsersAdminProcess;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.BaseUserAdminObject;
import com.rensatec.netcashar.model.PendingOperationDetail;
import com.rensatec.netcashar.model.Service;
import com.rensatec.netcashar.model.User;

import java.util.ArrayList;

public class ProcessPendingOperationFragment
		extends UserAdminBaseFragment
		implements UserAdminListener, AdapterView.OnItemClickListener, View.OnClickListener {

	@BindView(R.id.listView)
	private ListView listView;

	/**
	 * Stays null until onResume finds a process, and is rebuilt in onResume and onUsersLoaded;
	 * onItemClick and refreshServiceItems check it for null.
	 */
	private PendingOperationAdapter adapter;

	public ProcessPendingOperationFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	public void onConfirmed(boolean confirmed) {
		// A null process means there is nothing to wait for, so the loading indicator is hidden.
		UsersAdminProcess process = getUsersAdminProcess();
		if (process != null) {
			// When confirmed, the service load is started and its result arrives in
			// onServicesLoaded. When not confirmed and the process has no summary, a warning is
			// shown and the host activity finishes when its action runs. When not confirmed but a
			// summary exists, nothing changes.
			if (confirmed) {
				showLoading();
				process.startServiceLoad();
				// getTitle takes its text from the selected user's pending operation, so the title
				// is refreshed once the operation is confirmed.
				updateTitle();
			} else if (TextUtils.isEmpty(process.getSummary())) {
				hideLoading();
				Runnable action = new Runnable() {
					@Override
					public void run() {
						Activity activity = getHostActivity();
						if (activity != null) {
							activity.finish();
						}
					}
				};
				showWarningMessageWithAction(null, getString(R.string.no_pending_operation_error_message), action);
			}
		} else {
			hideLoading();
		}
	}

	@Override
	public void onPause() {
		// Pairs with attachListener in onResume, so process callbacks stop reaching this fragment.
		super.onPause();
		BaseProcess process = getUsersAdminProcess();
		if (process != null) {
			process.detachFromListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			Object tag = v.getTag();
			// The tag is the action code that createView binds into the button rows: 4 for the
			// validate button and 5 for the reject button. Any other tag, or no tag, is ignored.
			if (tag instanceof Integer) {
				int action = (Integer) tag;
				switch (action) {
					case 4: {
						validateOperation();
						AnalyticsTracing.trackCounted(getToolbox(), "ADMUSR00004");
						break;
					} case 5: {
						rejectOperation();
						AnalyticsTracing.trackCounted(getToolbox(), "ADMUSR00005");
						break;
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UsersAdminProcess process = getUsersAdminProcess();
		if (process != null) {
			if (adapter != null) {
				// Only Service rows can be tapped, because PendingOperationAdapter.isEnabled
				// returns true for those alone. The instanceof check still guards against header
				// or button rows.
				Object model = adapter.getItem(position);
				if (model instanceof Service) {
					// The service is stored on the shared process before navigating, because
					// ServiceDetailFragment reads it from there with getService.
					process.setService((Service) model);
					navigateToRoot(ServiceDetailFragment.newInstance());
				}
			}
		}
	}

	@Override
	public void processError(BaseProcess baseProcess, int errorCode, String message) {
		hideLoading();
		// Error code 201 gets the same treatment as a missing pending operation: the message is
		// shown and the host activity finishes when it is acted on. Every other code goes to the
		// base class handling.
		if (errorCode == 201) {
			Runnable action = new Runnable() {
				@Override
				public void run() {
					Activity activity = getHostActivity();
					if (activity != null) {
						activity.finish();
					}
				}
			};
			showWarningMessageWithAction(null, message, action);
		} else {
			super.processError(baseProcess, errorCode, message);
		}
	}

	/**
	 * Arguments are only attached for a non-empty userId, so onResume must cope with getArguments()
	 * returning null.
	 */
	public static ProcessPendingOperationFragment newInstance(String userId) {
		ProcessPendingOperationFragment fragment = new ProcessPendingOperationFragment();

		if (!TextUtils.isEmpty(userId)) {
			Bundle arguments = new Bundle();
			// The bundle is attached before the value is put into it, which still works because
			// the fragment keeps this same Bundle object.
			fragment.setArguments(arguments);

			arguments.putString("UserId", userId);
		}

		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		String userId = null;

		Bundle bundle = getArguments();
		if (bundle != null) {
			userId = bundle.getString("UserId");
		}

		// Everything below is redone on each resume, and all of it depends on the process; without
		// one the list gets no adapter.
		UsersAdminProcess process = getUsersAdminProcess();
		if (process != null) {
			process.attachListener(this);

			// The user is selected before getSelectedUser is read, so the adapter is built for the
			// user named in the arguments.
			if (!TextUtils.isEmpty(userId)) {
				process.selectUserById(userId);
			}

			User user = process.getSelectedUser();

			adapter = new PendingOperationAdapter(getHostActivity(), user);
			listView.setOnItemClickListener(this);
			listView.setAdapter(adapter);
			// The first fill has no services, giving the rows [0,1,2,4,5]. The services are
			// inserted later, when onServicesLoaded arrives.
			refreshServiceItems(null);

			if (user != null) {
				process.retrievePendingOperation();
			}

			// If a request is still running from earlier, for example one made before a pause, the
			// loading indicator is shown again.
			if (process.isDoingWork()) {
				showLoading();
			}
		}
	}

	@Override
	public void onUsersLoaded(ArrayList<User> users) {
		UsersAdminProcess process = getUsersAdminProcess();
		if (process != null) {
			// The adapter is rebuilt only when a user is now selected. The pending operation is
			// requested in either case, and loading is shown even when no user is selected.
			User user = process.getSelectedUser();
			if (user != null) {
				adapter = new PendingOperationAdapter(getHostActivity(), user);
				listView.setOnItemClickListener(this);
				listView.setAdapter(adapter);
				refreshServiceItems(null);
			}
			showLoading();
			process.retrievePendingOperation();
		}
	}

	@Override
	public void onServicesLoaded(ArrayList<Service> services) {
		hideLoading();
		refreshServiceItems(services);
	}

	@Override
	public void onServiceSelected(Service service) {
	}

	@Override
	public void onProcessStarted() {
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onNoResults() {
	}

	@Override
	public void initializeFragment() {
		hideLoading();
	}

	/**
	 * Clears the list and rebuilds it, so repeated calls never duplicate rows. Integer entries are
	 * row type codes that createView turns into views. With two services s1 and s2 the list
	 * becomes [0,1,2,3,s1,s2,4,5], which is 8 rows; with null or empty services it is [0,1,2,4,5].
	 */
	private void refreshServiceItems(ArrayList<Service> services) {
		UsersAdminProcess process = getUsersAdminProcess();
		if (process != null) {
			if (adapter != null) {
				adapter.clear();
				adapter.add(0); // usuario operacion tipo desc

				adapter.add(1); // usuario con imagen

				adapter.add(2); // informacion de usuario operacíon

				if ((services != null) && (services.size() > 0)) {
					adapter.add(3); // servicios
					adapter.addAll(services); // servicios
				}

				adapter.add(4); // validar operacion
				adapter.add(5); // rechazar operacion
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_process_pending_operation;
	}

	@Override
	public String getTitle(Resources res) {
		// This generic text is the fallback when there is no process or no selected user.
		String title = getString(R.string.user_operation_generic_text);
		UsersAdminProcess process = getUsersAdminProcess();
		if (process != null) {
			BaseUserAdminObject user = process.getSelectedUser();
			if (user != null) {
				title = user.getPendingOperationTypeTitleText();
			}
		}
		return title;
	}

	@Override
	public String getSubtitle(Resources res) {
		return null;
	}

	@Override
	public String getFragmentTag() {
		return "ProcessPendingOperationFragment";
	}

	private void validateOperation() {
		// The boolean passed to ExecuteUserOperationFragment selects the action: true validates
		// the operation and rejectOperation passes false to reject it.
		navigateToRoot(ExecuteUserOperationFragment.newInstance(true));
	}

	private void rejectOperation() {
		navigateToRoot(ExecuteUserOperationFragment.newInstance(false));
	}

	/**
	 * Class PendingOperationAdapter
	 */
	class PendingOperationAdapter extends VectorBaseAdapter {

		/**
		 * Captured when the adapter is built and never updated, which is why the fragment builds a
		 * new adapter whenever the selected user may have changed.
		 */
		private User user;

		public PendingOperationAdapter(Context context, User user) {
			super(context);
			this.user = user;
		}

		@Override
		public boolean isEnabled(int position) {
			Object model = getItem(position);
			// Only Service rows respond to clicks; header, detail and button rows stay disabled.
			return model instanceof Service;
		}

		@Override
		protected View createView(int position, Object model, View convertView, ViewGroup parent) {
			// Integer models are row type codes from refreshServiceItems, and Service models are
			// service rows. Each branch reuses convertView only when it is already the matching
			// kind of view and inflates a new one otherwise. A model of any other type returns
			// convertView unchanged.
			if (model instanceof Integer) {
				int type = (Integer) model;
				switch (type) {
					case 0: {
						View view = convertView;
						if ((view == null) || !ProportionalLayoutItem.hasTag(view)) {
							FragmentActivity activity = getActivity();
							view = WeightGraphicLeftTextItem.inflateWeightGraphicLeftTextItem(activity, parent);
						}

						// Without a user the graphic shows 0, formatted with no decimal places.
						Double percentage = 0.0;
						if (user != null) {
							percentage = user.getValidationPercentage().doubleValue();
						}

						BaseUserAdminObject selectedUser = user;

						String text;
						if (selectedUser != null) {
							text = selectedUser.getPendingOperationTypeText();
						} else {
							text = getString(R.string.pending_user_operation_generic_label);
						}

						String statusText = Tools.formatPercentage(percentage, 0);
						int drawableResourceId = R.drawable.icn_t_iconlib_j03_w;

						WeightGraphicLeftTextItem.bindWeightGraphic(view, percentage, text, statusText, drawableResourceId);
						convertView = view;
						break;
					} case 1: {
						View view = convertView;
						if ((view == null) || !Pnl11WithImageItemUi.isPnl11WithImageItem(view)) {
							FragmentActivity activity = getActivity();
							view = Pnl11WithImageItemUi.createPnl11WithImageItem(activity, parent);
						}

						Pnl11WithImageItemUi.bindUserWithImage(view, user, getImageManager());

						convertView = view;
						break;
					} case 2: {
						View view = convertView;
						if ((view == null) || !(view instanceof LinearLayout)) {
							FragmentActivity activity = getActivity();
							view = new LinearLayout(activity);
							AbsListView.LayoutParams params = new AbsListView.LayoutParams(
									AbsListView.LayoutParams.MATCH_PARENT,
									AbsListView.LayoutParams.WRAP_CONTENT);
							view.setLayoutParams(params);
							((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
						}

						LinearLayout layout = (LinearLayout) view;
						// A recycled layout still holds the rows from its last bind, so they are
						// removed first; without this, rows would pile up on every scroll.
						layout.removeAllViews();

						User selectedUser = user;
						PendingOperationDetail detail = null;
						if (selectedUser != null) {
							detail = selectedUser.getPendingOpDetail();
						}

						{
							String label = getString(R.string.user_type_key_text);
							// "--" is the placeholder when there is no detail. The user-type and
							// security-device rows are skipped when the value is empty. The
							// document row is also skipped for the text "null". The signer and
							// sign-type rows are always added.
							String value = "--";
							if ((detail != null) && (user != null)) {
								value = detail.isAdmin() ? getString(R.string.admin) : getString(R.string.user);
							}
							if (!TextUtils.isEmpty(value)) {
								DetailRow.addRow(1, getHostActivity(), layout, label, value);
							}
						}

						{
							String label = getString(R.string.is_signer_key_text);
							String value = "--";
							if ((detail != null) && (user != null)) {
								value = (detail.getSignerType() == BaseUserAdminObject.SignerType.NO_SIGNER)
										? getString(R.string.no_string) : getString(R.string.yes_string);
							}
							DetailRow.addRow(1, getHostActivity(), layout, label, value);
						}

						{
							String label = getString(R.string.sign_type_key_text);
							String value = "--";
							if ((detail != null) && (user != null)) {
								value = detail.getSignerTypeText();
							}
							DetailRow.addRow(1, getHostActivity(), layout, label, value);
						}

						{
							String label = getString(R.string.security_device_key_text);
							String value = "--";
							if ((detail != null) && (user != null)) {
								value = detail.getSecurityDevice();
							}
							if (!TextUtils.isEmpty(value)) {
								DetailRow.addRow(1, getHostActivity(), layout, label, value);
							}
						}

						{
							String label = getString(R.string.document_number_key_text);
							String value = "--";
							if ((detail != null) && (user != null)) {
								value = detail.getDocumentID();
							}
							if (!TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value)) {
								DetailRow.addRow(1, getHostActivity(), layout, label, value);
							}
						}

						convertView = view;
						break;
					} case 3: {
						View view = convertView;
						if ((view == null) || !SortableItem2.isSortable(view)) {
							FragmentActivity activity = getActivity();
							view = HeaderSubHomeItemUi.createHeaderSubHomeItem(activity, parent);
						}

						String title = getString(R.string.services_subheader_text);
						SimpleTextItem.bindText(view, title);

						convertView = view;
						break;
					} case 4: {
						View view = convertView;
						if ((view == null) || !PrimaryButtonItem.isPrimaryButtonItem(view)) {
							FragmentActivity activity = getActivity();
							view = PrimaryButtonItem.createPrimaryButtonItem(activity, parent);
						}

						String title = getString(R.string.validate_operation_button_text);
						// The fragment itself is the click listener, and 4 is the tag that onClick
						// maps to validateOperation.
						PrimaryButtonItem.bindPrimaryButton(view, title, ProcessPendingOperationFragment.this, 4);

						convertView = view;
						break;
					} case 5: {
						View view = convertView;
						// The reject row reuses only a recycled secondary button, never a validate one.
						if ((view == null) || !"SecondaryButtonItem".equals(view.getTag())) {
							FragmentActivity activity = getActivity();
							view = SecondaryButtonItem.createSecondaryButtonItem(activity, parent);
						}

						String title = getString(R.string.reject_operation_button_text);
						// The reject row reuses the primary-button binder on a secondary-button
						// view, with the action code 5 that onClick maps to rejectOperation.
						PrimaryButtonItem.bindPrimaryButton(view, title, ProcessPendingOperationFragment.this, 5);

						convertView = view;
						break;
					}
				}
			} else if (model instanceof Service) {
				View view = convertView;
				if ((view == null) || !Lst14ItemUi.isLst14Item(view)) {
					FragmentActivity activity = getActivity();
					view = Lst14ItemUi.createLst14Item(activity, parent);
				}

				Lst14ItemUi.bindService(view, (Service) model);

				convertView = view;
			}

			return convertView;
		}
	}
}
