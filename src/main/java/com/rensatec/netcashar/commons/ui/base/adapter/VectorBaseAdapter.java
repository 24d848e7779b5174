/*
 * Backs a list adapter with a Vector of untyped items and leaves each row's view to the subclass's
 * createView. Null items are never added, and positions past the end read as null. setItems swaps
 * the whole contents and then notifies the attached view.
 */
package com.rensatec.netcashar.commons.ui.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collection;
import java.util.Vector;

public abstract class VectorBaseAdapter extends BaseAdapter {

	private Vector items;
	private Context context;
	
	public VectorBaseAdapter(Context context) {
		this.context = context;
		this.items = new Vector();
	}

	public void addAll(Collection items){
		if (items!=null){
			this.items.addAll(items);
		}
	}
	
	public void add(Object object){
		if (object!=null){
			this.items.add(object);
		}
	}
	
	@Override
	public int getCount() {
		return size();
	}

	
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		Object item = getItem(position);
		// Ids come from hashCode, so equal items share an id; a missing item gets 0.
		return item!=null? item.hashCode():0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = createView(position, getItem(position), convertView, parent);
		// If createView returns null, createEmptyView is tried next and then createFallbackView,
		// so by default the list never receives a null row.
		view = view==null?createEmptyView():view;
		return view ==null?createFallbackView():view;
	}
	
	
	public void clear() {
		this.items.clear();
	}
	
	protected void removeAll() {
		this.items.removeAllElements();
	}

	
	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each row, which disables rows whose
		// position has no item.
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return getItem(position)!=null;
	}
	
	
	public int size(){
		return items.size();
	}
	
	public synchronized Object getItemAt(int position){
		// A position at or beyond the size returns null instead of throwing; getView, isEnabled
		// and getItemId depend on this.
		return position < items.size() ? items.elementAt(position) : null;
	}

	public int indexOfItem(Object item){
		return item != null ? items.indexOf(item) : -1;
	}	
	
	protected View createEmptyView(){
		return new View(context);
	}

	
	protected View createFallbackView(){
		return new View(context);
	}
	
	protected abstract View createView(int postion, Object item, View convertView, ViewGroup parent);

	public void setItems(Collection items){
		replaceItems(items, true);
	}
	
	protected synchronized void replaceItems(Collection collection, boolean notifyDataSetChange) {
		// The adapter empties and refills the items before any notification, so observers see one
		// change.
		removeAll();
		addAll(collection);

		if (notifyDataSetChange) {
			notifyDataSetChanged();
		}
	}
}
