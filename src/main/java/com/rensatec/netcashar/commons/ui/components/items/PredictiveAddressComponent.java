/*
 * Row that shows one android.location.Address as a single text line formatted by AddressUtils. It
 * keeps that Address so a caller can read the chosen entry back through getAddress.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.location.Address;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.util.AddressUtils;

public class PredictiveAddressComponent extends LinearLayout {

	private TextView nameView;
	private Address address;

	/**
	 * The views are inflated before setData, which writes to nameView.
	 */
	public PredictiveAddressComponent(final Context context, final AttributeSet attrs, final Address address) {
		super(context, attrs);

		initViews();
		setData(address);
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_predictive_address, this, true);

		nameView = (TextView) findViewById(R.id.tvPredictiveContactName);
	}

	public Address getAddress() {
		return address;
	}

	public void setData(final Address address) {
		this.address = address;

		// A null address is stored but leaves the previous text in place.
		if (address != null) {
			String formattedAddress = AddressUtils.formatAddress(address);
			nameView.setText(formattedAddress);
		}
	}

}
