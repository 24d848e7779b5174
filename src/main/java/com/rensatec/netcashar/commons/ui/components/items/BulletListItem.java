/*
 * Renders a BulletList into a TextView as HTML: setBulletList joins the list's items, each
 * prefixed with a bullet glyph and a space, and passes the joined string through Html.fromHtml.
 * BulletList creates its backing list on first use, and setItems replaces the whole contents while
 * dropping null or empty values.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class BulletListItem extends BaseViewHelper {
	
	public static void setBulletList(BulletList bullets, TextView textView) {
		StringBuilder stringBuilder = new StringBuilder();
		List<String> items = bullets.getItems();
		if (items != null) {
			for (int i = 0, size = items.size(); i < size; i++) {
				String item = items.get(i);
				// The <br /> goes only between items, so two items give exactly one break, with no
				// leading or trailing break. Item text is not escaped, so any markup inside an
				// item is interpreted by Html.fromHtml.
				if (i != 0) {
					stringBuilder.append("<br />");
				}
				stringBuilder.append("\u25cf").append(' ').append(item);
			}
		}
		textView.setText(Html.fromHtml(stringBuilder.toString()));
	}
	
	public static class BulletList {

		private ArrayList<String> items;
		
		/**
		 * Never returns null, because the list is created on first access.
		 */
		public List<String> getItems() {
			if (items == null) {
				items = new ArrayList<String>();
			}
			return items;
		}
		
		public void setItems(String... values) {
			if (items == null) {
				items = new ArrayList<String>();
			} else {
				items.clear();
			}
			if (values != null) {
				for (String value : values) {
					// Null and "" values are skipped, so setItems("a", "", null) stores only "a".
					if (!TextUtils.isEmpty(value)) {
						items.add(value);
					}
				}
			}
		}
	}

}
