/*
 * Passes the launching intent's extras, or null when there is no intent, to the application's
 * notification handler, then finishes at once without showing a view. If the application object is
 * of another type, the activity only finishes.
 */
package com.rensatec.netcashar.modules.startup;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.rensatec.netcashar.NetCashApplication;

/**
 * Actividad en la cual la aplicación recibe sus notificaciones push.
 *
 */
public class PushMessageActivity extends Activity {
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Application app = getApplication();
    if (app instanceof NetCashApplication) {
      NetCashApplication netcashApp = (NetCashApplication)app;
      Intent intent = getIntent();
      Bundle bundle = (intent != null ? intent.getExtras() : null);
      netcashApp.handleNotification(bundle);
    }
    finish();
  }
}
