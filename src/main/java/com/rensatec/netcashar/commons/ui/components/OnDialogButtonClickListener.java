package com.rensatec.netcashar.commons.ui.components;

import android.view.View;

/**
 * Used when a button is clicked in our own implementation of <i>Dialog Fragment</i>
 */
public interface OnDialogButtonClickListener {

    /**
     * buttonId is the button's tag: 2 for positive, 1 for negative.
     */
    void onButtonClick(BaseDialogFragment dialog, int buttonId, View buttonView);

}
