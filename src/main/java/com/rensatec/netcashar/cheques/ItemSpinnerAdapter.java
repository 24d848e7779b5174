/*
 * Spinner adapter over a fixed ItemSpinner array, where getItem and getCount read the array
 * directly. Both the closed spinner and the drop-down build a new blue TextView holding the item's
 * name on each call. The drop-down rows also get a background and different padding, and each
 * item's id is its index.
 */
package com.rensatec.netcashar.cheques;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.model.utils.ItemSpinner;

public class ItemSpinnerAdapter extends ArrayAdapter<ItemSpinner> {

    private Context context;
    private ItemSpinner[] items;

    public ItemSpinnerAdapter(Context context, int textViewResourceId,   ItemSpinner[] items) {
        super(context, R.layout.spinner_item_simple_line, items);
        this.context = context;
        this.items = items;
    }
    @Override
    public ItemSpinner getItem(int position){
        return items[position];
    }
    @Override
    public int getCount(){
        return items.length;
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // No view is reused; convertView is ignored. The text size is 18 in the TextView's default
        // sp unit, and the padding values are in pixels.
        TextView view = new TextView(context);
        view.setTextColor(Color.parseColor("#FF006EC1"));
        view.setTextSize(18);
        view.setPadding(20, 20, 0, 0);
        view.setBackgroundResource(R.drawable.background_drp_lst01);
        view.setText(items[position].getName());
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = new TextView(context);
        view.setTextColor(Color.parseColor("#FF006EC1"));
        view.setTextSize(18);
        // Padding of 12 px at the top and 10 px at the bottom, instead of the drop-down's 20 px
        // top and none at the bottom, sizes the view shown in the closed spinner.
        view.setPadding(20, 12, 0, 10);
        view.setText(items[position].getName());
        return view;
    }

    @Override
    public long getItemId(int position) {
        // Ids match positions, so position 3 has id 3.
        return position;
    }
}
