/*
 * Handler that keeps a first-in-first-out queue of Snackbars and moves them on screen and off
 * through messages. enqueue adds a snackbar, chooses the show and hide animations from its layout
 * params, and calls showNext, which posts a display message for the head when it is not already
 * shown. display attaches the view, plays the show animation and schedules a delayed dismiss.
 * animateOut plays the hide animation; when it ends, the view is hidden or detached, the snackbar
 * leaves the queue, the listener is told, and showNext runs again. showAnimation and hideAnimation
 * are shared and reassigned on every enqueue, so the newest snackbar's choice applies to whatever
 * is shown or hidden next.
 */
package ui.snackbar;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Queues snackbars and manages displaying and dismissing them.
 */
public class SnackbarQueue extends Handler {

    // Internal snackbar messages
    private static final int SNACKBAR_SHOW_NEXT = 794631;

    /**
     * The message carries the snackbar as obj, so removeMessages can match on both what and obj.
     */
    private static final int MSG_DISMISS_SNACKBAR = -1040155167;

    private static final int MSG_DISPLAY_SNACKBAR = -1040157475;
    

    /**
     * The head is treated as the current snackbar. Duplicates are allowed, and entries leave
     * through removeSnackbar, the end of the hide animation, or showNext when the activity is
     * null.
     */
    private Queue<Snackbar> queue = new LinkedList<Snackbar>();

    private Animation topInAnimation;

    private Animation topOutAnimation;

    private Animation bottomInAnimation;

    private Animation bottomOutAnimation;

    /**
     * Aliases one of the four loaded animations; enqueue picks it.
     */
    private Animation hideAnimation;

    private Animation showAnimation;

    private void display(final Snackbar snackbar) {
        View snackbarView = snackbar.getView();
        ViewGroup targetParent = snackbar.getParentView();
        // Attaches the view when it has no parent, or when a target parent is set and the view
        // sits under a different parent.
        if (snackbarView.getParent() == null || (targetParent != null && snackbarView.getParent() != targetParent)) {
            if (targetParent == null) {
                snackbar.getActivity().addContentView(snackbarView, snackbar.getLayoutParams());
            } else {
                targetParent.addView(snackbarView, snackbar.getLayoutParams());
            }
        }
        snackbarView.startAnimation(showAnimation);
        // Needed because dismissing a non-persistent snackbar sets it to GONE instead of detaching
        // it.
        if (snackbarView.getVisibility() != View.VISIBLE) {
            snackbarView.setVisibility(View.VISIBLE);
        }

        // Send delayed message for dismissing
        Message dismissMsg = obtainMessage(MSG_DISMISS_SNACKBAR);
        // handleMessage casts obj back to a Snackbar and passes it to animateOut.
        dismissMsg.obj = snackbar;

        // Auto-dismisses after getDuration milliseconds; removeSnackbar cancels this snackbar's
        // pending dismiss message.
        sendMessageDelayed(dismissMsg, snackbar.getDuration());
    }

    private void showNext() {
        if (queue.isEmpty()) {
            return;
        }

        Snackbar snackbar = queue.peek();
        // A head without an activity is removed from the queue.
        if (snackbar.getActivity() == null) {
            queue.poll();
        }

        // While the head is on screen nothing is posted. Later snackbars wait until the
        // end-of-animation callback in animateOut calls showNext again.
        if (!snackbar.isShown()) {
            Message showMsg = obtainMessage(MSG_DISPLAY_SNACKBAR);
            showMsg.obj = snackbar;
            sendMessage(showMsg);
        }
    }

    /**
     * When the view has no parent, no animation runs, and the end work below does not happen:
     * queue removal, callback and showNext are all skipped.
     */
    private void animateOut(final Snackbar snackbar) {
        if (snackbar != null) {
            View snackbarView = snackbar.getView();
            ViewGroup parentView = null;
            if (snackbarView != null)
                parentView = (ViewGroup) snackbarView.getParent();

            if (parentView != null) {
                // The listener is set on the shared hideAnimation object and replaces whatever
                // listener was set for the previous snackbar.
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        View sbView = snackbar.getView();
                        // Non-persistent views stay attached but become GONE, and display makes
                        // them visible again. Persistent views are removed from their parent.
                        if (!snackbar.isPersistent()) {
                            sbView.setVisibility(View.GONE);
                        } else {
                            ViewGroup parent = (ViewGroup) sbView.getParent();
                            if (parent != null) {
                                parent.removeView(sbView);
                            }
                        }

                        // The timed dismiss path reaches here without removing the snackbar first,
                        // so it is removed here.
                        if (queue.contains(snackbar)) {
                            queue.remove(snackbar);
                        }

                        Snackbar.DismissListener callback = snackbar.getCallback();
                        if (callback != null) {
                            // The flag is true when other snackbars are still queued after
                            // removal, and false when the queue is now empty.
                            callback.onDismissed(snackbar, !queue.isEmpty());
                        }
                        showNext();
                    }
                });
                snackbarView.startAnimation(hideAnimation);
            }
        }
    }

    /**
     * Add snackbar to queue
     *
     * @param snackbar : Snackbar
     */
    void enqueue(final Snackbar snackbar) {
        // Animations are loaded once, from the first enqueued snackbar's activity, and reused
        // after that.
        queue.add(snackbar);

        if (bottomInAnimation == null) {
            bottomInAnimation = AnimationUtils.loadAnimation(snackbar.getActivity(), SnackbarAnimRes.ANIM_BOTTOM_IN);
        }

        if (bottomOutAnimation == null) {
            bottomOutAnimation = AnimationUtils.loadAnimation(snackbar.getActivity(), SnackbarAnimRes.ANIM_BOTTOM_OUT);
        }

        if (topInAnimation == null) {
            topInAnimation = AnimationUtils.loadAnimation(snackbar.getActivity(), SnackbarAnimRes.ANIM_TOP_IN);
        }

        if (topOutAnimation == null) {
            topOutAnimation = AnimationUtils.loadAnimation(snackbar.getActivity(), SnackbarAnimRes.ANIM_TOP_OUT);
        }

        ViewGroup.LayoutParams layoutParams = snackbar.getLayoutParams();
        // bottom animations unless the snackbar is laid out at the bottom of a FrameLayout
        boolean bottomAnimations = true;
        // The default params from Snackbar.getLayoutParams are plain ViewGroup.LayoutParams, so
        // they keep bottom animations. Gravity must equal BOTTOM exactly; BOTTOM combined with
        // CENTER_HORIZONTAL does not match.
        if (layoutParams instanceof FrameLayout.LayoutParams && ((FrameLayout.LayoutParams) layoutParams).gravity == Gravity.BOTTOM) {
            bottomAnimations = false;
        }

        if (bottomAnimations) {
            showAnimation = bottomInAnimation;
            hideAnimation = bottomOutAnimation;
        } else {
            showAnimation = topInAnimation;
            hideAnimation = topOutAnimation;
        }

        showNext();
    }

    /**
     * Does nothing for a snackbar that is not queued.
     */
    public void dismiss(Snackbar snackbar) {
        removeSnackbar(snackbar);
    }

    /**
     * Remove any given snackbar and stop any pending operations
     *
     * @param snackbar : the snackbar
     */
    void removeSnackbar(Snackbar snackbar) {
        // Removing the snackbar before animateOut means the end callback finds it already gone.
        // The callback's flag then reflects only the remaining entries.
        if (queue.contains(snackbar)) {
            // Clears only this snackbar's pending dismiss message.
            removeMessages(MSG_DISMISS_SNACKBAR, snackbar);
            queue.remove(snackbar);
            animateOut(snackbar);
        }
    }

    /**
     * @return the snackbar that's currently being displayed.
     */
    public Snackbar current() {
        // Returns null when the queue is empty.
        return queue.peek();
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs on the handler's looper. Codes it does not know go to the Handler default.
        switch (msg.what) {
            case MSG_DISMISS_SNACKBAR:
                Snackbar snackbarToHide = (Snackbar) msg.obj;
                animateOut(snackbarToHide);
                break;
            case MSG_DISPLAY_SNACKBAR:
                Snackbar snackbarToShow = (Snackbar) msg.obj;
                display(snackbarToShow);
                break;
            case SNACKBAR_SHOW_NEXT:
                showNext();
                break;
            default:
                super.handleMessage(msg);
        }
    }
    
    /**
     * Show snackbar
     * @param snackbar the snackbar to enqueue
     */
    public void show(Snackbar snackbar){
    	// Public entry point equal to enqueue.
    	this.enqueue(snackbar);
    }
}
