/*
 * Base for screens hosted in a BaseFragmentActivity. It looks up the application's AppComponents
 * through the host once and reaches the Session, the Updater and the logger-backed data store
 * through it. It wraps a subclass layout in a shared frame with a message area, and passes
 * navigation, messages, progress and title requests to the host when the host is of the right
 * type. Network operations go through executeOperation, which records the operation on the Session
 * and hands it to the Updater with this fragment as listener. A StateManager built in onCreate
 * restores injected state in onActivityCreated and saves it in onPause, and work still running
 * when the view is destroyed is aborted.
 */
package com.rensatec.netcashar.commons.ui.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.ActionBarComponent;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.BaseJsonOperation;
import com.rensatec.netcashar.io.Updater;
import app.crypto.HttpClient;
import app.notification.NotificationCenter;
import app.inject.runtime.StateManager;
import app.inject.runtime.ViewInjector;

public abstract class BaseFragment extends Fragment implements NotificationCenter.NotificationListener, ActionBarComponent.ActionBarListener {

    /**
     * Built in onCreate around the data store. It restores fields into this fragment in
     * onActivityCreated and saves them in onPause, and it is null before onCreate, which the
     * register and unregister helpers guard against.
     */
    protected StateManager subscriber;

    /**
     * Class name of the fragment that opened this one through navigateTo or navigateAndReplace.
     * setActivityResult stores its result under this key, and that fragment receives it through
     * onPendingResult once it is back on top.
     */
    protected String pendingTag;

    /**
     * True between showLoading and hideLoading, and only changed when a host activity exists.
     * onDestroyView reads it to decide whether to abort the Updater's work for this fragment.
     */
    private boolean updateInProgress = false;

    /**
     * Message area inside the shared fragment_base frame. It stays null when getLayoutResId
     * returns -1, and the message helpers then pass null as their container.
     */
    private ViewGroup messagesViewGroup;

    /**
     * Cached by the first successful lookup in getToolbox and reused after that, even once the
     * fragment is detached.
     */
    private AppComponents toolbox;

    /**
     * Asocia la operación a la Session activa; si no existe session, simplemente no hace nada.
     *
     * @param operation La operación.
     */
    private void submitOperation(BaseJsonOperation operation) {
        Session session = getSession();
        if (session != null) {
            session.setCurrentOperation(operation);
        }
    }

    /**
     * @return La session global de la App, puede ser NULL si la toolbox no fue cargada a tiempo,
     * pero se asume que el error debe ser mitigado en el llamador.
     */
    protected Session getSession() {
        Session session = null;
        AppComponents toolbox = getToolbox();
        if (toolbox != null) {
            session = toolbox.getSession();
        }
        return session;
    }

    /**
     * @return La Toolbox global de la App, puede ser NULL si no fue cargada a tiempo, pero se asume
     * que el error debe ser mitigado en el llamador, aunque no se recomienda.
     */
    public AppComponents getToolbox() {
        // The host is only consulted while nothing is cached. Without a BaseFragmentActivity host,
        // getHostActivity returns null and the toolbox stays null.
        if (toolbox == null) {
            Activity activity = getHostActivity();
            if (activity != null) {
                Application application = activity.getApplication();
                // The cast assumes the app's own Application subclass, and any other Application
                // class throws ClassCastException here.
                toolbox = ((NetCashApplication) application).getToolbox();
            }
        }
        // Logged on every call that ends without a toolbox, not just the first.
        if (toolbox == null) {
            Tools.logWarning("BaseFragment", "ToolBox could NOT be obtained!");
        }
        return toolbox;
    }

    /**
     * @return El Updater para la ejecución de operaciones, puede ser NULL si la toolbox no fue
     * cargada a tiempo, pero se asume que el error debe ser mitigado en el llamador.
     */
    protected Updater getUpdater() {
        Updater updater = null;
        AppComponents toolbox = getToolbox();
        if (toolbox != null) {
            updater = toolbox.getUpdater();
        }
        return updater;
    }

    public void hideLoading() {
        BaseFragmentActivity hostActivity = getHostActivity();
        if (hostActivity != null) {
            // The flag is cleared only when a host exists, so without one isUpdating keeps
            // returning true.
            updateInProgress = false;
            hostActivity.hideProgress();
        }
    }

    public HttpClient.Operation executeOperation(BaseJsonOperation operation) {
        HttpClient.Operation actualOperation = null;
        Session session = getSession();
        // Nothing happens and null is returned when either the operation or the session is
        // missing.
        if (operation != null && session != null) {
            // The operation becomes the session's current one before the login check below, so it
            // is recorded even when it is not then invoked.
            submitOperation(operation);
            /*
             * invokeOperation() valida la existencia de operation/updater y si estos son
             * inválidos, simplemente no se dispara la transacción.
             */
            if (operation.mustBeLoggedIn()) {
                // Operations that require login are sent only while session.isBusy() returns true;
                // otherwise null is returned.
                if (session.isBusy()) {
                    actualOperation = invokeOperation(operation);
                }
            } else {
                // Operations without that requirement go straight to the Updater.
                actualOperation = invokeOperation(operation);
            }
        }
        return actualOperation;
    }

    public boolean isUpdating() {
        return updateInProgress;
    }
    /**
     * Hides the keyboard through popBackStack, then pushes the fragment with a slide animation and
     * a back-stack entry named by its tag. Existing entries are kept, not cleared.
     */
    public void navigateToRoot(BaseFragment fragment) {
        Activity activity = getActivity();
        if (activity instanceof BaseNavigableActivity) {
            popBackStack();
            BaseNavigableActivity navigableActivity = (BaseNavigableActivity) activity;
            navigableActivity.pushFragmentWithBackStack(fragment);
        }
    }

    /**
     * Leaves this fragment's class name in the activity's pending results, then pushes the target
     * with a back-stack entry. The target's setActivityResult later fills that slot.
     */
    public void navigateForward(BaseFragment fragment) {
        Activity activity = getActivity();
        if (activity instanceof BaseNavigableActivity) {
            BaseNavigableActivity navigableActivity = (BaseNavigableActivity) activity;
            navigableActivity.navigateTo(this, fragment);
        }
    }

    /**
     * Same result hand-off as navigateForward, but the target is committed without enter and exit
     * animations; only the pop animations are set.
     */
    public void navigateForwardWithSelf(BaseFragment fragment) {
        Activity activity = getActivity();
        if (activity instanceof BaseNavigableActivity) {
            BaseNavigableActivity navigableActivity = (BaseNavigableActivity) activity;
            navigableActivity.navigateAndReplace(this, fragment);
        }
    }

    /**
     * Does nothing unless the host is a BaseNavigableActivity. The tag comes from the target's
     * getFragmentTag, and a null tag makes commitFragmentAnimated skip the change.
     */
    public void navigateWithSlideAnimation(BaseFragment fragment) {
        Activity activity = getActivity();
        if (activity instanceof BaseNavigableActivity) {
            int enterRight = R.anim.card_slide_right_in;
            int leftExit = R.anim.card_slide_left_out;
            int leftEnter = R.anim.card_slide_left_in;
            int exitRight = R.anim.card_slide_right_out;
            BaseNavigableActivity navigableActivity = (BaseNavigableActivity) activity;
            // commitFragmentAnimated() clears the whole back stack before the replace, so the new
            // fragment ends up with no entry to go back to.
            navigableActivity.commitFragmentAnimated(fragment, fragment.getFragmentTag(), enterRight, leftExit, leftEnter, exitRight);
        }
    }

    /**
     * Hides the keyboard, then makes the fragment the new root. setRootFragment pops every entry
     * and commits the fragment without one, so Back cannot return to the earlier screens.
     */
    public void navigateReplacing(BaseFragment fragment) {
        Activity activity = getActivity();
        if (activity instanceof BaseNavigableActivity) {
            popBackStack();
            BaseNavigableActivity navigableActivity = (BaseNavigableActivity) activity;
            navigableActivity.setRootFragment(fragment);
        }
    }

    /**
     * Same as navigateReplacing, but without hiding the keyboard first.
     */
    public void replaceRootFragment(BaseFragment fragment) {
        Activity activity = getActivity();
        if (activity instanceof BaseNavigableActivity) {
            BaseNavigableActivity navigableActivity = (BaseNavigableActivity) activity;
            navigableActivity.setRootFragment(fragment);
        }
    }

    /**
     * Used as the FragmentManager tag and as the back-stack entry name; a null tag makes the
     * activity's commit helpers skip the transaction.
     */
    public abstract String getFragmentTag();

    /**
     * Read by updateTitle and by the activity's updateToolbarTitle.
     */
    public abstract String getTitle(Resources r);

    /**
     * An empty or null subtitle makes the activity's toolbar show the title alone.
     */
    public abstract String getSubtitle(Resources r);

    public abstract void initializeFragment();

    /**
     * The activity calls this before handling Back or its back option; the default only hides the
     * keyboard.
     */
    public void prepareForBack() {
        popBackStack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Se obtiene una referencia a la ToolBox, se crea el StateManager.
     *
     * @param savedInstanceState El estado guardado.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.logWarning("BaseFragment", "onCreate(Bundle)");
        // Resolved here so the StateManager below gets a data store. If the host cannot supply the
        // toolbox yet, the store passed is null.
        toolbox = getToolbox();
        subscriber = new StateManager(getDataStore());
    }

    /**
     * Se utiliza dentro de {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} para crear los
     * binds de las Views dentro del layout del Fragment.
     *
     * @param view La View del contenido del Fragment.
     */
    protected void bindViews(View view) {
        ViewInjector.injectWithView(this, view, getDataStore());
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Activity activity = getActivity();
        // Defaults to animated when the host is not a BaseNavigableActivity.
        boolean animated = true;
        if (activity instanceof BaseNavigableActivity) {
            animated = ((BaseNavigableActivity) activity).animationsEnabled;
        }
        // While the activity's animationsEnabled flag is false, a zero-length blank Animation is
        // returned, which replaces any custom animation set on the transaction.
        if (!animated) {
            Animation animation = new Animation() {
            };
            animation.setDuration(0);
            return animation;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclass setup runs once the view, including the content bound in onCreateView, exists.
        setupViews(view, savedInstanceState);
    }

    /**
     * Este método puede ser sobreescrito para preparar la View del Fragment una vez creada.
     *
     * @param view   La View creada.
     * @param bundle El estado guardado.
     */
    public void setupViews(View view, Bundle bundle) {
    }

    /**
     * @return Una referencia al Activity actual (Cast'eado ya como {@link BaseFragmentActivity}).
     */
    public BaseFragmentActivity getHostActivity() {
        FragmentActivity activity = getActivity();
        BaseFragmentActivity host = null;
        // Any other or absent activity gives null, which the helpers here check before acting.
        if (activity instanceof BaseFragmentActivity) {
            host = (BaseFragmentActivity) activity;
        }
        return host;
    }

    /**
     * Indica al Activity donde está que se debe ocultar el teclado.
     */
    public void popActivityScreen() {
        BaseFragmentActivity hostActivity = getHostActivity();
        if (hostActivity != null) {
            hostActivity.hideKeyboardDelayed();
        }
    }

    /**
     * @return Si el Action-Bar debe mostrarse mientras este Fragment está visible.
     */
    public boolean isActionBarShown() {
        // The activity's onBackStackChanged compares this value with the action bar's visibility
        // and shows or hides the bar to match.
        return true;
    }

    /**
     * Called from onActivityCreated, so restored values land after the views have been bound.
     */
    protected void registerSubscriber() {
        if (subscriber != null) {
            subscriber.restore(this);
        }
    }

    /**
     * Called from onPause. Restoring only happens in onActivityCreated, not on resume.
     */
    protected void unregisterSubscriber() {
        if (subscriber != null) {
            subscriber.save(this);
        }
    }

    public void hideDialog() {
        BaseFragmentActivity activity = getHostActivity();
        if (activity != null) {
            activity.showKeyboard();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // -1 is getLayoutResId's default and falls back to Fragment's own onCreateView; any other
        // id is wrapped in the shared base frame.
        int layoutId = getLayoutResId();
        if (layoutId != -1) {
            // The base frame holds the message area that the message helpers pass to the host; the
            // content is inflated on its own and appended to it.
            ViewGroup baseView = (ViewGroup) inflater.inflate(R.layout.fragment_base, container, false);
            view = baseView;
            messagesViewGroup = view.findViewById(R.id.baseFragmentMessagesViewGroup);
            View contentView = inflater.inflate(layoutId, container, false);
            // Binding runs before the content is attached, so injection only searches the content
            // layout, not the base frame.
            bindViews(contentView);
            // A failure to attach is logged, and the frame is then returned without the content.
            try {
                baseView.addView(contentView);
            } catch (Throwable ex) {
                Tools.logError("BaseFragment", ex);
            }
        } else {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    /**
     * Subclasses return a layout resource to get the base frame, the message area and view
     * binding; the default -1 turns all three off.
     */
    protected int getLayoutResId() {
        return -1;
    }

    @Override
    public boolean hasLeftItems() {
        // True only when the host is a BaseNavigableActivity with at least one back-stack entry.
        // The activity uses this to decide whether to ask this fragment for left items.
        Activity activity = getActivity();
        return activity instanceof BaseNavigableActivity && ((BaseNavigableActivity) activity).hasBackStack();
    }

    @Override
    public boolean hasRightItems() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerSubscriber();
    }

    @Override
    public void onDestroyView() {
        // Only when showLoading left the flag set: the Updater's work for this fragment is aborted
        // and the progress is hidden, so neither outlives the view.
        if (updateInProgress) {
            Updater updater = getUpdater();
            if (updater != null) {
                updater.abort(this, true);
            }
            hideLoading();
        }
        super.onDestroyView();
    }

    /**
     * Shown through the host's showInfo in this fragment's message area, with the runnable passed
     * on to the host.
     */
    public void showErrorMessageWithAction(String title, String content, Runnable code) {
        BaseFragmentActivity activity = getHostActivity();
        if (activity != null) {
            activity.showInfo(title, content, code, messagesViewGroup, null);
        }
    }

    /**
     * Uses the host's showSuccess and passes null instead of the message area, unlike the sibling
     * helpers.
     */
    public void showConfirmMessageWithAction(String title, String content, Runnable code) {
        BaseFragmentActivity activity = getHostActivity();
        if (activity != null) {
            activity.showSuccess(title, content, code, null, null);
        }
    }

    /**
     * Shown through the host's showAdvise in the message area.
     */
    public void showInfoMessageWithAction(String title, String content, Runnable code) {
        BaseFragmentActivity activity = getHostActivity();
        if (activity != null) {
            activity.showAdvise(title, content, code, messagesViewGroup, null);
        }
    }

    /**
     * Shown through the host's showError in the message area.
     */
    public void showWarningMessageWithAction(String title, String content, Runnable code) {
        BaseFragmentActivity activity = getHostActivity();
        if (activity != null) {
            activity.showError(title, content, code, messagesViewGroup, null);
        }
    }

    public MenuItemType getSectionType() {
        return MenuItemType.GLOBAL_POSITION;
    }

    @Override
    public void onPause() {
        unregisterSubscriber();
        super.onPause();
    }

    public void onFragmentShown() {
        // Empty.
    }

    public void onFragmentHidden() {
        // Empty.
    }

    public void onMenuOpened() {
        // Empty.
    }

    public void onMenuClosed() {
        // Empty.
    }

    /**
     * Hands a value to the fragment under a key. Empty here.
     */
    public void deliverValue(String key, Object value) {
    }

    /**
     * Checked by the activity's onBackPressed after prepareForBack has run; returning false keeps
     * the activity from handling Back.
     */
    public boolean isPopAllowed() {
        return true;
    }

    /**
     * Final so that subclasses hook onNotification instead; delivery is filtered in
     * dispatchNotification.
     */
    @Override
    public final void notificationPosted(String notification, Object param) {
        dispatchNotification(notification, param);
    }

    public void dispatchNotification(String notification, Object param) {
        Activity activity = getActivity();
        // Notifications that arrive after the fragment lost its activity are logged and dropped,
        // so onNotification only runs while the fragment is attached.
        if (activity != null) {
            onNotification(notification, param);
        } else {
            Tools.logMessage("BaseFragment",
                    "The processing of onNotificationPosted(" + notification
                            + ", ...) will be ignored because fragment was removed from the Activity!!!!");
        }
    }

    public NetCashApplication getApp() {
        NetCashApplication app = null;
        // Reads only the cached toolbox and does not start getToolbox's lookup. When that gives
        // nothing it falls back to the activity's Application, and unlike getToolbox it checks the
        // type before casting.
        if (toolbox != null) {
            app = toolbox.getApplication();
        }
        if (app == null) {
            Activity activity = getActivity();
            if (activity != null) {
                Application application = activity.getApplication();
                if (application instanceof NetCashApplication) {
                    app = ((NetCashApplication) application);
                }
            }
        }
        return app;
    }

    /**
     * Hands the operation to the Updater with this fragment as the callback target, and returns
     * null when the operation or the Updater is missing. executeOperation calls it after its
     * session checks; a direct call skips those checks.
     */
    protected HttpClient.Operation invokeOperation(BaseJsonOperation operation) {
        HttpClient.Operation actualOperation = null;
        Updater updater = getUpdater();
        if (operation != null && updater != null) {
            actualOperation = updater.invokeOperation(operation, this);
        }
        return actualOperation;
    }

    /**
     * Goes through showMessageWithAction, which uses the host's showWarning style.
     */
    public void showMessage(String title, String content) {
        showMessageWithAction(title, content, null);
    }

    /**
     * Shown through the host's showWarning in the message area.
     */
    public void showMessageWithAction(String title, String content, Runnable code) {
        BaseFragmentActivity activity = getHostActivity();
        if (activity != null) {
            activity.showWarning(title, content, code, messagesViewGroup, null);
        }
    }

    public void showConfirmMessage(String title, String content) {
        showConfirmMessageWithAction(title, content, null);
    }

    public void showInfoMessage(String title, String content) {
        showInfoMessageWithAction(title, content, null);
    }

    public void showWarningMessage(String title, String content) {
        showWarningMessageWithAction(title, content, null);
    }

    public void showErrorMessage(String title, String content) {
        showErrorMessageWithAction(title, content, null);
    }

    /**
     * The flag is set only when a host shows the progress, so onDestroyView aborts work only in
     * that case.
     */
    public void showLoading() {
        BaseFragmentActivity hostActivity = getHostActivity();
        if (hostActivity != null) {
            updateInProgress = true;
            hostActivity.showProgress();
        }
    }

    @Override
    public void onItemSelected(ContextualOption option) {
    }

    @Override
    public ContextualOptions getRightItems() {
        return null;
    }

    @Override
    public ContextualOptions getLeftItems() {
        // Null means no options of its own; the activity's getLeftItems may still add a back
        // option.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Set by the activity's navigateTo or navigateAndReplace when another fragment opens this one.
     */
    protected void setPendingTag(String pendingTag) {
        this.pendingTag = pendingTag;
    }

    /**
     * Stores data in the activity under pendingTag. The opener receives it through onPendingResult
     * when the back stack next changes with the opener on top. Ignored outside a
     * BaseNavigableActivity.
     */
    protected void setActivityResult(Object data) {
        Activity activity = getActivity();
        if (activity instanceof BaseNavigableActivity) {
            BaseNavigableActivity navigableActivity = (BaseNavigableActivity) activity;
            navigableActivity.putResult(pendingTag, data);
        }
    }

    /**
     * Called by the activity when this fragment is on top and a result entry exists under its
     * class name.
     */
    protected void onPendingResult(Object object) {

    }

    protected void onNotification(String notification, Object param) {

    }

    /**
     * Passes the title to the host; BaseNavigableActivity shows it in its custom action bar.
     */
    public void setTitle(CharSequence title) {
        Activity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).setTitle(title);
        }
    }

    public void updateTitle() {
        // The isAdded guard keeps getResources from being called while detached, where it would
        // throw IllegalStateException.
        if (isAdded()) {
            setTitle(getTitle(getResources()));
        }
    }

    /**
     * Passes the message and its numeric code to the host's queueSuccess, with no message area.
     */
    public void showConfirmMessageWithCode(String title, String content, Runnable code, int messageCode) {
        BaseFragmentActivity activity = getHostActivity();
        if (activity != null) {
            activity.queueSuccess(title, content, code, messageCode, null, null);
        }
    }

    /**
     * Only hides the keyboard. Entries are popped by the activity, for example in onBackPressed or
     * clearBackStack.
     */
    public void popBackStack() {
        BaseFragmentActivity activity = getHostActivity();
        if (activity != null) {
            activity.hideKeyboard();
        }
    }

    /**
     * The toolbox logger serves as the store for both view injection and the StateManager; null
     * when the toolbox cannot be found.
     */
    public AppComponents.Logger getDataStore() {
        AppComponents components = getToolbox();
        return components != null ? components.getLogger() : null;
    }
}
