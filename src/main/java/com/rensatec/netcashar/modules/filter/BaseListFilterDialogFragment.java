package com.rensatec.netcashar.modules.filter;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.ProcessActivity;
import com.rensatec.netcashar.commons.ui.components.ClearAutoCompleteTextView;
import com.rensatec.netcashar.commons.ui.components.items.FilterListItem;
import com.rensatec.netcashar.util.Tools;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Base fragment able to present a filter list view
 *
 */
public abstract class BaseListFilterDialogFragment extends ProcessActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Adapter over the outer items list. getCount reads items directly, so it must only be
	 * attached once items has been created.
	 */
	private class FilterAdapter extends BaseAdapter {

		// Context
		private Context context;
		// Map item - view
		private Hashtable<View, Object> viewItemMap;

		/**
		 * Constructor
		 * @param context Activity container.
		 */
		public FilterAdapter(Context context) {
			// Super
			super();
			this.context = context;
			// Maps each row view to the item it was last bound to. Recycled views overwrite their
			// own entry, so the map never holds more entries than there are views created.
			this.viewItemMap = new Hashtable<>();
		}

		/**
		 * Get the logical item associated to a view.
		 * @param view Visual item on the list.
		 * @return Logical item.
		 */
		public Object getItemForView(View view) {
			// Returns null for a view that getView has never bound.
			return viewItemMap.get(view);
		}

		@Override
		public int getCount() {
			// Delegate
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Delegate
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Unused
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Check view
			View view = ((convertView != null) && (FilterListItem.isFilterListItem(convertView))) ? convertView
					: FilterListItem.inflateFilterListItem(context, parent);
			// Get item
			Object item = getItem(position);
			// Rebinding a recycled view replaces its entry, so a click resolves to the item now
			// shown in that row, not the one from its earlier position.
			viewItemMap.put(view, item);
			// Prepare view
			FilterListItem.bindFilterText(view, item != null ? item.toString() : null);
			// Return
			return view;
		}
	}

	// Current item data
	protected ArrayList<Object> items;
	// Current filter field
	private ClearAutoCompleteTextView filterField;
	// Current filter list
	private ListView resultList;
	// Current filter adapter
	private FilterAdapter adapter;

	/**
	 * Set the items that belong to this list filter.
	 * @param items Optional list with items to show.
	 */
	protected void setItems(ArrayList<Object> items)
	{
		// Check
		if (items != null) {
			// Use their content
			this.items.clear();
			// Copies into the existing list instead of replacing the reference, since the adapter
			// reads this.items. Clearing first keeps repeated calls from piling up duplicates.
			// Items and adapter only exist after onViewCreated, so this must not be called
			// earlier.
			this.items.addAll(items);
		} 
		else {
			// Reload them
			reloadItems();
		}
		// Refresh
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Called to have the fragment instantiate its user interface view.
	 * @param inflater The LayoutInflater object that can be used to inflate any views in the fragment.
	 * @param container If non-null, this is the parent view that this fragment's UI should be attached
	 * to. The fragment should not add the view itself, but this can be used to generate the LayoutParams
	 * of the view.
	 * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state.
	 * @return Return the View for the fragment's UI, or null.
	 */
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Create view
		View view = super.createViewWithContent(inflater, container, savedInstanceState, R.layout.dialogfragment_base_list_filter);
		// Check
		if (view != null) {
	    	// Get the content fields
			filterField = (ClearAutoCompleteTextView) view.findViewById(R.id.clearEditText);
			// onViewCreated dereferences both fields without checks, so the layout must provide
			// both ids.
			resultList = (ListView) view.findViewById(R.id.listView);
			// Prepare for touch events
			resultList.setOnItemClickListener(this);
		}
		// Return new view.
		return view;
	}

	/**
	 * Respond to the click of an item on the list.
	 * @param adapter Container.
	 * @param view Visual item.
	 * @param position Item index on the list.
	 * @param id Same index.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// Apply
		onItemSelected(this.adapter.getItemForView(view));
	}

	/**
	 * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} has returned,
	 * but before any saved state has been restored in to the view.
	 * @param view The View returned by onCreateView().
	 * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state.
	 */
	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		// Super
		super.onViewCreated(view, savedInstanceState);
		// Prepare data
		items = new ArrayList<>();
		// Prepare and set adapter for list
		adapter = new FilterAdapter(getBaseActivity());
		// Items was created just above, so the list can call getCount as soon as the adapter is
		// attached.
		resultList.setAdapter(adapter);
		// Initial
		reloadItems();
		// Update adapter with the new list
		adapter.notifyDataSetChanged();
		// Prepare for edit-text callbacks
		filterField.addTextChangedListener(new TextWatcher() {

			// Runs after every edit, including clearing the field. A null Editable becomes an
			// empty string, so subclasses never receive null.
			@Override
			public void afterTextChanged(Editable ed) {
				// Check value
				String value = (ed != null ? ed.toString() : "");
				Tools.logWarning("BaseListFilterDialogFragment", "Filter text: " + value);
				// Handle
				onFilterTextChanged(value);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Unused
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Unused
			}
		});
	}

	/**
	 * Called when the user changes the content of the filter edit text.
	 * @param text Current filter.
	 */
	protected abstract void onFilterTextChanged(String text);

	/**
	 * Called when the list of items is going to be used, but the list has not been set.
	 */
	protected abstract void reloadItems();

	/**
	 * Called when the user selects an item from the list.
	 * @param item Logical item.
	 */
	protected abstract void onItemSelected(Object item);
}
