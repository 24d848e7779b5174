/*
 * Describes one action attached to a notification: what fires it, what it opens or calls (url,
 * content type, service method and payload, app reference or in-app screen JSON), whether the
 * notification is dismissed afterwards, and whether the action is traced. Most values come from
 * the constructor. alreadyLoaded and alreadyWatched are not constructor arguments, start false and
 * change only through their setters. The two nested enums turn strings into constants through
 * static lookup maps and fall back to a default value instead of throwing when a string is
 * unknown.
 */
package com.rensatec.netcashar.model;

import java.util.HashMap;

import org.json.JSONObject;

public class NotificationAction {

    private Trigger trigger;
    private String label;
    private String url;
    private PublicConfiguration.ContentType contentType;
    private boolean alreadyLoaded;
    private boolean alreadyWatched;
    private DismissAfterAction dismissAfterAction;

    // Trace
    private boolean sendByEmail; // email or not for action trace
    private String title;

    private boolean trace;
    private String traceMethod;

    // Service
    private String serviceMethod; // WS method to trigger
    private String serviceData;
    private String serviceDataType;

    // AppReference
    private String appReference;

    // InAppScreen descriptor
    private JSONObject inAppScreenData;

    /**
     * Takes fourteen arguments, several of them adjacent Strings (title, appReference,
     * serviceMethod, serviceData, serviceDataType), so swapped arguments compile without error.
     * trace and traceMethod come last here even though they are declared before the service
     * fields.
     */
    public NotificationAction(Trigger trigger, String label, String url, PublicConfiguration.ContentType contentType, DismissAfterAction dismissAfterAction,
                              boolean sendByEmail, String title, String appReference, String serviceMethod, String serviceData,
                              String serviceDataType, JSONObject inAppScreenData, boolean trace, String traceMethod) {

        this.trigger = trigger;
        this.label = label;
        this.url = url;
        this.contentType = contentType;
        this.dismissAfterAction = dismissAfterAction;

        this.sendByEmail = sendByEmail;
        this.title = title;

        this.appReference = appReference;

        this.serviceMethod = serviceMethod;
        this.serviceData = serviceData;
        this.serviceDataType = serviceDataType;

        // The JSONObject reference is stored as passed, not copied.
        this.inAppScreenData = inAppScreenData;

        this.trace = trace;
        this.traceMethod = traceMethod;
    }

    public String getAppReference() {
        return appReference;
    }

    public PublicConfiguration.ContentType getContentType() {
        return contentType;
    }

    public DismissAfterAction getDismissAfterAction() {
        return dismissAfterAction;
    }

    public JSONObject getInAppScreenData() {
        return inAppScreenData;
    }

    public String getLabel() {
        return label;
    }

    public String getServiceData() {
        return serviceData;
    }

    public String getServiceDataType() {
        return serviceDataType;
    }

    public String getServiceMethod() {
        return serviceMethod;
    }

    public String getTitle() {
        return title;
    }

    public String getTraceMethod() {
        return traceMethod;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAlreadyLoaded() {
        return alreadyLoaded;
    }

    public boolean isAlreadyWatched() {
        return alreadyWatched;
    }

    public boolean isSendByEmail() {
        return sendByEmail;
    }

    public boolean isTrace() {
        return trace;
    }

    public void setAlreadyLoaded(boolean alreadyLoaded) {
        this.alreadyLoaded = alreadyLoaded;
    }

    public void setAlreadyWatched(boolean alreadyWatched) {
        this.alreadyWatched = alreadyWatched;
    }

    public void setAppReference(String appReference) {
        this.appReference = appReference;
    }

    public void setContentType(PublicConfiguration.ContentType contentType) {
        this.contentType = contentType;
    }

    public void setDismissAfterAction(DismissAfterAction dismissAfterAction) {
        this.dismissAfterAction = dismissAfterAction;
    }

    public void setInAppScreenData(JSONObject inAppScreenData) {
        this.inAppScreenData = inAppScreenData;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSendByEmail(boolean sendByEmail) {
        this.sendByEmail = sendByEmail;
    }

    public void setServiceData(String serviceData) {
        this.serviceData = serviceData;
    }

    public void setServiceDataType(String serviceDataType) {
        this.serviceDataType = serviceDataType;
    }

    public void setServiceMethod(String serviceMethod) {
        this.serviceMethod = serviceMethod;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrace(boolean trace) {
        this.trace = trace;
    }

    public void setTraceMethod(String traceMethod) {
        this.traceMethod = traceMethod;
    }

    public void setTrigger(Trigger trigger) {
        this.trigger = trigger;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Says whether the notification is dismissed after the action runs; NotificationActions
     * combines these values across all kept actions.
     */
    public enum DismissAfterAction {
        ALWAYS, NEVER, AFTER_OK;
        /**
         * Filled once by the static block below and only read afterwards. The keys are exact
         * spellings, so lookups are case-sensitive.
         */
        private static HashMap<String, DismissAfterAction> DISMISS_AFTER_ACTION_MAP = new HashMap<String, DismissAfterAction>();

        static {
            DISMISS_AFTER_ACTION_MAP.put("always", ALWAYS);
            DISMISS_AFTER_ACTION_MAP.put("never", NEVER);
            DISMISS_AFTER_ACTION_MAP.put("afterOk", AFTER_OK);
        }

        /**
         * Unknown, differently cased or null input falls back to NEVER, because HashMap.get finds
         * no entry for it. For example, "AfterOk" returns NEVER rather than AFTER_OK.
         */
        public static DismissAfterAction dismissAfterActionFromString(String dismissAfterActionString) {
            final DismissAfterAction dismissAfterAction = DISMISS_AFTER_ACTION_MAP.get(dismissAfterActionString);
            return dismissAfterAction != null ? dismissAfterAction : NEVER;
        }
    }

    public static enum Trigger {
        /**
         * UNKNOWN has no string in the map below; it only comes out as the fallback of
         * triggerFromString.
         */
        OK, CANCEL, LOAD, WATCHED, PROCESS_STARTED, PROCESS_COMPLETED, UNKNOWN;
        private static HashMap<String, Trigger> TRIGGER_MAP = new HashMap<String, Trigger>();

        static {
            TRIGGER_MAP.put("ok", OK);
            TRIGGER_MAP.put("cancel", CANCEL);
            TRIGGER_MAP.put("load", LOAD);
            TRIGGER_MAP.put("watched", WATCHED);
            TRIGGER_MAP.put("processStarted", PROCESS_STARTED);
            TRIGGER_MAP.put("processCompleted", PROCESS_COMPLETED);
        }

        /**
         * Any string not in the map maps to UNKNOWN, including null and an upper-case "OK".
         * NotificationActions then drops such actions when it filters.
         */
        public static Trigger triggerFromString(String triggerString) {
            final Trigger trigger = TRIGGER_MAP.get(triggerString);
            return trigger != null ? trigger : UNKNOWN;
        }

    }
}
