package com.rensatec.netcashar.format;

import android.text.SpannableStringBuilder;

/**
 * Text built piece by piece, where a piece may carry a style span (bold, colour...). It is itself
 * the CharSequence given to TextView.setText.
 */
public class StyledTextBuilder extends SpannableStringBuilder {
	public StyledTextBuilder add(CharSequence text){
		append(text);
		return this;
	}
	/**
	 * The span covers exactly the appended text; flags are those of Spanned (SPAN_*).
	 */
	public StyledTextBuilder addStyled(CharSequence text, Object span, int flags){
		append(text, span, flags);
		return this;
	}
}
