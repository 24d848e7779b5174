/*
 * Shared base for the messages fragments. It obtains the MessagesProcess and the
 * MessagesAndAlertsProcess by class and tag through createProcess, and implements both listener
 * interfaces with defaults. The error, cancellation and request-finished callbacks hide the
 * loading indicator, and an error also shows the service message as a warning. Status changes and
 * message deletions start a new retrieval on the messages-and-alerts process, while the other
 * callbacks do nothing unless a subclass overrides them.
 */
package com.rensatec.netcashar.modules.messages;

import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.modules.messages.process.MessagesAndAlertsListener;
import com.rensatec.netcashar.modules.messages.process.MessagesAndAlertsProcess;
import com.rensatec.netcashar.modules.messages.inbox.MessagesListener;
import com.rensatec.netcashar.modules.messages.inbox.MessagesProcess;

public abstract class MessagesBaseFragment extends ProcessFragment implements MessagesListener, MessagesAndAlertsListener {

    /*
     * HANDLE PROCESSES
     */
    protected MessagesProcess getMessagesProcess() {
        return this.createProcess(MessagesProcess.class, "MessagesProcess");
    }

    protected MessagesAndAlertsProcess getMessagesAndAlertsProcess() {
        return this.createProcess(MessagesAndAlertsProcess.class, "MessagesAndAlertsProcess");
    }

    /**
     * Does nothing when createProcess returns null. Otherwise it asks the messages-and-alerts
     * process to retrieve its data again.
     */
    protected void refreshMessagesAndAlerts() {
        MessagesAndAlertsProcess messagesAndAlertsProcess = this.getMessagesAndAlertsProcess();
        if (messagesAndAlertsProcess != null) {
            messagesAndAlertsProcess.startRetrieval();
        }
    }

    /*
     * UI CALLBACKS
     */
    @Override
    public void processError(final BaseProcess process, final int serviceCode, final String message) {
        this.hideLoading();
        this.showWarningMessage(null, message);
    }

    public void onRequestFinished() {
        this.hideLoading();
    }

    @Override
    public void workCancelled(final BaseProcess process) {
        this.hideLoading();
    }

    @Override
    public void onThreadLoaded() {
        // Do nothing.
    }

    @Override
    public void onNotificationsRetrieved() {
        // Do nothing.
    }

    @Override
    public void onMessagesLoaded() {
        // Do nothing.
    }

    @Override
    public void onStatusChanged() {
        this.refreshMessagesAndAlerts();
    }

    @Override
    public void onAttachmentLoaded() {
        // Do nothing.
    }

    @Override
    public void onMessageDeleted() {
        this.refreshMessagesAndAlerts();
    }

    @Override
    public MenuItemType getSectionType() {
        return MenuItemType.MESSAGES;
    }
}
