/*
 * Shows a static notice screen for discounts. Its only action, the bound close button, finishes
 * the host activity. It has no process, arguments or listeners.
 */
package com.rensatec.netcashar.modules.census;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.operations.ComponentOperationFragment;

import app.inject.BindView;

public class DiscountOnboardingFragment extends ComponentOperationFragment {

   @BindView(R.id.button)
   private Button closeButton;

   public DiscountOnboardingFragment() {
      super();
   }

   @Override
   public void prepareView() {
      // Ends the whole host activity rather than popping this fragment off the stack.
      closeButton.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            getActivity().finish();
         }
      });
   }

   @Override
   public String getTitle(Resources resources) {
      return getString(R.string.descuento_notice_title);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public String getFragmentTag() {
      return "DescuentosOnboardingFragment";
   }

   @Override
   protected int getLayoutResId() {
      return R.layout.descuentos_onboarding_fragment;
   }

   @Override
   public boolean shouldConfirm() {
      return false;
   }

   @Override
   public boolean hasRightItems() {
      return true;
   }

   /**
    * No subtitle is shown under the title.
    */
   @Override
   public String getSubtitle(Resources resources) {
      return null;
   }

   @Override
   public void initializeFragment() {

   }
}
