/*
 * Inflates the public, logged-out side-menu layout and binds its seven buttons through
 * ViewInjector for callers to use. setMenuTexts sets each button label from string resources.
 * hideMenu finds the enclosing SlidingMenu by walking up the view parents, and closes it with
 * animation only when it is showing.
 */
package com.rensatec.netcashar.modules.slidingmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewParent;
import android.widget.LinearLayout;

import app.inject.BindView;
import app.inject.runtime.ViewInjector;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.CheckableButton;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.core.AppComponents;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class PublicSlidingMenu extends LinearLayout {

   @BindView(R.id.loginButton)
   public CustomButton loginButton;
   @BindView(R.id.tokenButton)
   public CheckableButton tokenButton;
   @BindView(R.id.appInfoButton)
   public CheckableButton appInfoButton;
   @BindView(R.id.languageButton)
   public CheckableButton languageButton;
   @BindView(R.id.poisLocatorButton)
   public CheckableButton poisLocatorButton;
   @BindView(R.id.contactUsButton)
   public CheckableButton contactUsButton;
   @BindView(R.id.contactManagerButton)
   public CheckableButton contactManagerButton;

   /**
    * setText with a resource id resolves the string at call time, so calling this again picks up
    * the strings of the current configuration.
    */
   public void setMenuTexts() {
      this.appInfoButton.setText(R.string.app_info_menu_title);
      this.languageButton.setText(R.string.language_menu_title);
      this.poisLocatorButton.setText(R.string.pois_locator_menu_title);
      this.contactUsButton.setText(R.string.contact_us_menu_title);
      this.loginButton.setText(R.string.access_menu_title);
      this.tokenButton.setText(R.string.token_menu_title);
      this.contactManagerButton.setText(R.string.contact_manager_menu_title);
   }

   /**
    * Closes the sliding menu that holds this view, when it is open.
    */
   public void hideMenu() {
      ViewParent parent = getParent();
      // The walk stops at the first SlidingMenu ancestor, or at null when there is none or the
      // view is detached.
      while (parent != null && !(parent instanceof SlidingMenu)) {
         parent = parent.getParent();
      }
      // A closed menu is left alone, so this never opens it; toggle(true) animates the close.
      if (parent != null && ((SlidingMenu) parent).isMenuShowing()) {
         ((SlidingMenu) parent).toggle(true);
      }
   }

   public PublicSlidingMenu(Context context, AppComponents.Logger logger) {
      super(context);
      initViews(context, logger);
   }

   private void initViews(Context context, AppComponents.Logger logger) {
      LayoutInflater.from(context).inflate(R.layout.layout_public_slidingmenu, this, true);

      // Injection runs after inflate, because the bound ids live in the inflated layout.
      ViewInjector.injectView(this, logger);
   }
}
