/*
 * RadioGroup that adds no behaviour and has only the XML inflation constructor.
 */
package com.rensatec.netcashar.commons.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class CustomRadioGroup extends RadioGroup {

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
