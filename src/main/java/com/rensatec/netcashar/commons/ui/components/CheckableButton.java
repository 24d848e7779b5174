/*
 * Button that keeps a checked flag and exposes it as android state_checked, so a state-list
 * background or text color can show checked and unchecked looks. setChecked and toggle change the
 * flag and refresh the drawable state. That refresh calls onCreateDrawableState, which adds or
 * leaves out the checked state.
 */
package com.rensatec.netcashar.commons.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Checkable;

import com.rensatec.netcashar.commons.ui.widget.CustomButton;

/**
 * Checkable Button
 */
public class CheckableButton extends CustomButton implements Checkable {

    private boolean checked;
    private static final int[] checkedState = {android.R.attr.state_checked};

    public CheckableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // one extra slot for the checked state
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedState);
        }

        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

}
