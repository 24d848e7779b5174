/*
 * Text field for amounts that shows the currency code as text drawn at its right end. The code
 * starts from Tools.getCurrencyCode. updateCurrencyDrawable rebuilds the CurrencyDrawable whenever
 * the currency or the text size changes, so the label keeps the field's typeface and size.
 */
package com.rensatec.netcashar.commons.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.util.Tools;

public class AmoutEditText extends EditText {

	/**
	 * Draws the currency text as a drawable so that it can sit in the right compound drawable
	 * slot. Its size is measured from the text bounds at the given pixel size.
	 */
	private class CurrencyDrawable extends Drawable {

		private final String currencyText;
		private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		private Rect bounds = new Rect();

		public CurrencyDrawable(String currency, float sizeInPixels) {
			currencyText = currency;

			textPaint.setTypeface(AmoutEditText.this.getTypeface());
			textPaint.setColor(getResources().getColor(R.color.b1));
			textPaint.setStyle(Paint.Style.STROKE);
			updateTextSize(sizeInPixels);
		}

		public void updateTextSize(float textSizeInPixels) {
			textPaint.setTextSize(textSizeInPixels);
			textPaint.getTextBounds(currencyText, 0, currencyText.length(),
					bounds);
			// Compound drawables are laid out from these bounds, so they have to be recomputed
			// each time the text size changes.
			setBounds(0, bounds.height(), bounds.width(), 0);
		}

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			// The text is centered on the drawable's current bounds, shifted by the measured text
			// center, and y 0 is the text baseline.
			canvas.drawText(currencyText, bounds.centerX() - this.bounds.centerX(), 0,
					textPaint);
		}

		@Override
		public void setAlpha(int alpha) {
			textPaint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			textPaint.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	};

	private String currency;

	public AmoutEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		currency = Tools.getCurrencyCode();
		init();
	}

	private void init() {
		setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		updateCurrencyDrawable();
	}

	private void updateCurrencyDrawable() {
		final CurrencyDrawable drawable = new CurrencyDrawable(currency,
				getTextSize());
		setCompoundDrawables(null, null, drawable, null);
		setCompoundDrawablePadding(Tools.dpToPixelsRes(getResources(), 5));
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		// A null currency becomes an empty string, so text measuring never receives null.
		this.currency = currency != null ? currency : "";
		updateCurrencyDrawable();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		// The drawable is rebuilt after the size changes, so getTextSize already returns the new
		// value for the label.
		updateCurrencyDrawable();
	}

	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		updateCurrencyDrawable();
	}

}
