/*
 * Static helpers that append a title/value row to a LinearLayout. indexStyle picks the row view,
 * and a style number picks how width is shared between title and value. The public methods first
 * filter on the visible flag or a non-empty value. They then compute the style from the text
 * lengths or take it from the caller; the coloured variant also passes a value style through to
 * the item helpers. Nothing is added when the container is null or when indexStyle is 2 or outside
 * 0 to 4.
 */
package com.rensatec.netcashar.commons.ui.components.items.row;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.netcashar.commons.ui.components.items.ListDat01Item;
import com.rensatec.netcashar.commons.ui.components.items.ListDat03Item;
import com.rensatec.netcashar.commons.ui.components.items.ListDat04Item;
import com.rensatec.netcashar.util.DrawableUtils;

public class DetailRow {

	public static void addRow(int indexStyle, Context ctx, LinearLayout container, String title,
			String value){
		// Always adds the row, since visible is passed as true.
		addRowIfVisible(indexStyle, ctx, container, title, value, true);
	}

	public static void addRowIfVisible(int indexStyle, Context ctx, LinearLayout container, String title,
			String value, boolean visible) {
		// A row is skipped only when visible is false and the value is null or empty; a non-empty
		// value is shown even when visible is false.
		if (visible || !TextUtils.isEmpty(value)) {
			addAutoStyledRow(indexStyle, ctx, container, title, value);
		}
	}
	
	public static void addStyledRow(int indexStyle, Context ctx, 
			LinearLayout container, String title, String value, boolean visible, int style) {
		if (visible || !TextUtils.isEmpty(value)) {
			createAndAddRow(indexStyle, ctx, container, title, value, style);
		}
	}
	
	public static void addStyledColoredRow(int indexStyle, Context ctx,
			LinearLayout container, String title, String value,
			boolean visible, int styleKind, int valueStyle) {
		if (visible || !TextUtils.isEmpty(value)) {
			createAndAddColoredRow(indexStyle, ctx, container, title, value, styleKind, valueStyle);
		}
	}

	/**
	 * Picks the style from text lengths: 1 when the title is under 42% of the longer text, 0 when
	 * it is over the remaining 58%, else 2. Title 10 and value 30 characters give threshold 12.6,
	 * and 10 < 12.6 yields 1. Title 30 and value 10 give 30 > 17.4, so 0. Title 15 and value 30
	 * give 2. With both texts empty the threshold is 0 and the style is 2.
	 */
	private static void addAutoStyledRow(int indexStyle, Context ctx,
			LinearLayout container, String title, String value) {
		final int NORMAL_THRESHOLD = 42;
		int sizTitle = title != null ?  title.length() : 0;
		int sizValue = value != null ?  value.length() : 0;
		int maxSize = Math.max( sizTitle, sizValue );

		float threshold = ((float) (maxSize * NORMAL_THRESHOLD)) / 100;
		int style = 2;

		if ( sizTitle < threshold )
			style = 1;

		else if ( sizTitle > (maxSize-threshold))
			style = 0;

		createAndAddRow(indexStyle, ctx, container, title, value, style);
	}

	/**
	 * titleStyle 0 means variable title with short value, 1 means short title with variable value,
	 * and any other value makes both variable. Indices 0 and 1 create a ListDat01Item but fill it
	 * with the ListDat03Item display helpers; 3 and 4 use their own item types.
	 */
	private static void createAndAddRow(int indexStyle, Context ctx,
			LinearLayout container, String title, String value, int titleStyle) {
		if (container != null) {
			View view = null;

			switch (indexStyle) {
			case 0:
			case 1:
				view = ListDat01Item
						.createListDat01Item(ctx, container);

				if (titleStyle == 0) {
					ListDat03Item.showVariableTitleShortValue(view, title, value);
				} else {
					if (titleStyle == 1) {
						ListDat03Item.showShortTitleVariableValue(view, title, value);
					} else {
						ListDat03Item.showVariableTitleAndValue(view, title, value);
					}
				}

				// Only index 0 clears the row background; index 1 keeps the item's own.
				if (indexStyle == 0)
					DrawableUtils.setBackgroundCompat(view, null);
				break;
			case 2:
				// Index 2 leaves view null, so no row is added.
				break;
			case 3:
				view = ListDat03Item.createListDat03Item(ctx, container);

				if (titleStyle == 0) {
					ListDat03Item.showVariableTitleShortValue(view, title, value);
				} else {
					if (titleStyle == 1) {
						ListDat03Item.showShortTitleVariableValue(view, title, value);
					} else {
						ListDat03Item.showVariableTitleAndValue(view, title, value);
					}
				}
				break;
			case 4:
				view = ListDat04Item
						.createListDat04Item(ctx, container);

				if (titleStyle == 0) {
					ListDat04Item.showVariableTitleShortValue(view, title, value);
				} else {
					if (titleStyle == 1) {
						ListDat04Item.showShortTitleVariableValue(view, title, value);
					} else {
						ListDat04Item.showVariableTitleAndValue(view, title, value);
					}
				}
				break;
			}

			// Also skips indexStyle values outside 0 to 4, which match no case and leave view
			// null.
			if (view != null)
				container.addView(view);
		}
	}
	
	/**
	 * Same dispatch as createAndAddRow, but each display helper also receives valueStyle for
	 * styling the value.
	 */
	private static void createAndAddColoredRow(int indexStyle, Context ctx,
			LinearLayout container, String title, String value, int titleStyle, int valueStyle) {
		if (container != null) {
			View view = null;

			switch (indexStyle) {
			case 0:
			case 1:
				view = ListDat01Item
						.createListDat01Item(ctx, container);

				if (titleStyle == 0) {
					ListDat03Item.showVariableTitleShortValueColored(
							view, title, value, valueStyle);
				} else {
					if (titleStyle == 1) {
						ListDat03Item.showShortTitleVariableValueColored(
								view, title, value, valueStyle);
					} else {
						ListDat03Item.showVariableTitleAndValueColored(
								view, title, value, valueStyle);
					}
				}

				if (indexStyle == 0)
					DrawableUtils.setBackgroundCompat(view, null);
				break;
			case 2:
				break;
			case 3:
				view = ListDat03Item.createListDat03Item(ctx, container);

				if (titleStyle == 0) {
					ListDat03Item.showVariableTitleShortValueColored(
							view, title, value, valueStyle);
				} else {
					if (titleStyle == 1) {
						ListDat03Item.showShortTitleVariableValueColored(
								view, title, value, valueStyle);
					} else {
						ListDat03Item.showVariableTitleAndValueColored(
								view, title, value, valueStyle);
					}
				}
				break;
			case 4:
				view = ListDat04Item
						.createListDat04Item(ctx, container);

				if (titleStyle == 0) {
					ListDat04Item.showVariableTitleShortValueColored(
							view, title, value, valueStyle);
				} else {
					if (titleStyle == 1) {
						ListDat04Item.showShortTitleVariableValueColored(
								view, title, value, valueStyle);
					} else {
						ListDat04Item.showVariableTitleAndValueColored(
								view, title, value, valueStyle);
					}
				}
				break;
			}

			if (view != null)
				container.addView(view);
		}
	}

}
