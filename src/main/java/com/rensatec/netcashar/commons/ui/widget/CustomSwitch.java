package com.rensatec.netcashar.commons.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Switch;

import com.rensatec.netcashar.core.ui.FontManager;

/**
 * Switch whose typeface comes from the FontManager: the family comes from the layout attributes,
 * and the style from android:textStyle or later setTypeface calls.
 */
public class CustomSwitch extends Switch {

	private FontManager.FontStyle textStyle;
	private FontManager.FontFamily fontStyle;

	/**
	 * Instantiates a new custom switch.
	 *
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public CustomSwitch(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.init(context, attrs, 0);
	}

	/**
	 * Inits the.
	 *
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 * @param defStyle
	 *            the def style
	 */
	private void init(final Context context, final AttributeSet attrs, final int defStyle) {
		if (isInEditMode())
			return;
		this.fontStyle = CustomWidgetUtils.readFontStyle(context, attrs, defStyle);
		// If setTypeface(Typeface, int) already ran during the superclass constructor, the style
		// it recorded is kept; only otherwise is android:textStyle read.
		if (this.textStyle == null)
			this.textStyle = CustomWidgetUtils.readTextStyle(attrs);
		this.applyTypeface();
	}

	/**
	 * Apply typeface.
	 */
	private void applyTypeface() {
        // Null when there is no family or the context is not a BaseFragmentActivity; the current
        // typeface then stays as it is.
        final Typeface tfont = CustomWidgetUtils.createTypeface(getContext(), this.fontStyle, this.textStyle);
        if (tfont != null)
            this.setTypeface(tfont);
    }
	
	
	/* (non-Javadoc)
	 * @see android.widget.TextView#setTypeface(android.graphics.Typeface, int)
	 */
	@Override
	public void setTypeface(final Typeface typeface, final int style) {
		// In edit mode init returned early and no family was read, so the request goes straight to
		// Switch.
		if (this.isInEditMode())
			super.setTypeface(typeface, style);
		else {
			// Only the style int is used: 1 maps to BOLD, 2 to ITALIC, anything else to NORMAL.
			// The typeface argument itself is not applied.
			this.textStyle = CustomWidgetUtils.toTextStyle(style);
			this.applyTypeface();
		}
	}
}
