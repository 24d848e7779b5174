/*
 * A horizontal-or-vertical LinearLayout that inflates a terms text, a terms icon and a send button
 * into itself. bind sets the terms text and routes clicks: the icon to the terms listener and the
 * send button to the given click listener.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

public class DisclaimerSendView extends LinearLayout {

	private CustomTextView termsTextView;
	private ImageView termsButton;
	private CustomButton sendButton;

	/**
	 * Only this code constructor exists, so the view is built in code rather than from XML
	 * attributes.
	 */
	public DisclaimerSendView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {

	    // attachToRoot true makes the inflated views children of this layout, which the
	    // findViewById calls below then search.
	    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_disclaimer_send_button, this, true);

		termsTextView = (CustomTextView) findViewById(R.id.termsTextView);

		termsButton = (ImageView) findViewById(R.id.termsButton);
		sendButton = (CustomButton) findViewById(R.id.sendButton);
	}
	
	/**
	 * Call only after construction, since it uses the fields set in initViews. A null
	 * termsListener makes icon clicks do nothing.
	 */
	public void bind (final String title , final TermsItem.TermsListener termsListener,  OnClickListener sendClickListener){
		
		termsButton.setImageResource(R.drawable.icn_t_iconlib_l11k);
		termsTextView.setText(title);
		
		if(termsButton != null)
			termsButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(termsListener != null)
						termsListener.onTermsClick();
				}
			});
		
		sendButton.setOnClickListener(sendClickListener);
		
	}

}
