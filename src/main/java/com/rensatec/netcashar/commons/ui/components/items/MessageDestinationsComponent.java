/*
 * Shows the chosen message destinations as chips in a flow layout, with an empty-state text and an
 * add button. setDestinations stores the listener and rebuilds the chips on each call. Every chip
 * reports its removal back to this view through onUnselect, which forwards it as
 * onDestinationRemoved, while the add button forwards onAddClick.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.model.Destination;

import java.util.ArrayList;

public class MessageDestinationsComponent extends LinearLayout implements SelectedDestinationView.UnselectListener {
	
	public interface DestinationsListener {
		void onDestinationRemoved();
		void onAddClick();
	}
	
	private FlowLayoutComponent destinationsView;
	private ImageView addButton;
	private CustomTextView emptyTextView;
	
	private DestinationsListener listener;
	
	public MessageDestinationsComponent( final Context context, AttributeSet attrs ) {
		super( context, attrs );
		
		initViews( context );
	}
	
	private void initViews( final Context context ) {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate( R.layout.item_layout_message_receivers_component, this, true );
		
		emptyTextView = (CustomTextView)findViewById(R.id.destinationsTextView);
		
		destinationsView = (FlowLayoutComponent)findViewById( R.id.destinationsGridView );
		addButton = (ImageView)findViewById( R.id.addDestinationButton );
	}
	
	@Override
	public void onUnselect() {
		if(listener != null) {
			listener.onDestinationRemoved();
		}
	}
	
	public void setDestinations(final DestinationsListener currentListener, final ArrayList<Destination> destinations, boolean allowAdd) {
		
		this.listener = currentListener;
		// A null or empty list shows the empty text and hides the flow layout without clearing its
		// old chips.
		if (destinations != null && destinations.size() > 0) {
			emptyTextView.setVisibility(GONE);
			destinationsView.setVisibility(VISIBLE);
			
			// Old chips are cleared before the new ones are added, so repeated calls do not stack
			// duplicates.
			destinationsView.removeAllViews();
			for( Destination o : destinations ) {
				SelectedDestinationView item = new SelectedDestinationView( getContext() );
				item.bind( o,  allowAdd );
				item.setListener( this );				
				destinationsView.addView( item, new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
			}
		} else {
			emptyTextView.setVisibility(VISIBLE);
			destinationsView.setVisibility(GONE);
		}
		
		addButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currentListener != null) {
					currentListener.onAddClick();
				}
			}
		});
		
		// This only hides the button, so a later call with allowAdd true leaves it hidden. The
		// same flag is also passed to each chip's bind.
		if( !allowAdd ) {
			addButton.setVisibility(View.GONE);
		}
	}
}
