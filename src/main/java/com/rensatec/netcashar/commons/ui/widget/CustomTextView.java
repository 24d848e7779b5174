package com.rensatec.netcashar.commons.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.ui.FontManager;

/**
 * The Class CustomTextView.
 */
public class CustomTextView extends TextView {

	/** The error state set. */
	private static final int[] errorStateSet=new int[] {R.attr.state_error};
	
	/** The text style. */
	private FontManager.FontStyle textStyle;
	
	/** The font style. */
	private FontManager.FontFamily fontStyle;

	/** The error. */
	private boolean error;

	/** The fading width. */
	private float fadingWidth=0;

	/** The fading gradient. */
	private LinearGradient fadingGradient;

	/**
	 * Instantiates a new custom text view.
	 *
	 * @param context
	 *            the context
	 */
	public CustomTextView(final Context context) {
		super(context);
		this.init(context, null, 0);
	}

	/**
	 * Instantiates a new custom text view.
	 *
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public CustomTextView(final Context context, final AttributeSet attrs) {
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
		if (this.textStyle == null)
			this.textStyle = CustomWidgetUtils.readTextStyle(attrs);
		this.applyTypeface();

		// The fade width is read from index 0 of R.styleable.CustomTextView. A value of 0 or less leaves
		// fading off. Only the width is stored here; the gradient is built in onSizeChanged.
		float fwidth = 0;
		if (context != null && attrs != null) {
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView , defStyle, 0);
			if (a != null) {
				fwidth = a.getDimension(0, 0);
				if (fwidth > 0)
					setFadingGradient(fwidth);
				a.recycle();
			}
		}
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
	 * @see android.widget.TextView#onCreateDrawableState(int)
	 */
	@Override
	protected int[] onCreateDrawableState(final int extraSpace) {
		if (isInEditMode())
			return super.onCreateDrawableState(extraSpace);
		else {

			// One extra slot is reserved so mergeDrawableStates has room to append the error
			// state.
			final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
			if(this.error)
				TextView.mergeDrawableStates(drawableState, errorStateSet);
			return drawableState;
		}
	}	

	/* (non-Javadoc)
	 * @see android.widget.TextView#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(final Canvas canvas) {
		final Layout vlayout = this.getLayout();
		// Fading applies only to single-line text, and only once onSizeChanged has built the
		// gradient.
		if (this.fadingGradient != null && vlayout != null && vlayout.getLineCount() == 1) {
			final Paint paint = this.getPaint();
			final int width = getWidth();
			final int height = this.getHeight();

			float top = 0;
			float bottom = height;
			float left = 0; 
			float right = width;
			float fwidth = 0;

			// This is the width available for text, plus one. For example, a width of 200 with
			// paddings of 10 and 10 gives 181.
			fwidth = width + 1 - this.getCompoundPaddingLeft() - this.getCompoundPaddingRight();

			final float fullWidth = vlayout.getLineWidth(0);
			// Clipping and fading happen only when the line is wider than the space available.
			if (fwidth < fullWidth) {
				top = 0;
				bottom = height;
				left = 0;

				// The solid part ends fadingWidth before the edge. With 181 and 40, it is drawn
				// from 0 to 141 and the faded part from 141 to 200. If fadingWidth is not less
				// than the space, the whole line is drawn faded.
				if (fwidth > this.fadingWidth)
					right = fwidth - this.fadingWidth;
				else
					right = 0;

				canvas.save();
				canvas.clipRect(left, top, right, bottom);
				super.onDraw(canvas);
				canvas.restore();

				// Draw the remaining part with the fading shader
				paint.setShader(this.fadingGradient);
				// The faded pass is drawn with the shadow removed from the paint.
				paint.clearShadowLayer();
				left = right;
				right = width;
				canvas.save();
				canvas.clipRect(left, top, right, bottom);
				super.onDraw(canvas);
				canvas.restore();
				// The paint is shared with later draws, so the shader must be removed or all text
				// would fade, and the shadow is put back.
				paint.setShader(null);
				paint.setShadowLayer(this.getShadowRadius(), this.getShadowDx(), this.getShadowDy(), this.getShadowColor());
			} else {
				// Clears any shader left on the paint when the text fits.
				paint.setShader(null);
				super.onDraw(canvas);
			}
		} else {
			super.onDraw(canvas);
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.TextView#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The gradient depends on the width, so it is rebuilt on every size change. A fading width
		// set after layout takes effect only at the next size change.
		if (this.fadingWidth > 0) {
			final int color1 = this.getCurrentTextColor();
			// Same RGB with alpha 0, so text fades to transparent. For example, 0xFF333333 becomes
			// 0x00333333.
			final int color2 = color1 & 0X00FFFFFF;
			float x0 = 0;
			// The gradient covers the last fadingWidth pixels of the content width. With x1 = 180
			// and a fade of 40, x0 = 140. If the content is narrower than the fade, it starts at
			// 0.
			float x1 = w - this.getCompoundPaddingLeft() - this.getCompoundPaddingRight();
			if (x1 > this.fadingWidth)
				x0 = x1 - this.fadingWidth;
			// CLAMP keeps color1 left of x0 and full transparency right of x1.
			this.fadingGradient = new LinearGradient(x0, 0, x1, 0, color1, color2, Shader.TileMode.CLAMP);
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
		// This triggers onCreateDrawableState, so the error state is added or removed.
		this.refreshDrawableState();
	}	

	/**
	 * Sets the fading gradient.
	 *
	 * @param width
	 *            the new fading gradient
	 */
	public void setFadingGradient(final float width) {
		// Only stores the width. No gradient exists until the next onSizeChanged.
		this.fadingWidth = width;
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
			this.textStyle = CustomWidgetUtils.toTextStyle(style);
			this.applyTypeface();
		}
	}
}
