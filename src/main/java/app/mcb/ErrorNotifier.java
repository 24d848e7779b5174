/*
 * Runnable posted by McbManager.notifyError that hands its message and throwable to
 * manager.onError, catching anything thrown there and passing it to DeviceIds.logError.
 */
package app.mcb;

import device.id.DeviceIds;

class ErrorNotifier implements Runnable {
    final McbManager manager;
    final String message;
    final Throwable error;

    ErrorNotifier(McbManager manager, String message, Throwable error) {
        this.manager = manager;
        this.message = message;
        this.error = error;
    }

    @Override
    public void run() {
        try {
            this.manager.onError(this.message, this.error);
        } catch (Throwable error) {
            DeviceIds.logError("MCBManager", error);
        }
    }
}
