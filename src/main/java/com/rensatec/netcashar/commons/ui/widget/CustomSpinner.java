/*
 * Spinner that can show an error drawable state and reports when setSelection(int) picks the same
 * position it picked last time. It also stores a programmatic position that callers set and read
 * back, logging each change.
 */
package com.rensatec.netcashar.commons.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.util.Tools;

public class CustomSpinner extends Spinner {
    private static final int[] ERROR_STATE_SET = {R.attr.state_error};

    public interface OnItemSelectedUnchangedItemListener {
        void onItemSelectedUnchanged(int position);
    }

    private boolean error;
    /**
     * Starts at 0, so a first setSelection(0) already counts as unchanged.
     */
    private int previousSelection;

    private OnItemSelectedUnchangedItemListener unchangedItemListener;
    /**
     * Stays -1 until set through setProgrammaticPosition or setProgrammaticSelection.
     */
    protected int programmaticPosition;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.programmaticPosition = -1;
        this.previousSelection = 0;
    }

    public int getProgrammaticPosition() {
        return programmaticPosition;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (isInEditMode()) {
            // The error state is not added in the layout editor
            return super.onCreateDrawableState(extraSpace);
        }

        // Asks for one extra slot so the error state can be merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (error) {
            mergeDrawableStates(drawableState, ERROR_STATE_SET);
        }
        return drawableState;
    }

    public void setError(boolean error) {
        // Refreshes the drawable state only when the flag actually changes.
        if (this.error != error) {
            this.error = error;
            this.refreshDrawableState();
        }
    }

    public void setOnItemSelectedUnchangedItemListener(OnItemSelectedUnchangedItemListener listener) {
        unchangedItemListener = listener;
    }

    public void setProgrammaticPosition(int pos) {
        Tools.logWarning("CustomSpinner", "setProgrammaticPosition to: " + pos);
        this.programmaticPosition = pos;
    }

    public void setProgrammaticSelection(int position) {
        Tools.logWarning("CustomSpinner", "setProgrammaticSelection to: " + position);
        this.programmaticPosition = position;
        this.setSelection(position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // Does not update previousSelection or notify the unchanged-item listener.
        super.setSelection(position, animate);
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);

        // E.g. calling setSelection(2) twice fires onItemSelectedUnchanged(2) on the second call;
        // the position is recorded even when no listener is set.
        if (unchangedItemListener != null && previousSelection == position) {
            unchangedItemListener.onItemSelectedUnchanged(position);
        }

        previousSelection = position;
    }
}
