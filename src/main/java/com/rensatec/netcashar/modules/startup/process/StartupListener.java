package com.rensatec.netcashar.modules.startup.process;

import com.rensatec.netcashar.io.process.ProcessListener;

/**
 * This generic notifier is invoked when the StartupProcess status changes.
 */
public interface StartupListener extends ProcessListener {

	void showReleaseNotes();
	void showLogin();
	void showLegalTerms();
	/**
	 * At most one update method is called, and the startup sequence stops there.
	 */
	void showOptionalUpdate(String url);
	void showMandatoryUpdate(String url);
}
