/*
 * Inflates a layout without attaching it to the parent, which only supplies the layout parameters,
 * and stores the given tag on the resulting view.
 */
package com.rensatec.netcashar.commons.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseViewHelper {

    public static View inflateWithTag(Context context, ViewGroup parent, String tag, int layout) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layout, parent, false);
        if (view != null) {
            view.setTag(tag);
        }
        return view;
    }
}
