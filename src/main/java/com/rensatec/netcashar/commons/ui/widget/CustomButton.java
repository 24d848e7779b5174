package com.rensatec.netcashar.commons.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.ui.FontManager;

/**
 * Extension of regular {@link Button} that supports automatic custom fonts selection.
 *
 * @see CustomWidgetUtils for more information
 */
public class CustomButton extends Button {
    /**
     * Extra drawable state added while the error flag is set, so selectors can style the error.
     */
    private static final int[] ERROR_STATE_SET = {R.attr.state_error};

    private boolean error;
    private FontManager.FontFamily fontStyle;
    private FontManager.FontStyle textStyle;

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (isInEditMode()) {
            // Custom fonts are not applied in the layout editor
            return;
        }

        this.fontStyle = CustomWidgetUtils.readFontStyle(context, null, defStyle);
        // The superclass constructor may already have set textStyle by calling the overridden
        // setTypeface. The attribute value is used only when it has not.
        if (this.textStyle == null) {
            this.textStyle = CustomWidgetUtils.readTextStyle(attrs);
        }

        this.applyTypeface();
    }

    private void applyTypeface() {
        Typeface typeface = CustomWidgetUtils.createTypeface(getContext(), fontStyle, textStyle);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (isInEditMode()) {
            // The error state is not added in the layout editor
            return super.onCreateDrawableState(extraSpace);
        }

        // Reserves one slot so state_error can be merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (error) {
            mergeDrawableStates(drawableState, ERROR_STATE_SET);
        }
        return drawableState;
    }

    /**
     * Refreshes the drawable state on every call, even when the flag is unchanged.
     */
    public void setError(boolean error) {
        this.error = error;
        this.refreshDrawableState();
    }

    /**
     * Override the default font style.
     *
     * @param fontStyle font style to set.
     */
    public void setFontStyle(FontManager.FontFamily fontStyle) {
        this.fontStyle = fontStyle;
        this.applyTypeface();
    }

    /**
     * Override the default text style.
     *
     * @param textStyle text style to set.
     */
    public void setTextStyle(FontManager.FontStyle textStyle) {
        this.textStyle = textStyle;
        this.applyTypeface();
    }

    /**
     * Outside the layout editor the given Typeface is dropped. Only its style is kept, and the
     * custom font is rebuilt from it.
     */
    @Override
    public void setTypeface(Typeface tf, int style) {
        if (this.isInEditMode()) {
            // Redirect the call to the base class
            super.setTypeface(tf, style);
        } else {
            this.textStyle = CustomWidgetUtils.toTextStyle(style);
            this.applyTypeface();
        }
    }
}
