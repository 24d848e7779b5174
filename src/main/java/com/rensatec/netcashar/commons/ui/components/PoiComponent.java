/*
 * Card that shows a point of interest: bind writes a description and two address lines from the
 * Poi and hands the map image's click to the caller's listener.
 */
package com.rensatec.netcashar.commons.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatec.netcashar.NetcashConfig;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.poi.model.Poi;

public class PoiComponent extends LinearLayout {

	/* UI */
	private ImageView mapsImageView;
	private TextView descriptionTextView;
	private TextView address1TextView;
	private TextView address2TextView;

	/* Vars */
	private Context context;

	/* UI Methods */
	public PoiComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Kept for the string lookups in bind.
		this.context = context;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.component_poi, this, true);
		mapsImageView = (ImageView) findViewById(R.id.mapsImageView);
		descriptionTextView = (TextView) findViewById(R.id.descriptionTextView);
		address1TextView = (TextView) findViewById(R.id.address1TextView);
		address2TextView = (TextView) findViewById(R.id.address2TextView);
	}

	public void bind(final Poi poi, OnClickListener listener) {
		// A null Poi leaves the previous content and click listener in place.
		if (poi != null) {
			String category = poi.getCategory();
			String address1 = poi.getAttribute("address1");
			// Missing address attributes become empty strings, so the text views and the
			// description never show null.
			address1 = (address1 == null) ? "" : address1;
			String address2 = poi.getAttribute("address2");
			address2 = address2 == null ? "" : address2;
			// Description composition
			StringBuilder sb = new StringBuilder();
			// The ATM list is checked first, and the branch keys only when the category is not
			// found there. The matching label and a space go before address1, and a category found
			// in neither gives address1 alone.
			int index = NetcashConfig.atmCategories.indexOf(category);
			if (index != -1)
				sb.append(context.getString(R.string.atm)).append(' ');
			else {
				index = NetcashConfig.branchKeys.indexOf(category);
				if (index != -1)
					sb.append(context.getString(R.string.branch)).append(' ');
			}
			sb.append(address1);
			String description = sb.toString();
			// Show items
			descriptionTextView.setText(description);
			address1TextView.setText(address1);
			address2TextView.setText(address2);

			// Listener
			mapsImageView.setOnClickListener(listener);
		}
	}

	/* Getters and setters */
	public ImageView getMapsImageView() {
		return mapsImageView;
	}
}
