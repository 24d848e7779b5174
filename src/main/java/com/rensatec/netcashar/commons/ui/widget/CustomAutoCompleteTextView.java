package com.rensatec.netcashar.commons.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.ui.FontManager;

/**
 * AutoCompleteTextView with FontManager typefaces and an extra error drawable state set through
 * setError.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

	/** The error state set. */
	private static final int[] errorStateSet=new int[] {R.attr.state_error};
	
	/** The text style. */
	private FontManager.FontStyle textStyle;
	
	/** The font style. */
	private FontManager.FontFamily fontStyle;

	/** The error. */
	private boolean error;


	/**
	 * Instantiates a new custom auto complete text view.
	 *
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public CustomAutoCompleteTextView(final Context context, final AttributeSet attrs) {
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
		// The attributes are not passed here, so the family is always FontManager.DEFAULT_FAMILY
		// until setFontStyle is called.
		this.fontStyle = CustomWidgetUtils.readFontStyle(context, null, defStyle);
		// If setTypeface(Typeface, int) ran during the superclass constructor, that style is kept.
		if (this.textStyle == null)
			this.textStyle = CustomWidgetUtils.readTextStyle(attrs);
		this.applyTypeface();
	}

	/**
	 * Apply typeface.
	 */
	private void applyTypeface() {
		final Typeface tfont = CustomWidgetUtils.createTypeface(getContext(), this.fontStyle, this.textStyle);
		if (tfont != null)
			this.setTypeface(tfont);
	}


	/* (non-Javadoc)
	 * @see android.widget.AutoCompleteTextView#onCreateDrawableState(int)
	 */
	@Override
	protected int[] onCreateDrawableState(final int extraSpace) {
		if (isInEditMode())
			return super.onCreateDrawableState(extraSpace);
		else {

			// One extra slot is reserved so mergeDrawableStates can append the error state.
			final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
			if(this.error)
				AutoCompleteTextView.mergeDrawableStates(drawableState, errorStateSet);
			return drawableState;
		}
	}


	/**
	 * Sets the error.
	 *
	 * @param error
	 *            the new error
	 */
	public void setError(final boolean error) {
		this.error=error;
		// This triggers onCreateDrawableState, which adds or drops the error state.
		this.refreshDrawableState();
	}	


	/**
	 * Sets the font style.
	 *
	 * @param fontStyle
	 *            the new font style
	 */
	public void setFontStyle(final FontManager.FontFamily fontStyle) {
		this.fontStyle = fontStyle;
		this.applyTypeface();
	}

	/**
	 * Sets the text style.
	 *
	 * @param textStyle
	 *            the new text style
	 */
	public void setTextStyle(final FontManager.FontStyle textStyle) {
		this.textStyle = textStyle;
		this.applyTypeface();
	}


	/* (non-Javadoc)
	 * @see android.widget.TextView#setTypeface(android.graphics.Typeface, int)
	 */
	@Override
	public void setTypeface(final Typeface typeface, final int style) {
		if (this.isInEditMode())
			super.setTypeface(typeface, style);
		else {
			// Only the style int is kept (1 BOLD, 2 ITALIC, else NORMAL); the typeface is rebuilt
			// from the current family.
			this.textStyle = CustomWidgetUtils.toTextStyle(style);
			this.applyTypeface();
		}
	}
}
