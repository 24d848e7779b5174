/*
 * Shows the details of the Service that ProcessPendingOperationFragment stored on the shared
 * UsersAdminProcess. onViewCreated binds the header once from process.getService() and attaches
 * the adapter. onResume attaches this fragment as listener and starts loadServiceDetail, whose
 * result arrives in onServiceSelected. That callback replaces the adapter with one built from the
 * service's details, where each ServiceDetail is a group that expands into a body showing the same
 * detail.
 */
package com.rensatec.netcashar.modules.users_admin;

import app.inject.BindView;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.FragmentActivity;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.adapter.VectorExpandableAdapter;
import com.rensatec.netcashar.commons.ui.components.items.ExpandableBodyItemUi;
import com.rensatec.netcashar.commons.ui.components.items.Lst21HeaderItemUi;
import com.rensatec.netcashar.commons.ui.components.items.SummaryItemBase;
import com.rensatec.netcashar.modules.users_admin.credentials.UsersAdminProcess;
import com.rensatec.netcashar.model.Service;
import com.rensatec.netcashar.model.ServiceDetail;

import java.util.ArrayList;

public class ServiceDetailFragment
extends UserAdminBaseFragment {

	@BindView(R.id.headerView)
	private View headerView;

	@BindView(R.id.listView)
	private ExpandableListView listView;

	private ServiceDetailAdapter adapter;

	public ServiceDetailFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, replaced on each reload, and handed to each new list view in
		// onViewCreated, so it survives view recreation.
		adapter = new ServiceDetailAdapter();
	}

	public static ServiceDetailFragment newInstance() {
		return new ServiceDetailFragment();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		UsersAdminProcess process = getUsersAdminProcess();
		if (process != null) {
			Service service = process.getService();
			// The header is bound only here, from the service the process already holds, so a
			// reload refreshes the list but not the header.
			SummaryItemBase.bindServiceHeader(headerView, service);
		}

		listView.setAdapter(adapter);
	}

	/**
	 * Reloads the detail every time onResume runs. The result arrives through onServiceSelected.
	 */
	@Override
	public void onResume() {
		super.onResume();

		UsersAdminProcess process = getUsersAdminProcess();
		if (process != null) {
			process.attachListener(this);
			showLoading();
			process.loadServiceDetail();
		}
	}

	@Override
	public void onServiceSelected(Service service) {
		hideLoading();
		// Loading is hidden even for a null service; in that case the list keeps its earlier
		// contents.
		if (service != null) {
			ArrayList<ServiceDetail> details = service.getDetails();
			setDetails(details);
		}
	}

	@Override
	public void initializeFragment() {
		hideLoading();
	}

	private void setDetails(ArrayList<ServiceDetail> services) {
		// A fresh adapter is built instead of clearing the old one. The listView null check lets
		// this run when there is no view yet; onViewCreated later attaches the field's current
		// adapter.
		adapter = new ServiceDetailAdapter();
		adapter.addItems(services);
		if (listView != null) {
			listView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_service_detail;
	}

	@Override
	public String getTitle(Resources res) {
		return res.getString(R.string.service_detail_title);
	}

	@Override
	public String getSubtitle(Resources res) {
		return null;
	}

	@Override
	public String getFragmentTag() {
		return "ServiceDetailFragment";
	}

	/**
	 * Class ServiceDetailAdapter
	 */
	public class ServiceDetailAdapter extends VectorExpandableAdapter {

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = convertView;
			if ((view == null) || !Lst21HeaderItemUi.isLst21HeaderItem(view)) {
				FragmentActivity activity = getActivity();
				view = Lst21HeaderItemUi.createLst21HeaderItem(activity, parent);
			}

			ServiceDetail detail = (ServiceDetail) getGroup(groupPosition);
			Lst21HeaderItemUi.bindHeaderItem(view, detail, isExpanded);

			return view;
		}

		@Override
		public View getChildView(
				int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View view = convertView;
			if ((view == null) || !ExpandableBodyItemUi.isLst21ExpandableBodyItem(view)) {
				FragmentActivity activity = getActivity();
				view = ExpandableBodyItemUi.createLst21ExpandableBody(activity, parent);
			}

			// childPosition is not used, so every child row of a group binds that group's
			// ServiceDetail.
			ServiceDetail detail = (ServiceDetail) getGroup(groupPosition);
			ExpandableBodyItemUi.bindServiceDetails(view, detail);

			return view;
		}
	}
}
