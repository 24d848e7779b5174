/*
 * Creates and binds a text-only message row from item_mssg04, caching the message view in a Holder
 * stored in the view's tag.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

public class Mssg04Item extends BaseViewHelper {
	
	static class Holder {
		CustomTextView textView;
	}	
	
	//--- Static methods 
	
	public static boolean isMssg04View( View convertView ) {
		// True only once a Holder is in the tag, which getHolder stores on the first bind; a null
		// view gives false.
		return convertView != null && convertView.getTag() instanceof Holder;
	}

	//--- Private
	private static Holder getHolder( View convertView ) {
		// The first bind replaces whatever tag the view had, such as the name createView passed,
		// with a new Holder.
		Holder holder = (convertView.getTag() instanceof Holder) ? (Holder)convertView.getTag() : null;
		
		if( holder == null ) {
			holder = new Holder();
			holder.textView = (CustomTextView)convertView.findViewById( android.R.id.message );
			ImageView leftIcon = (ImageView)convertView.findViewById( R.id.mssg04LeftIcon );
			convertView.setTag( holder );
		}
		
		return holder;
	}
	
	//--- Factory
	public static View createView( Context context, ViewGroup parent ) {
		// Passes the fully qualified class name as the tag, where the sibling items pass the
		// simple name.
		return BaseViewHelper.inflateWithTag( context, parent, Mssg04Item.class.getName(), R.layout.item_mssg04 );
	}	
	
	//--- Layout Binding	
	public static void bind( View convertView, String text ) {
		bindWithIcon( convertView, text, 0 );
	}
	
	public static void bindWithIcon( View convertView, String text, int drawableResId ) {
		Holder holder = getHolder( convertView );		
		holder.textView.setText( text );
	}
}
