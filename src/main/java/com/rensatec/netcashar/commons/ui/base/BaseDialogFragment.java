package com.rensatec.netcashar.commons.ui.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.core.AppComponents;

/**
 * Base of the app's dialogs: reaches the application components and the host activity, and tells
 * a listener when the dialog is dismissed.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Set when the dialog is attached to its activity.
     */
    protected AppComponents sessionComponent;

    private DialogInterface.OnDismissListener dismissListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Application application = ((Activity) context).getApplication();
            if (application instanceof NetCashApplication) {
                sessionComponent = ((NetCashApplication) application).getToolbox();
            }
        }
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Dismisses the dialog while it is shown.
     */
    public void dismissDialog() {
        if (isAdded()) {
            dismiss();
        }
    }

    /**
     * Null when the host is not a BaseFragmentActivity.
     */
    public BaseFragmentActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof BaseFragmentActivity ? (BaseFragmentActivity) activity : null;
    }
}
