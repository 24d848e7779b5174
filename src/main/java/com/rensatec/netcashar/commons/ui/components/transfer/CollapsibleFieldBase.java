/*
 * Wraps a CollapsibleComponent found in a layout and turns its state changes into callbacks for
 * subclasses and for a CollapsibleListener. bindView locates and injects the component. bindViews
 * then sets its tag and title and registers this object for state changes; until bindView
 * succeeds, most methods do nothing because the component is null. The selected value lives in the
 * component, while updateVisibility switches between a summary label and an optional-field label.
 * State can be saved and restored through a StateManager built from the host's data store.
 */
package com.rensatec.netcashar.commons.ui.components.transfer;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.inject.BindView;
import app.inject.SaveState;
import app.inject.runtime.StateManager;
import app.inject.runtime.ViewInjector;
import app.log2.Logger;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragment;
import com.rensatec.netcashar.commons.ui.components.CollapsibleComponent;
import com.rensatec.netcashar.commons.ui.widget.CustomEditText;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.core.AppComponents;

/**
 * Base class for the collapsible fields of a form.
 */
public abstract class CollapsibleFieldBase implements CollapsibleComponent.StateChangeListener {

    /**
     * Listener for the field's open and close events.
     */
    public interface CollapsibleListener {

        /**
         * Called when the field starts closing.
         *
         * @param field the closing field
         */
        void onCloseRequested(CollapsibleFieldBase field);

        /**
         * Called when the field starts closing or when its input has been completed.
         *
         * @param field the field
         */
        void onOpenRequested(CollapsibleFieldBase field);

        /**
         * Called when the field starts opening.
         *
         * @param field the opening field
         */
        void onOpening(CollapsibleFieldBase field);

    }

    /**
     * Base text watcher that can inhibit some of its methods during execution to avoid infinite loops.
     */
    public abstract class ValidatingTextWatcher implements TextWatcher {

        /**
         * afterTextChanged does nothing while this is null, and clearErrorIfEnabled skips it.
         */
        private CustomEditText editText;
        /**
         * True while the delegate's afterTextChanged runs, so edits the delegate makes re-enter
         * this watcher and are ignored instead of looping.
         */
        private boolean suppressed = false;
        private TextWatcher delegate;
        /**
         * When true, a completed input also asks the listener to open the next field.
         */
        private boolean advanceOnComplete;

        public ValidatingTextWatcher(boolean advanceOnComplete) {
            this.advanceOnComplete = advanceOnComplete;
        }

        protected void clearErrorIfEnabled() {
            if (this.editText != null && this.editText.isEnabled()) {
                this.editText.setError(false);
            }
        }

        protected abstract void onTextValueChanged(String val);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!this.suppressed && this.delegate != null) {
                this.delegate.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if( !this.suppressed && this.delegate != null) {
                this.delegate.onTextChanged(s, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!this.suppressed && this.editText != null) {
                if (delegate != null) {
                    this.suppressed = true;
                    try {
                        delegate.afterTextChanged(editable);
                    } finally {
                        this.suppressed = false;
                    }
                }

                // Runs for every accepted change, before the completion check; a null editable is
                // passed on as null.
                onTextValueChanged(editable != null ? editable.toString() : null);

                // When the edit text reports the input as complete, notify the change and
                // optionally ask for the next field.
                if (this.editText.updateProgrammaticText(editable) && isHostActive()) {
                    onValueChanged();

                    if (advanceOnComplete) {
                        notifyOpenRequested();
                    }
                }
            }
        }
    }


    /**
     * Id of the CollapsibleComponent that bindView looks up.
     */
    private final int viewId;
    protected BaseFragment host;

    private boolean optional;
    private boolean enabled;

    @SaveState
    @BindView(R.id.collapsibleSummaryTextView)
    private CustomTextView summaryText;

    @SaveState
    @BindView(R.id.collapsibleOptionalTextView)
    private CustomTextView optionalText;

    /**
     * Holds the current value; stays null until bindView finds a CollapsibleComponent.
     */
    @SaveState protected CollapsibleComponent collapsible;
    private CollapsibleListener listener;
    private StateManager tracker;


    protected abstract void onValueChanged();

    /**
     * Called when closing completes.
     */
    protected void onCloseFinished() {
        // Override this if needed
    }

    /**
     * Called when opening or closing completes.
     */
    protected void onTransitionFinished() {
    }

    /**
     * Clears the value and collapses the field at once.
     */
    public void reset() {
        if (this.collapsible != null) {
            this.collapsible.reset();
        }
        if (this.summaryText != null) {
            this.summaryText.setText("");
        }
        // Labels are recomputed from the component's state after the clear.
        updateVisibility();
    }


    protected CollapsibleFieldBase(int viewId, BaseFragment host, boolean isOptional,
                                   boolean isEnabled) {
        this.viewId = viewId;
        this.host = host;
        this.optional = isOptional;
        this.enabled = isEnabled;

        // The tracker is created even without a host, from a null data store in that case.
        AppComponents.Logger dataStore = (this.host != null) ? this.host.getDataStore() : null;
        this.tracker = new StateManager(dataStore);
    }

    protected CollapsibleFieldBase(int viewId, BaseFragment host, boolean isOptional) {
        // Fields built through this constructor start disabled.
        this(viewId, host, isOptional, false);
    }

    private void updateVisibility() {
        if (this.collapsible == null || this.summaryText == null ||
                this.optionalText == null) return;
        // True when no value is stored; together with the optional flag it selects the optional
        // label.
        boolean hasValueBeenSelected = (getValue() == null);
        // Expanded: both labels hide. Collapsed: an optional field without a value shows the
        // optional label, and every other case shows the summary.
        if ( this.collapsible.isExpanded()) {
            summaryText.setVisibility(View.GONE);
            optionalText.setVisibility(View.GONE);
        } else {
            if (optional && hasValueBeenSelected) {
                summaryText.setVisibility(View.GONE);
                optionalText.setVisibility(View.VISIBLE);
            } else {
                summaryText.setVisibility(View.VISIBLE);
                optionalText.setVisibility(View.GONE);
            }
        }
    }

    private void refreshVisibility() {
        updateVisibility();
    }

    /**
     * Called when closing begins.
     */
    private void onCloseStarted() {
        // Closing is reported as an open request, so the listener can move on to another field;
        // notifyCloseRequested follows right after in onStateChanged.
        notifyOpenRequested();
    }

    private void hideTexts() {
        if (summaryText != null) summaryText.setVisibility(View.GONE);
        if (optionalText != null) optionalText.setVisibility(View.GONE);
    }

    /**
     * Called when opening completes.
     */
    protected void onOpenFinished() {
    }

    //////////////////////////////////////////////////
    //          Exposed public methods              //
    //////////////////////////////////////////////////

    public void bindView(View root, Logger parent) {
        if (root == null) return;
        // Only a CollapsibleComponent is accepted. Any other view, or a missing id, leaves
        // collapsible null and skips injection.
        final View view = root.findViewById(this.viewId);
        if (view instanceof CollapsibleComponent) {
            this.collapsible = (CollapsibleComponent) view;
            ViewInjector.injectWithView(this, view, parent);
        }
    }

    protected void bindViews(String tag, String title) {
        if (this.collapsible != null) {
            collapsible.setTag(tag);
            collapsible.setTitleText(title);
            // Registering here is what makes onStateChanged fire, so bindView must have found the
            // component first.
            collapsible.setCollapsibleStateChangeListener(this);
        }

        updateVisibility();
    }

    //////////////////////////////////////////////////
    //                   Helpers                    //
    //////////////////////////////////////////////////

    public Object getValue() {
        if (this.collapsible != null) {
            return this.collapsible.getCurrentValue();
        } else {
            return null;
        }
    }


    //////////////////////////////////////////////////
    // Delegated methods from the owning fragment   //
    //////////////////////////////////////////////////

    protected Context getContext() {
        // Null without a host; otherwise whatever getActivity returns, which is null while the
        // fragment is detached.
        Fragment fragment = this.host;
        return fragment != null ? fragment.getActivity() : null;
    }

    protected BaseFragment getHost() {
        return this.host;
    }

    protected AppComponents getSessionData() {
        BaseFragment host = this.host;
        return host != null ? host.getToolbox() : null;
    }


    protected void clearError() {
        if (summaryText != null) {
            summaryText.setError(false);
        }
    }

    //////////////////////////////////////////////////
    //            State change listener             //
    //////////////////////////////////////////////////

    @Override
    public void onStateChanged(CollapsibleComponent subject,CollapsibleComponent.State newState, Object val) {
        // Events are dropped while the host is missing or not resumed, and when they come from a
        // component other than the bound one.
        if (!isHostActive() || subject == null || subject != this.collapsible) return;
        switch (newState) {
            // OPENING hides both labels, then notifies onOpening. CLOSE runs the transition hook,
            // refreshes the labels and then calls onCloseFinished, in that order.
            case OPENING:
                hideTexts();
                notifyOpenStarted();
                break;
            case OPEN:
                onTransitionFinished();
                onOpenFinished();
                break;
            case CLOSING:
                onCloseStarted();
                notifyCloseRequested();
                break;
            case CLOSE:
                onTransitionFinished();
                refreshVisibility();
                onCloseFinished();
                break;
            default:
                break;
        }
    }

    /**
     * True only when a host exists and is resumed.
     */
    protected boolean isHostActive() {
        //noinspection RedundantIfStatement
        if (this.host == null || !this.host.isResumed()) {
            return false;
        } else {
            return true;
        }
    }

    //////////////////////////////////////////////////
    //                State saving                  //
    //////////////////////////////////////////////////

    public void saveToTracker() {
        // Skipped without a tracker, as restoreFromTracker is.
        if (this.tracker != null) this.tracker.save(this);
    }

    public void restoreFromTracker() {
        if (this.tracker != null) this.tracker.restore(this);
    }

    //////////////////////////////////////////////////
    //                  Listeners                   //
    //////////////////////////////////////////////////

    public void setListener(CollapsibleListener listener) {
        this.listener = listener;
    }

    protected void notifyCloseRequested() {
        // Each notify method copies the listener to a local and skips the call when none is set.
        CollapsibleListener listener = this.listener;
        if (listener != null) listener.onCloseRequested(this);
    }

    protected void notifyOpenRequested() {
        CollapsibleListener listener = this.listener;
        if (listener != null) listener.onOpenRequested(this);
    }

    protected void notifyOpenStarted() {
        CollapsibleListener listener = this.listener;
        if (listener != null) listener.onOpening(this);
    }

    //////////////////////////////////////////////////
    //               State accessors                //
    //////////////////////////////////////////////////

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isOptional() {
        return this.optional;
    }

    public void collapseComponent() {
        if (this.collapsible != null) {
            // Asks the component to expand if it is currently collapsed.
            this.collapsible.expandIfCollapsed();
        }
    }

    protected void setValue(Object selection, String onScreenValue) {
        // An empty CharSequence counts as no value, so "" is stored as null.
        if (selection != null && selection instanceof CharSequence) {
            if (((CharSequence) selection).length() == 0) selection = null;
        }

        // Notify a change only if the stored value actually differs.

        Object oldValue = getValue();

        if (this.collapsible != null) {
            this.collapsible.setCurrentValue(selection);
        }

        // onValueChanged fires after the new value is stored, so code inside it sees the new
        // value through getValue. The comparison uses the old value's equals.
        if (oldValue != null) {
            // Example: old "abc" and new "abc" trigger nothing; old null and new "abc" trigger
            // onValueChanged; old "abc" and new "" (stored as null) trigger it too.
            if (!oldValue.equals(selection)) {
                onValueChanged();
            }
        } else if (selection != null) {
            onValueChanged();
        }

        if (this.summaryText != null) {
            // The summary text is set every time, even when the value did not change.
            this.summaryText.setText(onScreenValue);
        }

        // Update visibility for placeholder text
        updateVisibility();
    }

}
