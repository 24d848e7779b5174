/*
 * Callback interface that receives an acknowledgement flag together with certificate,
 * input-buffer, encrypted-message and signed-message strings.
 */
package com.rensatec.netcashar.modules.operations.confirmation;

public interface ConfirmationListener
{
    void onResult(boolean ack, String usedCertificate, String bufferIn, String encryptedMessage, String signedMessage);
}
