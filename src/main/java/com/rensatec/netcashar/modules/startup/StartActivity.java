/*
 * Acts as the view of the startup process, which drives it through the StartupListener callbacks.
 * These show update prompts, release notes, legal terms or error dialogs, or move on to the public
 * area. onResume attaches this activity to the process and resumes it. The screens it starts
 * report back through onActivityResult, and their request codes tell the process what was seen or
 * accepted. Going to the public area or the store stops the process and finishes the activity.
 * This screen always treats its session as valid.
 */
package com.rensatec.netcashar.modules.startup;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.rensatec.netcashar.NetcashConfig;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.commons.ui.components.BaseDialogFragment;
import com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment;
import com.rensatec.netcashar.commons.ui.components.OnDialogButtonClickListener;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.modules.public_area.PublicActivity;
import com.rensatec.netcashar.modules.startup.process.StartupListener;
import com.rensatec.netcashar.modules.startup.process.StartupProcess;

import app.log.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Actividad por medio de la cual se iniciarán todas las demás.
 *
 */
public class StartActivity extends BaseFragmentActivity implements StartupListener {
  /**
   * Static, so the latest store URL from either update prompt is shared by all instances. The
   * dialog callbacks read this field rather than their own parameter.
   */
  private static String updateUrl = NetcashConfig.marketUrl;

  /**
   * Tells the error dialog's dismiss listener whether the dismissal came from the retry button.
   */
  private boolean retryRequested = false;

  /**
   * Finalizar la actividad y regresar a la pantalla de Login
   */
  private void returnToLogin() {
    showLogin();
  }

  private void exitApp() {
    // Ends the whole JVM process at once, without finishing activities or stopping the startup
    // process.
    System.exit(0);
  }

  private void openStoreAndExit(String storeUrl) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
    startActivity(intent);
    // The store intent starts first. One second later, on the UI thread, the startup process is
    // stopped and this activity finishes. The timer cancels itself after its single run, so its
    // background thread ends.
    final Timer timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        timer.cancel();
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            StartupProcess process = getStartupProcess();
            if (process != null) {
              process.stop();
            }
            finish();
          }
        });
      }
    }, 1000);
  }

  /**
   * Obtener el proceso (controlador) de inicio de la aplicación.
   *
   * @return Proceso de inicio de la aplicación
   */
  public StartupProcess getStartupProcess() {
    // Null when the process returned is not a StartupProcess.
    BaseProcess process = getOrCreateProcess(StartupProcess.class, "StartupProcess");
    if (process instanceof StartupProcess) {
      return (StartupProcess)process;
    } else {
      return null;
    }
  }

  /**
   * Mostrar el aviso de que se requiere la actualización de la aplicación.
   *
   * @param storeUrl URL para la actualización de la aplicación
   */
  @Override
  public void showMandatoryUpdate(String storeUrl) {
    updateUrl = storeUrl;
    NetCashAlertDialogFragment dialog =
        NetCashAlertDialogFragment.newInstance(
                getString(R.string.warning), getString(R.string.app_version_checking_must_install_new_version),
                getString(R.string.accept), getString(R.string.cancel), new OnDialogButtonClickListener() {

                  @Override
                  public void onButtonClick(BaseDialogFragment dialog, int buttonId, View buttonView) {
                    dialog.dismiss();
                    // Button id 2 opens the store and id 1 ends the app. Any other id only closes
                    // the dialog.
                    if (buttonId == 2) {
                      openStoreAndExit(updateUrl);
                    } else if (buttonId == 1) {
                      exitApp();
                    }
                  }
                });
    // Not cancelable, so the prompt closes only through one of its buttons.
    dialog.setCancelable(false);
    String tag = "com.rensatec.netcashar.commons.ui.components.BaseBuzzDialogFragment";
    dialog.show(getSupportFragmentManager(), tag);
  }

  @Override
  public void showLogin() {
    LogUtils.log("StartActivity", "show login");
    // The public area starts before the process is stopped and this activity finishes.
    startActivity(new Intent(this, PublicActivity.class));
    StartupProcess process = getStartupProcess();
    if (process != null) {
      process.stop();
    }
    finish();
  }

  /**
   * Mostrar el aviso de que hay una nueva versión disponible de la aplicación.
   *
   * @param storeUrl URL para la actualización de la aplicación
   */
  @Override
  public void showOptionalUpdate(String storeUrl) {
    updateUrl = storeUrl;
    NetCashAlertDialogFragment dialog =
        NetCashAlertDialogFragment.newInstance(
                getString(R.string.warning), getString(R.string.app_version_checking_new_version_available),
                getString(R.string.accept), getString(R.string.cancel), new OnDialogButtonClickListener() {

                  @Override
                  public void onButtonClick(BaseDialogFragment dialog, int buttonId, View buttonView) {
                    dialog.dismiss();
                    // Unlike the mandatory prompt, button 1 here goes on to the public area
                    // instead of ending the app.
                    if (buttonId == 2) {
                      openStoreAndExit(updateUrl);
                    } else if (buttonId == 1) {
                      returnToLogin();
                    }
                  }
                });
    dialog.setCancelable(false);
    String tag = "com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment";
    dialog.show(getSupportFragmentManager(), tag);
  }

  @Override
  public void showReleaseNotes() {
    LogUtils.log("StartActivity", "show release notes");
    Intent intent = new Intent(this, WalkthorughActivity.class);
    intent.putExtra("NavigateFull", true);
    // Request code 1000 makes onActivityResult mark the release notes as seen, whatever the result
    // code.
    startActivityForResult(intent, 1000);
  }

  @Override
  public void showLegalTerms() {
    // Request code 1001 makes onActivityResult record the terms as accepted.
    startActivityForResult(new Intent(this, LegalTermsActivity.class), 1001);
  }

  /* -- Métodos de Activity -- */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    StartupProcess process = getStartupProcess();
    // Request codes 1000, 1001 and 1002 are handled here and never reach the superclass. Only 1001
    // checks the result code.
    if (requestCode == 1000) {
      if (process != null) {
        process.markReleaseNotesSeen();
      }
    } else if (requestCode == 1002) {
      process.stop();
      finish();
    } else if (requestCode == 1001) {
      if (process != null) {
        if (resultCode == RESULT_OK) {
          process.markLegalTermsAccepted();
        }
        // Resources are released whenever the terms screen returns, whether or not the terms were
        // accepted.
        process.releaseResources();
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_start);
    // Startup mode is set here, before onResume attaches and resumes the process.
    Session session = getSession();
    if (session != null) {
      session.setStartupMode(true);
    }
    long start = System.currentTimeMillis();
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The process is attached and resumed on every resume, including the return from each screen
    // started for a result.
    StartupProcess process = getStartupProcess();
    if (process != null) {
      process.attachView(this);
      process.resume();
    }
  }

  /* -- Métodos de ProcessListener -- */
  @Override
  public void processError(BaseProcess process, int status, String message) {
    // Cleared for each new error, so a retry from an earlier dialog cannot stop this dialog's
    // dismissal from finishing the activity.
    retryRequested = false;
    String dialogMessage;
    if (isNetworkAvailable()) {
      dialogMessage = getString(R.string.communications_error);
    } else {
      dialogMessage = getString(R.string.communications_error_no_network);
    }
    NetCashAlertDialogFragment dialog =
        NetCashAlertDialogFragment.newInstance(
            getString(R.string.error), dialogMessage, getString(R.string.retry), null,
            new OnDialogButtonClickListener() {

              @Override
              public void onButtonClick(BaseDialogFragment dialog, int buttonId, View buttonView) {
                // Only button id 2 acts. It marks the flag before dismissing, so the dismiss
                // listener does not finish the activity. It then sets the start as pending and
                // resumes the process.
                if (buttonId == 2) {
                  retryRequested = true;
                  dialog.dismiss();
                  StartupProcess process = getStartupProcess();
                  if (process != null) {
                    process.setStartPending(true);
                    process.resume();
                  }
                }
              }
            });
    dialog.setDismissListener(new DialogInterface.OnDismissListener() {

      @Override
      public void onDismiss(DialogInterface dialog) {
        // Any dismissal other than a retry, including a cancel, finishes the activity.
        if (!retryRequested) {
          finish();
        }
      }
    });
    
    dialog.setCancelable(true);
    String tag = "com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment";
    dialog.show(getSupportFragmentManager(), tag);
  }

  @Override
  public void workCancelled(BaseProcess process) {
    // When the process reports its work as cancelled, the activity closes.
    finish();
  }

  @Override
  protected boolean isSessionValid(Session session) {
    //Session valid
    return true;
  }

  @Override
  public void doSessionExpiration() {
    //does nothing
  }


}
