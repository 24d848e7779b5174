package com.rensatec.netcashar.modules.operations.recipients;

/**
 * Recipient storage related notifications.
 */
public interface RecipientSaveListener {

    /**
     * Notifies the status and id of the last operation on recipients.
     * @param recipientId Stored recipient id.
     * @param successful Whether the operation was successful.
     */
    void onRecipientSaved(String recipientId, boolean successful);
}
