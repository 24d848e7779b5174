package com.rensatec.netcashar.commons.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.ui.FontManager;
import com.rensatec.netcashar.util.Tools;

/**
 * Extension of regular {@link EditText} that supports automatic custom fonts selection.
 *
 * @see CustomWidgetUtils for more information
 */
public class CustomEditText extends EditText {

    /**
     * Extra drawable state added while the error flag is set, so selectors can style the error.
     */
    private static final int[] ERROR_STATE_SET = {R.attr.state_error};

    public interface OnDeleteKeyListener {
        void onDeleteKey(CustomEditText view);
    }

    private OnDeleteKeyListener deleteKeyListener;
    private boolean error;
    private FontManager.FontFamily fontStyle;
    private FontManager.FontStyle textStyle;
    /**
     * Read from index 0 of R.styleable.CustomEditText and defaults to false. When true,
     * onCreateInputConnection rewrites the IME options.
     */
    private boolean flagFromAttributes;
    private String programmaticText;


    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs, 0);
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

        if (context != null && attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
            flagFromAttributes = array.getBoolean(0, false);
            // The TypedArray is recycled right after the single read.
            array.recycle();
        }

        this.applyTypeface();
    }

    private void applyTypeface() {
        Typeface typeface = CustomWidgetUtils.createTypeface(getContext(), fontStyle, textStyle);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    /**
     * Update the programmatic text value.
     * The value will be compared to the current value; if they are the same the internal
     * value will not be changed.
     * @param text new text to set.
     * @return a boolean indicating whether the value actually changed.
     */
    public boolean updateProgrammaticText(CharSequence text) {
        // Two nulls count as equal. The displayed text is never touched here; only the stored
        // value changes.
        final String newText = text != null ? text.toString() : null;
        final boolean theyAreEqual =
                programmaticText != null ? text != null && programmaticText.equals(newText) : text == null;
        if (!theyAreEqual) {
            programmaticText = newText;
        }
        return !theyAreEqual;
    }

    public CharSequence getProgrammaticText() {
        return programmaticText;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (isInEditMode()) {
            // The error state is not added in the layout editor
            return super.onCreateDrawableState(extraSpace);
        }

        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (error) {
            mergeDrawableStates(drawableState, ERROR_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Without a connection, there is nothing to wrap and the delete listener is not installed.
        if (connection == null) {
            return null;
        }
        DeleteKeyInputConnection delegate = new DeleteKeyInputConnection(connection);
        if (flagFromAttributes) {
            // Replace the action with "done" and clear the no-enter-action flag
            int action = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
            // This is a bit test on action values. Any action sharing a bit with DONE (6) is
            // replaced, such as SEARCH (3) or NEXT (5). UNSPECIFIED (0) and NONE (1) are kept.
            if ((action & EditorInfo.IME_ACTION_DONE) != 0) {
                // The action is a subset of imeOptions, so the XOR clears exactly its bits before
                // DONE is set.
                outAttrs.imeOptions = (outAttrs.imeOptions ^ action) | EditorInfo.IME_ACTION_DONE;
            }
            if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
                outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
            }
        }
        // The wrapper is returned whether or not the flag is set.
        return delegate;
    }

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

    public void setOnDeleteKeyListener(OnDeleteKeyListener listener) {
        this.deleteKeyListener = listener;
    }

    public void setProgrammaticText(CharSequence text) {
        Tools.logWarning("CustomEditText", "setProgrammaticText to: " + text);
        // Stored before setText, so TextWatchers fired by setText already see the new programmatic
        // value.
        this.programmaticText = text != null ? text.toString() : null;
        this.setText(text);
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

    private class DeleteKeyInputConnection extends InputConnectionWrapper {

        private DeleteKeyInputConnection(InputConnection target) {
            super(target, true);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // The listener runs after the deletion, whatever its result. Only IME deletions
            // through deleteSurroundingText reach it.
            final boolean result = super.deleteSurroundingText(beforeLength, afterLength);
            if (deleteKeyListener != null) {
                deleteKeyListener.onDeleteKey(CustomEditText.this);
            }
            return result;
        }
    }
}
