/*
 * Backs an expandable list with a Vector in which every group holds exactly one child, and that
 * child is the group's own item. Ids are the group positions and are reported as stable.
 * Subclasses still provide the group and child views.
 */
package com.rensatec.netcashar.commons.ui.base.adapter;

import android.widget.BaseExpandableListAdapter;

import java.util.Collection;
import java.util.Vector;

public abstract class VectorExpandableAdapter extends BaseExpandableListAdapter {

	private Vector items;
	
	
	public VectorExpandableAdapter() {
		items = new Vector();
	}
	
	public void addItems(Collection items){
		if (items!=null){
			this.items.addAll(items);
		}
	}
	
	public int itemCount(){
		return items.size();
	}

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child position is ignored, so a group's only child returns the same item as
        // getGroup.
        return items.get(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return itemCount();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
