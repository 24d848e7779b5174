/*
 * Binds a message row that shows HTML-formatted text and an optional icon. The two views are
 * cached in a Holder kept in the view's tag, so repeated binds skip findViewById.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

public class Mssg01Item extends BaseViewHelper {
	
	static class Holder {
		CustomTextView textView;
		ImageView iconView;
	}	

	private static Holder getHolder( View convertView ) {
		// Any tag that is not a Holder, including a string tag, is replaced by a new Holder.
		Holder holder = (convertView.getTag() instanceof Holder) ? (Holder)convertView.getTag() : null;
		
		if( holder == null ) {
			holder = new Holder();
			holder.textView = (CustomTextView)convertView.findViewById( android.R.id.message );
			holder.iconView = (ImageView)convertView.findViewById( R.id.mssg01Icon );
			convertView.setTag( holder );
		}
		
		return holder;
	}
	
	public static void bind( View convertView, String text, boolean showIcon ) {
		Holder holder = getHolder( convertView );
		// A null text is rendered as an empty string rather than passed to Html.fromHtml.
		Spanned htmlText = Html.fromHtml(text == null ? "" : text);
		holder.textView.setText( htmlText );
		
		setIconVisible( showIcon, holder );
	}
	
	private static void setIconVisible( boolean value, Holder holder ) {
		holder.iconView.setVisibility( value ? View.VISIBLE : View.GONE );
	}
}
