/*
 * Callbacks that MessagesProcess calls after its named work completes: thread or list loaded,
 * message sent, status changed, message deleted, attachments downloaded.
 */
package com.rensatec.netcashar.modules.messages.inbox;

import com.rensatec.netcashar.io.process.ProcessListener;

public interface MessagesListener extends ProcessListener
{
    public void onThreadLoaded();
    public void onMessagesLoaded();
    public void onMessageSent();
    public void onStatusChanged();
    public void onMessageDeleted();
    public void onAttachmentLoaded();
}
