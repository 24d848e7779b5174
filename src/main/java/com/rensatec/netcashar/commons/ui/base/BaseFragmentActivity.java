package com.rensatec.netcashar.commons.ui.base;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.ActionBarComponent;
import com.rensatec.netcashar.commons.ui.components.items.MssgItem;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.io.process.NetCashProcessManager;
import com.rensatec.netcashar.io.process.ProcessManager;

/**
 * Base of every screen: reaches the application components and processes, shows the progress
 * indicator and the in-screen messages, handles the keyboard and ends an expired session.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    /**
     * Display time of a message, unless queueSuccess gives another.
     */
    private static final int MESSAGE_DURATION_MS = 3000;

    private View progressView;

    /**
     * The message on screen, with the action that runs when it goes away.
     */
    private View messageView;
    private Runnable messageAction;
    private final Runnable messageTimeout = new Runnable() {
        @Override
        public void run() {
            dismissCurrentAlert();
        }
    };

    public NetCashApplication getNetCashApplication() {
        Application application = getApplication();
        return application instanceof NetCashApplication ? (NetCashApplication) application : null;
    }

    /**
     * Null while the application has no components.
     */
    public AppComponents getComponent() {
        NetCashApplication app = getNetCashApplication();
        return app != null ? app.getToolbox() : null;
    }

    public Session getSession() {
        AppComponents components = getComponent();
        return components != null ? components.getSession() : null;
    }

    /**
     * The logger handed to the view injector.
     */
    public AppComponents.Logger getLogger() {
        AppComponents components = getComponent();
        return components != null ? components.getLogger() : null;
    }

    /**
     * Returns the process registered under the id, creating it if there is none. Only a process
     * created here is started, so one already running keeps its state.
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseProcess> T getOrCreateProcess(Class<T> processClass, String id) {
        AppComponents components = getComponent();
        ProcessManager manager = components != null ? components.getProcessManager() : null;
        if (manager == null) {
            return null;
        }
        BaseProcess process = manager.getProcess(id);
        if (process == null) {
            process = manager.getOrCreateProcess(processClass, id);
            if (process != null) {
                process.start(components);
            }
        }
        return (T) process;
    }

    /**
     * Returns the process registered under the id, or null; nothing is created.
     */
    public BaseProcess findProcess(Class<? extends BaseProcess> processClass, String id) {
        AppComponents components = getComponent();
        ProcessManager manager = components != null ? components.getProcessManager() : null;
        BaseProcess process = manager != null ? manager.getProcess(id) : null;
        return processClass.isInstance(process) ? process : null;
    }

    public ActionBarComponent getCustomActionBar() {
        return null;
    }

    public boolean isTablet() {
        return getResources().getBoolean(R.bool.isTablet);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * A screen shown after the logged session ended by inactivity is not valid.
     */
    protected boolean isSessionValid(Session session) {
        NetCashApplication app = getNetCashApplication();
        return session != null && (app == null || !app.isSessionExpired());
    }

    /**
     * Called when the session is no longer valid; by default the screen is closed.
     */
    public void doSessionExpiration() {
        endSessionDueToExpiration();
    }

    /**
     * Drops the logged processes and the session data and closes this screen. Each screen below
     * closes in turn when it resumes, down to the login screen, which tells the user.
     */
    public void endSessionDueToExpiration() {
        NetCashApplication app = getNetCashApplication();
        if (app != null) {
            app.setSessionExpired(true);
        }
        AppComponents components = getComponent();
        if (components != null) {
            ProcessManager manager = components.getProcessManager();
            if (manager instanceof NetCashProcessManager) {
                ((NetCashProcessManager) manager).removeAllLoggedProcesses();
            }
            Session session = components.getSession();
            if (session != null) {
                session.reset();
            }
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isSessionValid(getSession())) {
            doSessionExpiration();
        }
    }

    /**
     * Any touch or key restarts the inactivity count of a logged session.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        NetCashApplication app = getNetCashApplication();
        Session session = getSession();
        if (app != null && session != null && session.isBusy()) {
            app.restartSessionTimer();
        }
    }

    //region Progress.
    public void showProgress() {
        if (progressView == null) {
            FrameLayout overlay = new FrameLayout(this);
            // Clickable, so the screen below takes no touches while it waits.
            overlay.setClickable(true);
            overlay.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            progressView = overlay;
        }
        if (progressView.getParent() == null) {
            addContentView(progressView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        progressView.setVisibility(View.VISIBLE);
        progressView.bringToFront();
    }

    public void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }
    //endregion

    //region Keyboard.
    public void showKeyboard() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus == null) {
            focus = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Waits for the running transition, so the keyboard is hidden from the screen that follows.
     */
    public void hideKeyboardDelayed() {
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeyboard();
            }
        }, 200);
    }
    //endregion

    //region Messages.
    /**
     * Shows the message at the top of the container (of the screen when it is null) until it is
     * tapped, replaced or its time runs out; then the action runs. Callers pass null as extra.
     */
    private void showMessage(MssgItem.MessageType type, String title, String text, Runnable action,
                             ViewGroup container, int duration) {
        dismissCurrentAlert();
        ViewGroup parent = container != null ? container : (ViewGroup) findViewById(android.R.id.content);
        View view = MssgItem.create(this, parent);
        String message = TextUtils.isEmpty(title) ? text : (TextUtils.isEmpty(text) ? title : title + "\n" + text);
        MssgItem.bindType(view, message, type);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCurrentAlert();
            }
        });
        if (container != null) {
            container.addView(view, 0);
        } else {
            addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        messageView = view;
        messageAction = action;
        view.postDelayed(messageTimeout, duration);
    }

    public void showInfo(String title, String text, Runnable action, ViewGroup container, Object extra) {
        showMessage(MssgItem.MessageType.INFO, title, text, action, container, MESSAGE_DURATION_MS);
    }

    public void showSuccess(String title, String text, Runnable action, ViewGroup container, Object extra) {
        showMessage(MssgItem.MessageType.OK, title, text, action, container, MESSAGE_DURATION_MS);
    }

    public void showAdvise(String title, String text, Runnable action, ViewGroup container, Object extra) {
        showMessage(MssgItem.MessageType.ADVISE, title, text, action, container, MESSAGE_DURATION_MS);
    }

    public void showError(String title, String text, Runnable action, ViewGroup container, Object extra) {
        showMessage(MssgItem.MessageType.ERROR, title, text, action, container, MESSAGE_DURATION_MS);
    }

    public void showWarning(String title, String text, Runnable action, ViewGroup container, Object extra) {
        showMessage(MssgItem.MessageType.WARNING, title, text, action, container, MESSAGE_DURATION_MS);
    }

    /**
     * A success message that stays for the given milliseconds.
     */
    public void queueSuccess(String title, String text, Runnable action, int duration, ViewGroup container,
                             Object extra) {
        showMessage(MssgItem.MessageType.OK, title, text, action, container, duration);
    }

    /**
     * Tells that the SMS with the code was sent.
     */
    public void showSmsInfo() {
        showAdvise(null, getString(R.string.sms_sent_info), null, null, null);
    }

    /**
     * Removes the message on screen and runs its action. False when there is none.
     */
    public boolean dismissCurrentAlert() {
        View view = messageView;
        if (view == null) {
            return false;
        }
        Runnable action = messageAction;
        messageView = null;
        messageAction = null;
        view.removeCallbacks(messageTimeout);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        if (action != null) {
            action.run();
        }
        return true;
    }
    //endregion
}
