/*
 * Callback told each time the manager lookup work completes.
 */
package com.rensatec.netcashar.modules.manager.process;

import com.rensatec.netcashar.io.process.ProcessListener;

public interface ContactManagerListener extends ProcessListener
{
	void onManagerRetrieved();
}
