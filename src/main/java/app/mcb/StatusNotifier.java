/*
 * Runnable posted by McbManager.notifyStatus that passes its message to manager.onStatus and sends
 * any throwable from it to DeviceIds.logError.
 */
package app.mcb;

import device.id.DeviceIds;

class StatusNotifier implements Runnable {
    final McbManager manager;
    final String message;

    StatusNotifier(McbManager manager, String message) {
        this.manager = manager;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            this.manager.onStatus(this.message);
        } catch (Throwable error) {
            DeviceIds.logError("MCBManager", error);
        }
    }
}
