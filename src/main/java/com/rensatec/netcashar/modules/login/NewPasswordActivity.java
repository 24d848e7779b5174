/*
 * Hosts NewPasswordFragment in the root layout, plays slide animations when opening and closing,
 * and blocks screenshots of the window. Every way out goes through finish, which plays the
 * slide-in-from-top animation after the base finish. The action bar offers a single close option
 * identified by category 7854. Choosing it sets RESULT_CANCELED before finishing, and any other
 * option is handed to the base class.
 */
package com.rensatec.netcashar.modules.login;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragment;
import com.rensatec.netcashar.commons.ui.base.BaseNavigableActivity;
import com.rensatec.netcashar.commons.ui.components.ActionBarComponent;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.util.Tools;

public class NewPasswordActivity extends BaseNavigableActivity {

   @Override
   protected int getContainerId() {
      return R.id.rootLayout;
   }

   @Override
   public BaseFragment getRootFragment() {
      return NewPasswordFragment.newInstance();
   }

   @Override
   public void finish() {
      super.finish();

      // Placing the animation in finish gives the same exit transition to back presses, the close
      // option and any other caller.
      Tools.slideInFromTop(this);
   }

   @Override
   public void onBackPressed() {
      // Back calls finish directly instead of the base onBackPressed, and unlike the close option
      // it sets no result here.
      finish();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      Tools.slideInFromBottom(this);

      super.onCreate(savedInstanceState);

      //block screenshots of this screen
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

      //set content view
      setContentView(R.layout.activity_new_password);

      Tools.logWarning(NewPasswordActivity.class.getSimpleName(), "onCreate");
   }

   @Override
   protected int getBackIconRes() {
      return 0;
   }

   @Override
   protected ActionBarComponent createActionBarView(Context context) {
      return new ActionBarComponent(context, R.layout.actionbar_operation);
   }

   @Override
   public ContextualOptions getRightItems() {

      ContextualOptions options = new ContextualOptions();
      // 7854 identifies the close option; onItemSelected checks the same value, so
      // change both together.
      ContextualOption option = options.addOption(7854);
      option.setLabel(getString(R.string.close));
      // Integer.MAX_VALUE is the largest order value any option can have.
      option.setOrder(Integer.MAX_VALUE);
      option.setIconResId(R.drawable.icon_icn_t_iconlib_g14);

      return options;
   }

   @Override
   public boolean hasRightItems() {
      return true;
   }

   @Override
   public void onItemSelected(ContextualOption option) {

      if (option.getCategory() == 7854) {
         setResult(RESULT_CANCELED);
         finish();
      } else {
         super.onItemSelected(option);
      }
   }
}
