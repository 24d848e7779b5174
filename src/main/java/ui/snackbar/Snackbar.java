package ui.snackbar;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Short message for users. Similar to Toast.
 * <p/>
 * Can be customized with layout. The custom layout must have a TextView with id
 * android.R.id.message, which receives the text.
 * <p/>
 * By default, each Snackbar will be displayed for 3 seconds.
 */
public class Snackbar {

    private final Activity activity;

    /**
     * Display time in milliseconds; make replaces it with Config.duration.
     */
    private int duration = 3000;

    /**
     * Created lazily on first access with full width and content height.
     */
    private ViewGroup.LayoutParams layoutParams;

    protected DismissListener callback;

    /**
     * Must contain a TextView with id android.R.id.message; build casts it without checking.
     */
    private View view;

    private ViewGroup parentView;

    /**
     * When true, dismissal removes the view from its parent; otherwise it is only hidden with
     * GONE.
     */
    private boolean persistent;

    /**
     * @param activity : Only Activity instances are accepted.
     */
    public Snackbar(Activity activity) {
        this.activity = activity;
    }

    private static Snackbar build(Activity activity, CharSequence message,
			Config config, View layoutView, boolean allowBackgroundAccess) {
		Snackbar snackbar = new Snackbar(activity);
		// Throws if layoutView is null or lacks a TextView with id android.R.id.message.
		layoutView.setBackgroundResource(config.backgroundRes);
		((TextView) layoutView.findViewById(android.R.id.message)).setText(message);
		snackbar.view = layoutView;
		snackbar.duration = config.duration;
		snackbar.persistent = allowBackgroundAccess;
		return snackbar;
	}

    /**
     * Creates a persistent snackbar with a custom layout inflated from the given resource.
     */
    public static Snackbar make(Activity activity, CharSequence text, Config config, int layoutResId) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the queue attaches it with getLayoutParams.
        View view = inflater.inflate(layoutResId, null);
        return build(activity, text, config, view, true);
    }
    
    public Activity getActivity() {
		return activity;
	}

    public int getDuration() {
		return duration;
	}

    public ViewGroup.LayoutParams getLayoutParams() {
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return layoutParams;
    }
    
    public DismissListener getCallback() {
		return callback;
	}

    public View getView() {
        return view;
    }

    public ViewGroup getParentView() {
        return parentView;
    }

    public boolean isPersistent() {
        return persistent;
    }

    /**
     * Persistent views count as shown while attached to a parent; others count while attached and
     * VISIBLE.
     */
    public boolean isShown() {
		if (persistent) {
			return view != null && view.getParent() != null;
		} else {
			return view.getParent() != null && view.getVisibility() == View.VISIBLE;
		}
	}

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    /**
     * Set a DismissListener to register to this dialog
     *
     * @param callback listener to dismiss
     */
    public void setCallback(DismissListener callback) {
        this.callback = callback;
    }

    /**
     * Set a parent view in which to display the dialog instead of a top-level layout
     *
     * @param parent Parent view to add Snackbar
     */
    public void setParentView(ViewGroup parent) {
        this.parentView = parent;
    }

    /**
     * Config used to customize snackbar durations and backgrounds.
     */
    public static class Config {

        private final int duration;

        private final int backgroundRes;

        public Config(int duration, int backgroundRes) {
            this.duration = duration;
            this.backgroundRes = backgroundRes;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Config)) {
                return false;
            }
            Config c = (Config) o;
            return c.duration == duration && c.backgroundRes == backgroundRes;
        }
    }

    /**
     * Listener used to register callback for snackbar dismissals
     */
    public interface DismissListener {
        /**
         * SnackbarQueue passes true when more snackbars are still queued at dismissal.
         */
        void onDismissed(Snackbar snackbar, boolean manual);
    }
}
