package com.rensatec.netcashar.commons.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ReplacementTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.widget.CustomEditText;
import com.rensatec.netcashar.util.Tools;
import app.inject.state.Saveable;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

/**
 * An amount field that accepts only a signed decimal with limited integer and decimal digits. The
 * currency code is drawn as the right compound drawable.
 */
public class DecimalEditText extends CustomEditText implements Saveable {
	
	/* Variables */
	private String currency = Tools.getCurrencyCode();
	
	/* UI Methods */
	public DecimalEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	/**
	 * Setting the default decimals also installs the input filters, the separator transformation
	 * and the numeric input type. The currency drawable is then built on top of that.
	 */
	private void initView() {
		setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		setDefaultDecimals();
		updateCurrencyDrawable();
	}
	
	/**
	 * Draws the currency code as text in the field's typeface. Its bounds come from the measured
	 * text, so the compound drawable slot takes the text's width.
	 */
	private class CurrencyDrawable extends Drawable {
		
		private final String currency;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Rect textBounds = new Rect();
	    
	    public CurrencyDrawable(String currency, float textSize) {
	    	this.currency = currency;
	    	paint.setTypeface(DecimalEditText.this.getTypeface());
	    	paint.setColor(DecimalEditText.this.getResources().getColor(R.color.b1));
	    	paint.setStyle(Paint.Style.STROKE);
	    	updateTextSize(textSize);
	    }
	    
	    public void updateTextSize(float textSize) {
	    	paint.setTextSize(textSize);
	    	// The measured text bounds are kept so draw() can centre the text within the
	    	// drawable's bounds.
	    	paint.getTextBounds(this.currency, 0, this.currency.length(), textBounds);
	    	setBounds(0, textBounds.height(), textBounds.width(), 0);
	    }
	    
	    @Override
	    public void draw(Canvas canvas) {
	    	Rect bounds = getBounds();
	    	// The centre of the text's own bounds is subtracted because measured text does not
	    	// have to start at x 0. The baseline sits at y 0.
	    	canvas.drawText(currency, bounds.centerX() - textBounds.centerX(), 0, paint);
	    }
	    
	    @Override
	    public void setAlpha(int alpha) {
	        paint.setAlpha(alpha);
	    }

	    @Override
	    public void setColorFilter(ColorFilter cf) {
	        paint.setColorFilter(cf);
	    }

	    @Override
	    public int getOpacity() {
	        return PixelFormat.TRANSLUCENT;
	    }
	}
	
	private void updateCurrencyDrawable() {
		// The drawable is rebuilt on every call, so it picks up the current currency, typeface and
		// text size.
		setCompoundDrawables(null, null, new CurrencyDrawable(currency, getTextSize()), null);
		setCompoundDrawablePadding(Tools.dpToPixelsRes(getResources(), 5));
	}

	/* Public Methods */
	public BigDecimal getBigDecimal() {
		// Returns null for null, empty or unparsable text, and a parse failure is logged. A comma
		// counts as the decimal point, so "12,50" gives 12.50.
		BigDecimal result = null;
        Editable text = getText();
		if (text != null) {
	        String textStr = text.toString();
	        if (!TextUtils.isEmpty(textStr)) {
				try {
					textStr = textStr.replace(',', '.');
					result = new BigDecimal(textStr);
				} catch (NumberFormatException e) {
					Tools.logError("DecimalEditText", e);
				}
			}
		}
		return result;
	}
	
	public String getCurrency() {
		return currency;
	}
	
	/**
	 * Same rules as getBigDecimal, but the result is a binary double.
	 */
	public Double getDecimal() {
		Double result = null;
        Editable text = getText();
		if (text != null) {
	        String textStr = text.toString();
	        if (!TextUtils.isEmpty(textStr)) {
				try {
					textStr = textStr.replace(',', '.');
					result = Double.parseDouble(textStr);
				} catch (NumberFormatException e) {
					Tools.logError("DecimalEditText", e);
				}
			}
		}
		return result;
	}
	
	public Integer getInteger() {
		Integer result = null;
        Editable text = getText();
		if (text != null) {
	        String textStr = text.toString();
	        if (!TextUtils.isEmpty(textStr)) {
				try {
					// There is no separator conversion, so any text with a separator gives null.
					// Values beyond int range also give null: the 13-digit limit allows
					// "9999999999999", which overflows.
					result = Integer.parseInt(textStr);
				} catch (NumberFormatException e) {
					Tools.logError("DecimalEditText", e);
				}
			}
		}
		return result;
	}

	/**
	 * Get the text with the dot as the decimal separator always.
	 */
	public String getTextWithDotDecimalSeparator() {
		// Uses the default locale's separator, the same one DecimalSeparatorTransformation shows.
		DecimalFormatSymbols dcf = new DecimalFormatSymbols();
		return getText().toString().replace(dcf.getDecimalSeparator(), '.');
	}
	
	public void setDefaultDecimals() {
		setDecimalsNumber(2);
	}
	
	public void setCurrency(String currency) {
		this.currency = (currency == null) ? "" : currency;
		updateCurrencyDrawable();
	}
	
	public void setDecimalsNumber(int decimalsNumber) {
		// The length cap is 13 integer digits plus the decimals plus 1 for the separator, so 16
		// with 2 decimals. A typed sign also counts toward it.
		InputFilter[] filters = {new InputFilter.LengthFilter(DecimalInputFilter.MAX_INTEGER_VALUES + decimalsNumber + 1), new DecimalInputFilter(DecimalInputFilter.MAX_INTEGER_VALUES, decimalsNumber)};
		setFilters(filters);
		// Dots in the stored text are displayed as the locale's separator; the stored text itself
		// keeps the dot.
		setTransformationMethod(new DecimalSeparatorTransformation());
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}
	
	/**
	 * Formats in the default locale with no grouping, so the text parses back. The default of 3
	 * fraction digits rounds 1.2345 to "1.234" or "1,234". Null clears the field.
	 */
	public void setProgrammaticText(Double value) {
		if (value != null) {
			NumberFormat format = NumberFormat.getInstance();
			format.setGroupingUsed(false);
			String text = format.format(value);
			setProgrammaticText(text);
		} else {
			setProgrammaticText("");
		}
	}
	
	/**
	 * Same formatting as setProgrammaticText(Double), but through the ordinary setText path.
	 */
	public void setText(Double value) {
		if (value != null) {
			NumberFormat format = NumberFormat.getInstance();
			format.setGroupingUsed(false);
			String text = format.format(value);
			setText(text);
		} else {
			setText("");
		}
	}
	
	/* Saveable: text and currency, under keys of this view's id */
	@Override
	public void restoreState(Bundle in) {
		String key = "DecimalEditText." + getId();
		if (in.containsKey(key + ".text")) {
			setCurrency(in.getString(key + ".currency"));
			setText(in.getString(key + ".text"));
		}
	}

	@Override
	public void saveState(Bundle out) {
		String key = "DecimalEditText." + getId();
		out.putString(key + ".text", getText() != null ? getText().toString() : "");
		out.putString(key + ".currency", currency);
	}

	@Override
	public void setTextSize(int unit, float size) {
		// The currency drawable is rebuilt after every text size change.
		super.setTextSize(unit, size);
		updateCurrencyDrawable();
	}
	
	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		updateCurrencyDrawable();
	}
	
	/* Nested Classes */
	public static class DecimalInputFilter implements InputFilter {
		/**
		 * Maximum number of digits before the separator.
		 */
		public static final int MAX_INTEGER_VALUES = 13;
	    
	    private int maxDecimals;
	    private int maxIntegers;
	    
	    public DecimalInputFilter(int maxIntegers, int maxDecimals) {
	    	this.maxDecimals = maxDecimals;
	    	this.maxIntegers = maxIntegers;
	    }
	    
	    /**
	     * Android internal function.
	     * When this method is called, the text has not been set yet. So that's why it is necessary to concatenate the source character into the replacement String.
	     * There are to possible cases:
	     * - A new string character was added (dstart == dend)
	     * - A selection was replaced by a new string character (dstart != dend)
	     * @param source New string character
	     * @param start Start of the new string character
	     * @param end End of the new string character
	     * @param dest Current text that makes this object
	     * @param dstart Start of the removed string
	     * @param dend End of the removed string
	     * @return The new string (text) of the TextView that makes this filter
	     */
	    @Override
	    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	    	// Returning null accepts the edit as typed; returning "" rejects the inserted text.
	    	String result = null;
	        try {
	        	// Concatenate the current text and the new string
	        	CharSequence temp = source.subSequence(start, end);
	            String begin = dest.toString().substring(0, dstart);
	            String middle = temp.toString();
	            String finish = dest.toString().substring(dend);
	            String full = begin + middle + finish;
	            
	            // Check the limits
	            // Find decimal separator
	            int decimalSepPos = full.indexOf(".");
	            if (decimalSepPos == -1)
	            	decimalSepPos = full.indexOf(",");
	            if (decimalSepPos < 0) {
	            	// No decimal separator found
	            	begin = full;
	            	middle = "";
	            } else if (decimalSepPos == 0) {
	            	// Decimal separator only found in the first character
	            	begin = "";
	            	middle = full.substring(1);
	            } else {
	            	// Decimal separator found in middle
	            	begin = full.substring(0, decimalSepPos);
	            	middle = full.substring(decimalSepPos + 1);
	            }
	            // Validate
	            if (begin.length() > maxIntegers || middle.length() > maxDecimals)
	            	result = "";
	            // If a deletion still leaves too many integer digits, the removed text is returned
	            // so the deletion is undone. For example, deleting the separator between 13
	            // integer digits and the decimals is undone this way.
	            if (begin.length() > maxIntegers && dest.toString().length() > full.length())
	            	result = dest.toString().substring(dstart, dend);
	        } catch (NumberFormatException e) {
	            Tools.logError("DecimalEditText", e);
	        }
	        return result;
	    }
	}

	public static class DecimalSeparatorTransformation extends ReplacementTransformationMethod {
		
		@Override
		protected char[] getReplacement() {
			// Read on each call so it follows the current default locale.
			DecimalFormatSymbols dfs = new DecimalFormatSymbols();
			return new char[] { dfs.getDecimalSeparator() };
		}

		@Override
		protected char[] getOriginal() {
			return new char[] { '.' };
		}
	}
}
