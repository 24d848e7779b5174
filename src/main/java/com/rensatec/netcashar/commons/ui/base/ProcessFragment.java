package com.rensatec.netcashar.commons.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.core.ui.options.ContextualOptionsDialogFragment;
import com.rensatec.netcashar.util.MonthNameFormatter;
import com.rensatec.netcashar.util.TrackingEventMap;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.io.process.ProcessListener;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Fragment base that obtains processes from its host activity and hides loading when a process
 * fails or is cancelled.
 */
public abstract class ProcessFragment extends BaseFragment implements ProcessListener {


    public ProcessFragment() {


    }


    /**
     * Returns null while there is no host activity.
     */
    protected <T extends BaseProcess> T createProcess(Class<T> executorClass, String oid) {

        BaseFragmentActivity activity = getHostActivity();
        return activity != null ? activity.getOrCreateProcess(executorClass,
                oid) : null;
    }

    public void refreshContextualBar() {
        BaseFragmentActivity activity = getHostActivity();
        // Only hosts that extend ContextualBarActivity have a bar. Other hosts are ignored.
        if (activity instanceof ContextualBarActivity) {
            ((ContextualBarActivity) activity).refreshBar();
        }
    }

    /**
     * Each fragment gets its own instance, since SimpleDateFormat is not thread-safe. The default
     * locale is read once, at construction.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("dd", Locale.getDefault());
    protected MonthNameFormatter formatter = new MonthNameFormatter(Locale.getDefault());

    /**
     * Builds a new bundle holding only this flag and hands it to the fragment. Null fragments are
     * ignored.
     */
    protected static void setProcessingShortcut(BaseFragment fragment,
                                                boolean processingShortcut) {

        if (fragment != null) {
            Bundle arguments = new Bundle();
            arguments.putBoolean("ProcessingShortcut", processingShortcut);
            fragment.setArguments(arguments);
        }
    }

    public boolean canNavigateBack() {


        return false;
    }

    protected void goBack() {

        BaseFragmentActivity activity = getHostActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * One-shot read: a true flag is reset to false, so later calls return false until it is set
     * again.
     */
    protected boolean consumeProcessingShortcut() {

        Bundle args = getArguments();
        if (args != null) {
            final String key = "ProcessingShortcut";
            boolean value = args.getBoolean(key, false);
            if (value) {
                args.putBoolean(key, false);
            }
            return value;
        }
        return false;
    }


    public void onOptionSelected(ContextualOptionsDialogFragment dialog,
                                 ContextualOption option) {


    }

    public ContextualOptions createOptionsModel(Resources r) {
        return null;
    }

    public int getDefaultPosition() {
        return 0;
    }

    public void onOptionsReset() {

    }


    protected boolean isTablet() {

        return getResources().getBoolean(R.bool.isTablet);
    }


    /**
     * Ignored when detached, because the Intent needs the host activity as its context.
     */
    protected void startActivity(Class<? extends Activity> activity) {

        BaseFragmentActivity currentActivity = getHostActivity();
        if (currentActivity != null) {
            startActivity(new Intent(currentActivity, activity));
        }
    }

    protected void startActivityForResult(Class<? extends Activity> activity,
                                          int requestCode) {

        BaseFragmentActivity currentActivity = getHostActivity();
        if (currentActivity != null) {
            startActivityForResult(new Intent(currentActivity, activity),
                    requestCode);
        }
    }


    /**
     * Session teardown is done by the host activity. It is skipped when detached.
     */
    public void onSessionExpired() {

        BaseFragmentActivity activity = getHostActivity();
        if (activity != null) {
            activity.endSessionDueToExpiration();
        }
    }

    @Override
    public void doSessionExpiration() {

        onSessionExpired();
    }

    @Override
    public void processError(BaseProcess process, int status, String message) {


        // The loading indicator is cleared on every error, whatever the status.
        hideLoading();
    }

    @Override
    public void workCancelled(BaseProcess process) {

        hideLoading();
    }

    public void registerListener(TrackingEventMap.TrackingEvent event) {
        AppComponents toolbox = getToolbox();

        if (toolbox != null) {
            TrackingEventMap eventStore = toolbox.getTrackingEventMap();
            if (eventStore != null) {
                eventStore.track(event);
            }

        }
    }


}
