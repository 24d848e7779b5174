package com.rensatec.netcashar.modules.startup.process;

import com.rensatec.netcashar.io.process.ProcessListener;

/**
 * This notifier is invoked when a refresh requested on the StartupProcess
 * has finished or could not be performed.
 */
public interface StartupCallback extends ProcessListener {

    /**
     * Called once when a refresh ends or cannot start. The process then drops its reference.
     */
    void onFinished();
}
