/*
 * Inflates the information layout without attaching it to the parent and sets its text by looking
 * up infoTextView inside it.
 */
package com.rensatec.netcashar.commons.ui.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

/**
 * This component has only the information text. To be used when another screen use a InformationText elsewhere.
 */
public class InformationComponentUtils {
    public static View createView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.component_information, parent, false);
        if (view != null) {
            // The fixed tag lets other code find this view with findViewWithTag.
            view.setTag("com.rensatec.netcashar.commons.ui.components.InformationComponent");
        }

        return view;
    }

    /**
     * Expects a view created by createView; a view without an infoTextView child fails here.
     */
    public static void setInfoText(View informationView, String text) {
        ((CustomTextView) informationView.findViewById(R.id.infoTextView)).setText(text);
    }
}
