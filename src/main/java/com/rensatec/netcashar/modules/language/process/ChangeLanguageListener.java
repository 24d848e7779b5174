/*
 * Listener for a process that also reports a failed language change.
 */
package com.rensatec.netcashar.modules.language.process;

import com.rensatec.netcashar.io.process.ProcessListener;

public interface ChangeLanguageListener extends ProcessListener {

   public void onLanguageChangeError();
}
