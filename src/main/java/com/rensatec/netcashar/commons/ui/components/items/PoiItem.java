/*
 * Creates and fills point-of-interest rows. createPoiItem builds the item_poi row tagged
 * "PoiItem", and isPoiItem recognizes it by that same tag. bindPoi writes a category icon, a
 * category description, a formatted distance and the address into it.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.util.ValueLookup;
import com.rensatec.netcashar.modules.poi.model.Poi;

public class PoiItem extends BaseViewHelper {

	public static boolean isPoiItem(View convertView) {
		Object tag = convertView.getTag();
		return "PoiItem".equals(tag);
	}

	public static View createPoiItem(Context context, ViewGroup parent) {
		return inflateWithTag(context, parent, "PoiItem", R.layout.item_poi);
	}
	
	/**
	 * Bind the PoI to the fields of the PoiItem. It extracts the icon from the
	 * category and configures the description values on the labels.
	 * 
	 * @param v
	 *            View to configure bind
	 * @param poi
	 *            PoI to bind
	 * @param res
	 *            Resources
	 */
	public static void bindPoi(View v, Poi poi, Resources res) {

		// Views are looked up before the null check. With a null poi nothing is written, so a
		// reused row keeps its earlier content.
		final ImageView thumbnail = (ImageView) v.findViewById(R.id.poiIconImageView);
		final TextView description = (TextView) v.findViewById(R.id.poiDescriptionTextView);
		final TextView distance = (TextView) v.findViewById(R.id.poiDistanceTextView);
		final TextView address = (TextView) v.findViewById(R.id.poiAddressTextView);

		if (poi != null) {
			int primaryDrawable;
			int tertiaryString;
			
			String distanceString;
			String addressString;

			// Obtendo categoria
			final String poiCategory = poi.getCategory();

			// Both lookups are keyed by the category string. The tertiary result is an int, which
			// description.setText treats as a string resource id.
			primaryDrawable = ValueLookup.lookupPrimary(poiCategory);
			tertiaryString = ValueLookup.lookupTertiary(poiCategory);

			final String distanceAttribute = poi.getAttribute("distance");
			distanceString = Tools.formatDistance(distanceAttribute);

			addressString = poi.getAddress();

			// A zero or negative drawable id leaves the thumbnail unchanged rather than clearing
			// it.
			if (primaryDrawable > 0) {
				thumbnail.setImageResource(primaryDrawable);
			}
			description.setText(tertiaryString);
			distance.setText(distanceString);
			address.setText(addressString);

			description.requestLayout();
		}
	}

}
