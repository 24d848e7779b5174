/*
 * Binds the checked state and the label of a switch item and forwards user toggles to a
 * SwitchChangeListener. A SwitchHolder cached in the view's tag limits the Switch lookup to the
 * first call for each view. setSwitchChecked detaches the listener while it changes the state, so
 * binding does not trigger a callback. setSwitchText only sets the text and attaches a new
 * listener.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;

public class SwitchItemUi extends BaseViewHelper {


    // ================================================================================================================
    // BASIC METHODS
    // ================================================================================================================

    /** Holder pattern */
    static class SwitchHolder {
        Switch switchView;
    }

    /**
     * Reuses the holder stored in the tag; otherwise it creates one, looks up the Switch and
     * stores the holder, replacing any other tag on the view. If the layout lacks the id,
     * switchView stays null and the callers do nothing.
     */
    private static SwitchHolder getHolder(View view) {
        SwitchHolder holder;
        if (view.getTag() instanceof SwitchHolder) {
            holder = (SwitchHolder) view.getTag();
        } else {
            holder = new SwitchHolder();
            holder.switchView = (Switch) view.findViewById(R.id.switchItem);
            view.setTag(holder);
        }
        return holder;
    }

    // ================================================================================================================
    // BIND METHODS
    // ================================================================================================================
    public static void setSwitchChecked(final View view, boolean isChecked, final SwitchChangeListener listener) {
        SwitchHolder holder = getHolder(view);
        if (holder.switchView != null) {
            // Clearing the listener before setChecked stops a bind, for example on a recycled row,
            // from reporting the change to the previous listener; the new listener is attached
            // only after the state is set.
            holder.switchView.setOnCheckedChangeListener(null);
            holder.switchView.setChecked(isChecked);
            holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // A null listener makes the callback do nothing; the listener receives the
                    // item view, not the Switch.
                    if (listener != null) {
                        listener.onSwitchChanged(view, isChecked);
                    }
                }
            });
        }
    }

    public static void setSwitchText(final View view, String text, final SwitchChangeListener listener) {
        SwitchHolder holder = getHolder(view);
        if (holder.switchView != null) {
            // The listener passed here replaces the one attached by setSwitchChecked, so whichever
            // method runs last decides who is notified.
            holder.switchView.setText(text);
            holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (listener != null) {
                        listener.onSwitchChanged(view, isChecked);
                    }
                }
            });
        }
    }


    /**
     * Called with the item view and the new checked state whenever the switch changes after
     * binding.
     */
    public interface SwitchChangeListener {
        void onSwitchChanged(View view, boolean isChecked);
    }

}
