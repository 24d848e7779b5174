/*
 * Inflates the option menu layout and keeps a reference to its container for callers to fill
 * through getContainerFrameLayout.
 */
package com.rensatec.netcashar.commons.ui.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.rensatec.netcashar.R;

public class OptionMenuComponent extends FrameLayout {

    private RelativeLayout containerLayout;

    public OptionMenuComponent(Context context) {
        super(context);

        // initialize our views
        initView(context);
    }

    private void initView(Context context) {
        // attachToRoot is false, so the inflated root is returned and the container is looked up
        // inside it.
        View rootView = LayoutInflater.from(context).inflate(R.layout.component_option_menu, this, false);
        containerLayout = (RelativeLayout) rootView.findViewById(R.id.containerFrameLayout);
    }

    public RelativeLayout getContainerFrameLayout() {
        return containerLayout;
    }

}
