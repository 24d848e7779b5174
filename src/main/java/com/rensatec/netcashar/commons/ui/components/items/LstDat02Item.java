/*
 * Compound view that shows a title and a value from item_lst_dat02. The title comes from the first
 * attribute of the LstDat02Item styleable or from setTitle, and the value is read and written
 * through getText and setText.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

public class LstDat02Item extends LinearLayout {

	protected CustomTextView titleView;
	protected CustomTextView valueView;
	protected String text;

	public LstDat02Item( final Context context, AttributeSet attrs ) {
		super( context, attrs );
		
		// The attribute must be read before initViews, which copies text into titleView; without
		// XML attributes the title starts as null.
		if( attrs != null ) {
			final TypedArray a = getContext().obtainStyledAttributes( attrs, R.styleable.LstDat02Item );
			text = a.getString( 0 );
			a.recycle();
		}
		
		initViews();		
	}
	
	protected void initViews() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate( R.layout.item_lst_dat02, this, true );
		
		titleView = (CustomTextView)findViewById( R.id.titleTextView );
		valueView = (CustomTextView)findViewById( R.id.valueTextView );
		
		titleView.setText( text );
	}
	
	/**
	 * Returns the value view's text as a String, or null when no value view was found.
	 */
	public String getText() {
		CharSequence result = valueView != null ? valueView.getText() : null;
		
		return result != null ? result.toString() : null;
	}
	
	public CustomTextView getValueTextView() {
		return valueView;
	}
	
	/**
	 * Applies the same background to this layout and to its inflated rootLayout child, so the
	 * inflated layout must contain rootLayout.
	 */
	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource( resid );
		
		ViewGroup rootLayout = (ViewGroup)findViewById( R.id.rootLayout );
		
		rootLayout.setBackgroundResource( resid );			
	}
 
	public void setText( String text ) {
		valueView.setText( text );
	}

	public void setTextSelectable( boolean selectable ) {
		valueView.setTextIsSelectable( selectable );
	}
	
	public void setTitle( String help ) {
		titleView.setText( help );
	}	
	
}
