/*
 * Inflates the logged-in side-menu layout into this LinearLayout and binds its views through
 * ViewInjector. Callers then wire up the buttons through the public fields. The three cheques
 * buttons carry no binding annotation and are looked up inside the collapsible cheques component
 * once injection has run. setProgressVisibility lets any thread toggle the progress indicator by
 * posting the change to the activity's UI thread.
 */
package com.rensatec.netcashar.modules.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.inject.BindView;
import app.inject.runtime.ViewInjector;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.CheckableButton;
import com.rensatec.netcashar.commons.ui.components.CollapsibleComponent;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.core.AppComponents;

public class LoggedSlidingMenu extends LinearLayout {

   @BindView(R.id.progressIndicator)
   private View progressView;
   @BindView(R.id.globalPositionButton)
   public CheckableButton globalPositionButton;
   @BindView(R.id.collapsibleComponentCheques)
   public CollapsibleComponent chequesCollapsible;
   /**
    * These three fields are set in initViews by searching chequesCollapsible, not by ViewInjector.
    */
   public CheckableButton depositsDigitalButton;
   public CheckableButton depositsMultipleButton;
   public CheckableButton discountButton;
   @BindView(R.id.loggedHeaderItem)
   public View loggedHeader;
   @BindView(R.id.lastLoginView)
   public View lastLoginView;
   @BindView(R.id.exchangeButton)
   public CheckableButton exchangeButton;
   @BindView(R.id.foreignCurrencyButton)
   public CheckableButton foreignCurrencyButton;
   @BindView(R.id.debinButton)
   public CheckableButton debinButton;
   @BindView(R.id.signaturesButton)
   public CheckableButton signaturesButton;
   @BindView(R.id.contactManagerButton)
   public CheckableButton contactManagerButton;
   @BindView(R.id.logoutButton)
   public CustomButton logoutButton;

   public void reset() {

   }

   public LoggedSlidingMenu(Context context, AppComponents.Logger logger) {
      super(context);
      // Views are inflated and bound in the constructor, so the public fields are ready as soon as
      // the menu exists.
      initViews(context, logger);
   }

   private void initViews(Context context, AppComponents.Logger logger) {
      LayoutInflater.from(context).inflate(R.layout.layout_logged_slidingmenu, this, true);

      // Injection must come after inflate, because the bound ids exist only in the inflated
      // layout. It must also come before the lookups below, which dereference chequesCollapsible.
      ViewInjector.injectView(this, logger);

      // buttons inside the collapsible cheques section
      depositsDigitalButton = (CheckableButton) chequesCollapsible.findViewById(R.id.buttonDepositosDigitales);
      depositsMultipleButton = (CheckableButton) chequesCollapsible.findViewById(R.id.buttonDepositosMultiples);
      discountButton = (CheckableButton) chequesCollapsible.findViewById(R.id.buttonDescuento);
   }

   public void setProgressVisibility(final int visibility, Activity activity) {
      // Expects a View visibility constant such as View.GONE. runOnUiThread runs the change
      // immediately when already on the UI thread, and otherwise queues it.
      activity.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            progressView.setVisibility(visibility);
         }
      });
   }
}
