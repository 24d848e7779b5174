/*
 * Builds dialogs whose view is assembled in code: a header with a title and a close button, then
 * the subclass's content layout, then an optional buttons layout. Subclasses build the view
 * through createViewWithContent or createViewWithTitle. The title view and close button are
 * created there, so setTitleText and the close handling do nothing until then. onClick handles
 * only the close button. Process lookup and session expiry go through the host
 * BaseFragmentActivity, and the components come from sessionComponent, set on attach.
 */
package com.rensatec.netcashar.commons.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment;
import com.rensatec.netcashar.commons.ui.components.OnDialogButtonClickListener;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.process.BaseProcess;

/**
 * Dialog whose view is a title row with a close button above the content layout the subclass
 * gives, and optionally a buttons layout below it.
 */
public abstract class CustomizableDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Closes the dialog; subclasses may hide it.
     */
    protected View closeButton;

    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the platform dialog title, since the header built below shows its
        // own; the current theme is kept.
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    protected View createViewWithContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState,
                                         int layoutResId) {
        // Same view with no buttons section (buttons id 0).
        return createViewWithTitle(inflater, container, savedInstanceState, layoutResId, 0);
    }

    /**
     * A buttonsLayoutResId of 0 adds no buttons.
     */
    protected View createViewWithTitle(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState,
                                       int layoutResId, int buttonsLayoutResId) {
        Context context = inflater.getContext();
        // 16dp in pixels; e.g. at density 2.0 the left padding is 32 px and the other sides 16 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(padding, padding / 2, padding / 2, padding / 2);
        titleView = new TextView(context);
        titleView.setTextAppearance(android.R.style.TextAppearance_Medium);
        // Width 0 with weight 1 lets the title take all the room left of the close button.
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ImageButton close = new ImageButton(context);
        close.setImageResource(R.drawable.icon_icn_t_iconlib_g14);
        // A null background removes the button's default frame, leaving only the icon.
        close.setBackground(null);
        close.setContentDescription(getString(R.string.close));
        close.setOnClickListener(this);
        header.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Each call builds a new header, so closeButton and titleView refer to the most recently
        // built view.
        closeButton = close;
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Inflated with root as parent so the layout's LinearLayout params apply, then added after
        // the header.
        root.addView(inflater.inflate(layoutResId, root, false));
        if (buttonsLayoutResId != 0) {
            root.addView(inflater.inflate(buttonsLayoutResId, root, false));
        }
        return root;
    }

    /**
     * The close button dismisses the dialog; other views are left to the subclass.
     */
    @Override
    public void onClick(View view) {
        // Compared by identity, so a subclass that overrides onClick must call super for the close
        // button to keep working.
        if (view == closeButton) {
            dismissDialog();
        }
    }

    public void setTitleText(int resId) {
        setTitleText(getString(resId));
    }

    public void setTitleText(String title) {
        // Called before the view is built, the title is dropped, not kept for later.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * The logger handed to the view injector.
     */
    public AppComponents.Logger getLogger() {
        // Null before onAttach, or when the application is not a NetCashApplication.
        return sessionComponent != null ? sessionComponent.getLogger() : null;
    }

    public AppComponents getToolbox() {
        return sessionComponent;
    }

    /**
     * The process registered under the id, or null; ProcessActivity creates it when missing.
     */
    protected BaseProcess findProcess(Class<? extends BaseProcess> processClass, String id) {
        BaseFragmentActivity activity = getBaseActivity();
        return activity != null ? activity.findProcess(processClass, id) : null;
    }

    /**
     * Hands the expired session to the host activity.
     */
    public void endSession() {
        BaseFragmentActivity activity = getBaseActivity();
        // Without a BaseFragmentActivity host the call does nothing.
        if (activity != null) {
            activity.endSessionDueToExpiration();
        }
    }

    /**
     * Shows the message in an alert over this dialog; accept closes the alert.
     */
    public void showDialogMessage(String title, String message) {
        // The alert is shown through this fragment's own fragment manager, next to this dialog
        // rather than inside it.
        NetCashAlertDialogFragment.newInstance(title, message, getString(R.string.accept), null,
                new OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(com.rensatec.netcashar.commons.ui.components.BaseDialogFragment dialog,
                                              int whichButton, View view) {
                        // Any button dismisses the alert; whichButton is not checked.
                        dialog.dismiss();
                    }
                }).show(getParentFragmentManager(), NetCashAlertDialogFragment.class.getName());
    }
}
