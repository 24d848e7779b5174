/*
 * Binds a plain-text message row with an optional icon, using a Holder cached in the view's tag;
 * bind is bindWithIcon with the icon shown.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.view.View;
import android.widget.ImageView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

public class Mssg02Item extends BaseViewHelper {
	
	static class Holder {
		CustomTextView textView;
		ImageView iconView;
	}	

	private static Holder getHolder( View convertView ) {
		// Creates and stores the Holder on first use, replacing any non-Holder tag; later binds
		// reuse the cached views.
		Holder holder = (convertView.getTag() instanceof Holder) ? (Holder)convertView.getTag() : null;
		
		if( holder == null ) {
			holder = new Holder();
			holder.textView = (CustomTextView)convertView.findViewById( android.R.id.message );
			holder.iconView = (ImageView)convertView.findViewById( R.id.mssg02Icon );
			convertView.setTag( holder );
		}
		
		return holder;
	}
	
	public static void bind( View convertView, String text ) {
		bindWithIcon( convertView, text, true );
	}
	
	public static void bindWithIcon( View convertView, String text, boolean showIcon ) {
		Holder holder = getHolder( convertView );
		
		// The text is set as given, without HTML parsing, and a null text goes straight to
		// setText.
		holder.textView.setText( text );
		holder.iconView.setVisibility( showIcon ? View.VISIBLE : View.GONE );
	}
}
