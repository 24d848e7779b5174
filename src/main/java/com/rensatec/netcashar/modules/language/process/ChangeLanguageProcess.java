/*
 * Applies a language choice. changeLanguage stores the code in the session, updates the app locale
 * through LocaleUtils, and reports WORK_CHANGE_LANG as completed. When workCompleted receives that
 * work name, it asks the StartupProcess to refresh, with this object as the StartupCallback.
 * onFinished, processError and workCancelled all end by calling onLanguageChangeError on the
 * listener, when the listener implements ChangeLanguageListener. currentLanguage is reloaded from
 * the session on start and on resume, and changeLanguage overwrites it.
 */
package com.rensatec.netcashar.modules.language.process;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.LocaleUtils;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseNetCashProcess;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.modules.startup.process.StartupCallback;
import com.rensatec.netcashar.modules.startup.process.StartupProcess;

public class ChangeLanguageProcess extends BaseNetCashProcess implements StartupCallback {

   /**
    * Last known language code. It is null until start, resume or changeLanguage finds a session.
    */
   private String currentLanguage;

   public ChangeLanguageProcess() {
      this.id = "ChangeLanguageProcess";
   }

   @Override
   public int getProcessResource() {
      return 0;
   }

   @Override
   public int getProcessTitle() {
      return R.string.change_language_process_title;
   }

   @Override
   public void doSessionExpiration() {
      //do nothing here
   }

   private void loadCurrentLanguage() {

      AppComponents components = getToolBox();

      if (components != null) {
         Session session = components.getSession();
         if (session != null) {
            currentLanguage = session.getCurrentLanguage();
         }
      }
   }

   /**
    * Gives null whenever the attached listener is missing or is only a plain ProcessListener, so
    * callers just skip the notification.
    */
   private ChangeLanguageListener getLanguageListener() {
      ProcessListener l = listener;

      if (l instanceof ChangeLanguageListener) {
         return (ChangeLanguageListener) l;
      } else {
         return null;
      }
   }

   public synchronized void attachListener(ChangeLanguageListener listener) {
      super.attachToListener(listener);
   }

   public String getCurrentLanguage() {
      return currentLanguage;
   }

   public void changeLanguage(final String language) {

      Tools.logWarning(ChangeLanguageProcess.class.getSimpleName(), "change app language...");

      // The same work name is later passed to notifyWorkCompleted and matched in workCompleted.
      startWork(WORK_CHANGE_LANG, null);

      Session s = getSession();

      // Without a session, neither the locale nor currentLanguage changes, yet completion is still
      // notified below when a listener is attached.
      if (s != null) {
         s.setCurrentLanguage(language);
         LocaleUtils.setLocaleIfChanged(getNetCashApplication(), language);
         this.currentLanguage = language;
      }

      // Completion is reported only while a listener is attached.
      if (listener != null) {
         this.notifyWorkCompleted(WORK_CHANGE_LANG, language);
      }
   }

   /**
    * Shared by startWork, notifyWorkCompleted and the check in workCompleted; changing it in one
    * place alone breaks the match.
    */
   private static final String WORK_CHANGE_LANG = "ChangeLanguage";

   @Override
   public void onFinished() {

      ChangeLanguageListener listener = getLanguageListener();

      if (listener != null) {
         listener.onLanguageChangeError();
      }
   }

   @Override
   public void processError(BaseProcess process, int resultCode, String operationId) {
      onFinished();
   }

   @Override
   public void workCancelled(BaseProcess process) {
      onFinished();
   }

   @Override
   protected void workCompleted(String workName, Object results) {

      if (WORK_CHANGE_LANG.equals(workName)) {
         // The process is looked up by name and cast. A null result skips the refresh.
         StartupProcess startupProcess = (StartupProcess) getProcess("StartupProcess");
         if (startupProcess != null) {
            startupProcess.refreshWithCallback(this);
         }
      }
   }

   @Override
   public void resume() {
      super.resume();
      // Status is reset to IDLE_STATUS after the base resume, before the language is reloaded.
      setStatus(IDLE_STATUS);
      loadCurrentLanguage();
   }

   @Override
   public void start(AppComponents components) {
      super.start(components);
      loadCurrentLanguage();
   }
}
