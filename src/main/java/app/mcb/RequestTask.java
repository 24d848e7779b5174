/*
 * Runs on the thread started by McbManager.startRequest, posting the prebuilt form-encoded body to
 * the URL through the manager's shared transport and then reporting the request id through one
 * notify method.
 */
package app.mcb;

import device.id.DeviceIds;
import app.mcb.http.RequestRejectedException;
import xml.handler.LexicalXmlHandler;

class RequestTask implements Runnable {
    final McbManager manager;
    final String url;
    final String body;
    LexicalXmlHandler tokenProvider;
    final String requestId;

    RequestTask(McbManager manager, String url, String body, LexicalXmlHandler tokenProvider, String requestId) {
        this.manager = manager;
        this.url = url;
        this.body = body;
        this.tokenProvider = tokenProvider;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        try {
            this.manager.transport.post(this.url, false, "application/x-www-form-urlencoded; charset=utf-8", this.body, "utf-8", this.tokenProvider, this.requestId);
            // Reached only when post returns without throwing.
            this.manager.notifySuccess(this.requestId);
        } catch (Throwable error) {
            DeviceIds.logError("MCBManager", error);
            // A RequestRejectedException is reported as a status; every other throwable goes to
            // notifyError together with the throwable.
            if (error instanceof RequestRejectedException) {
                this.manager.notifyStatus(this.requestId);
            } else {
                this.manager.notifyError(this.requestId, error);
            }
        }
    }
}
