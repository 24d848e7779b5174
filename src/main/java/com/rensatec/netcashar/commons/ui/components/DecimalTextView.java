/*
 * Shows an amount string with the part before the last locale decimal separator at the view's text
 * size, and the separator plus the rest in a smaller TextAppearanceSpan. Every setter funnels into
 * setFormattedAmount. It also re-applies the spans when Saveable state is restored, so a restored
 * amount looks the same as one set directly.
 */
package com.rensatec.netcashar.commons.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.util.Tools;
import app.inject.state.Saveable;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;

public class DecimalTextView extends CustomTextView implements Saveable {

	/**
	 * -1 means unset, so setFormattedAmount falls back to 75% of the text size; a value given
	 * through setDecimalTextSize only takes effect on the next amount set.
	 */
	private float decimalTextSize = -1;

	public DecimalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		if (context != null && attrs != null) {
			// Entry 0 of R.styleable.DecimalTextView is read as the decimal text size; 0 or a missing
			// value keeps the default.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DecimalTextView, defStyle, 0);
			if (a != null) {
				float decTextSize = a.getDimension(0, 0);
				if (decTextSize > 0) {
					setDecimalTextSize(decTextSize);
				}
				a.recycle();
			}
		}
	}
	
	private void setFormattedAmount(String str) {
		SpannableString spannable = null;
		// An empty or null string sets null text, and text without the locale separator is shown
		// with no spans.
		if (!TextUtils.isEmpty(str)) {
			spannable = new SpannableString(str);
			String decimalString = Character.toString(DecimalFormatSymbols.getInstance().getDecimalSeparator());
			if (str.contains(decimalString)) {
				// The last separator is used and the second span starts at it, so the separator
				// itself is drawn small: with separator ',' and a 40px text size, "12,50" gets
				// 40px over 0..2 and 30px over 2..5.
				int decimalSepPos = str.lastIndexOf(decimalString);
				// The integer part keeps the full text size
				int fontSize = (int) getTextSize();
				spannable.setSpan(new TextAppearanceSpan(null, 0, fontSize, null, null), 0, decimalSepPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Set a specific or a default size
				int decimalFontSize = (int) (decimalTextSize == -1 ? fontSize * 0.75 : decimalTextSize);
				spannable.setSpan(new TextAppearanceSpan(null, 0, decimalFontSize, null, null), decimalSepPos, str.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		setText(spannable);
	}
	
	/* Public Methods */
	public void setDoubleAmount(Double amount, String currencyCode) {
		setFormattedAmount(Tools.formatWithSymbol(amount, currencyCode));
	}
	
	public void setBigDecimalAmount(BigDecimal amount, String currencyCode) {
		setFormattedAmount(Tools.formatBigCurrencyDigits(amount, currencyCode, 2));
	}
	
	/**
	 * Formatted as needed - Example: 0,03
	 */
	public void setDecimal(String str) {
		setFormattedAmount(str);
	}
	
	public void setDecimalTextSize(float decimalTextSize) {
		this.decimalTextSize = decimalTextSize;
	}

	/* Saveable: the shown amount, under a key of this view's id */
	@Override
	public void restoreState(Bundle in) {
		String key = "DecimalTextView.text." + getId();
		if (in.containsKey(key)) {
			setFormattedAmount(in.getString(key));
		}
	}

	@Override
	public void saveState(Bundle out) {
		// Only the plain characters are saved; restoreState re-creates the spans from them.
		out.putString("DecimalTextView.text." + getId(), getText() != null ? getText().toString() : null);
	}
}
