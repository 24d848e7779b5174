/*
 * Sorts a notification's actions for one user trigger, such as OK or CANCEL, into the roles a
 * screen needs. The constructor runs the filter once and stores a main UI action, the background
 * service actions, the process-started and process-completed actions, and a list of every action
 * kept. Nothing is recomputed later, so setTrigger only changes what getTrigger returns.
 * getDismissedAfterAction then folds the dismiss settings of all kept actions into one result.
 */
package com.rensatec.netcashar.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationActions {

    private String notificationId;
    private NotificationAction mainAction;
    private NotificationAction processStartedAction;
    private NotificationAction processCompletedAction;
    private List<NotificationAction> allActions = new ArrayList<>();
    private List<NotificationAction> backgroundActions = new ArrayList<>();
    private NotificationAction.Trigger trigger;

    public NotificationActions(String notificationId, List<NotificationAction> actionsList,
                               NotificationAction.Trigger trigger) {
        this.notificationId = notificationId;
        this.trigger = trigger;
        filterActionListForClickTrigger(actionsList);
    }

    /**
     * A null list or a null trigger leaves everything empty. Actions with trigger UNKNOWN, LOAD or
     * WATCHED are always dropped. Example with trigger OK and actions [A ok/WEB, B ok/SERVICE, C
     * ok/PDF, D processStarted, E load]: allActions becomes A, B, C, D; mainAction is A;
     * backgroundActions is B; processStartedAction is D; E is ignored.
     */
    private void filterActionListForClickTrigger(List<NotificationAction> actionsList) {
        if (actionsList == null || this.trigger == null) {
            return;
        }
        for (NotificationAction action : actionsList) {
            if (action != null) {
                NotificationAction.Trigger actionTrigger = action.getTrigger();
                if (!NotificationAction.Trigger.UNKNOWN.equals(actionTrigger)
                        && !NotificationAction.Trigger.LOAD.equals(actionTrigger)
                        && !NotificationAction.Trigger.WATCHED.equals(actionTrigger)) {
                    // A second UI action that matches the trigger is kept only in allActions,
                    // because mainAction is already taken and it is not a SERVICE action.
                    if (this.trigger.equals(actionTrigger)) {
                        allActions.add(action);
                        // The first UI action becomes the main one; service actions run in the background
                        if (mainAction == null && isUIAction(action)) {
                            mainAction = action;
                        } else if (isBackgroundAction(action)) {
                            backgroundActions.add(action);
                        }

                    } else if (NotificationAction.Trigger.PROCESS_STARTED.equals(action.getTrigger())) {
                        allActions.add(action);
                        processStartedAction = action;
                    } else if (NotificationAction.Trigger.PROCESS_COMPLETED.equals(action.getTrigger())) {
                        allActions.add(action);
                        processCompletedAction = action;
                    }
                }
            }
        }
    }

    /**
     * Only SERVICE counts; a null content type gives false.
     */
    private boolean isBackgroundAction(NotificationAction action) {
        PublicConfiguration.ContentType contentType = action.getContentType();
        boolean backgroundAction = false;

        if (contentType != null) {
            switch (contentType) {
                case SERVICE:
                    backgroundAction = true;
                    break;
                default:
                    break;
            }

        }
        return backgroundAction;
    }

    /**
     * Only the six listed content types count; any other value or null gives false, so that action
     * cannot become mainAction.
     */
    private boolean isUIAction(NotificationAction action) {
        PublicConfiguration.ContentType contentType = action.getContentType();
        boolean uiAction = false;

        if (contentType != null) {
            switch (contentType) {
                case VIDEO:
                case PDF:
                case WEB:
                case APP:
                case IN_APP_SCREEN:
                case BROWSER:
                    uiAction = true;
                    break;
                default:
                    break;
            }

        }
        return uiAction;
    }

    public List<NotificationAction> getAllActions() {
        return allActions;
    }

    public List<NotificationAction> getBackgroundActions() {
        return backgroundActions;
    }

    /**
     * Returns ALWAYS at once if any kept action has a null or empty url or is set to ALWAYS.
     * Otherwise AFTER_OK beats NEVER in any order, because NEVER is taken only while nothing is
     * set yet. Actions with a url and a null dismiss value are skipped. [NEVER, AFTER_OK] and
     * [AFTER_OK, NEVER] both give AFTER_OK, and an empty list gives NEVER.
     */
    public NotificationAction.DismissAfterAction getDismissedAfterAction() {
        NotificationAction.DismissAfterAction dismissAfterAction = null;
        List<NotificationAction> actions = getAllActions();
        if (actions != null) {
            for (NotificationAction action : actions) {
                if (action != null) {
                    String actionUrl = action.getUrl();
                    NotificationAction.DismissAfterAction actionDismissAfterAction = action.getDismissAfterAction();
                    if (TextUtils.isEmpty(actionUrl)
                            || NotificationAction.DismissAfterAction.ALWAYS.equals(actionDismissAfterAction)) {
                        dismissAfterAction = NotificationAction.DismissAfterAction.ALWAYS;
                        break;
                    } else if (NotificationAction.DismissAfterAction.AFTER_OK.equals(actionDismissAfterAction)
                            || (NotificationAction.DismissAfterAction.NEVER.equals(actionDismissAfterAction) && dismissAfterAction == null)) {
                        dismissAfterAction = actionDismissAfterAction;
                    }
                }
            }
        }
        return dismissAfterAction != null ? dismissAfterAction : NotificationAction.DismissAfterAction.NEVER;
    }

    public NotificationAction getMainAction() {
        return mainAction;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public NotificationAction getProcessCompletedAction() {
        return processCompletedAction;
    }

    public NotificationAction getProcessStartedAction() {
        return processStartedAction;
    }

    public NotificationAction.Trigger getTrigger() {
        return trigger;
    }

    public void setTrigger(NotificationAction.Trigger trigger) {
        this.trigger = trigger;
    }
}
