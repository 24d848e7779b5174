/*
 * Row view that inflates item_add_attachment into itself and turns taps on its addButton image
 * into an onAttachClick callback.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.netcashar.R;

public class AddAttachmentComponent extends LinearLayout {
	
	public interface AddAttachmentListener {
		void onAttachClick();
	}
	
	private ImageView addButton;
	
	public AddAttachmentComponent( final Context context ) {
		super( context );
		
		initViews();
	}
	
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate( R.layout.item_add_attachment, this, true );
		
		addButton = (ImageView)findViewById( R.id.addButton );
	}
	
	/**
	 * Replaces any earlier click listener on the button. A null listener makes taps do nothing,
	 * and nothing is wired if the layout had no addButton.
	 */
	public void setData( final AddAttachmentListener listener ) {
		if(addButton != null) {
			addButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onAttachClick();
					}
				}
			});
		}
	}
}
