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
	public StyledTextBuilder appendText(CharSequence text){
		return add(text);
	}
	/**
	 * The span covers exactly the appended text; flags are those of Spanned (SPAN_*).
	 */
	public StyledTextBuilder addStyled(CharSequence text, Object span, int flags){
		append(text, span, flags);
		return this;
	}
	public StyledTextBuilder appendStyled(CharSequence text, Object span, int flags){
		return addStyled(text, span, flags);
	}
}
