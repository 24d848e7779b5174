package com.rensatec.netcashar.modules.operations.recipients;

import java.util.List;

/**
 * Recipients system interface.
 */
public interface RecipientsLoadListener {
    /**
     * Recipients loading notification.
     * @param recipients Loaded recipients.
     */
    void onRecipientsLoaded(List<RecipientItem> recipients);
}
