/*
 * Runnable posted by McbManager.notifySuccess that passes its message to manager.onSuccess and
 * sends any throwable from it to DeviceIds.logError.
 */
package app.mcb;

import device.id.DeviceIds;

class SuccessNotifier implements Runnable {
    final McbManager manager;
    final String message;

    SuccessNotifier(McbManager manager, String message) {
        this.manager = manager;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            this.manager.onSuccess(this.message);
        } catch (Throwable error) {
            DeviceIds.logError("MCBManager", error);
        }
    }
}
