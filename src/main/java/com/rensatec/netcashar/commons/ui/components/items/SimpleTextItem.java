/*
 * Binds a plain text row by wrapping the text in a SortableItem2.SortKey and reusing the header
 * binder of HeaderSubHomeItemUi.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.view.View;

public class SimpleTextItem extends HeaderSubHomeItemUi {

	public SimpleTextItem() {
	}

	public static void bindText(View convertView, String text) {
		HeaderSubHomeItemUi.bindHeaderSubHome(convertView, new SortableItem2.SortKey(text));
	}
}
