/*
 * Shows six language radio buttons, pre-checks the one matching the current language, and on
 * accept hands the checked language code to a ChangeLanguageProcess. onCreate runs before
 * onViewCreated, so a session language takes precedence over the device locale when the initial
 * button is chosen. The radio listener keeps selectedLanguage in step with the user's picks.
 * applyLanguage, however, reads the buttons themselves, so the field only decides which button
 * starts checked. The process is created through the base class under the same name the process
 * gives itself as its id.
 */
package com.rensatec.netcashar.modules.language;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.inject.BindView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.modules.language.process.ChangeLanguageProcess;

import java.util.Locale;

public class LanguageFragment extends BaseLanguageFragment {

   /**
    * Takes no arguments, so the new fragment carries no bundle.
    */
   public static LanguageFragment newInstance() {

      return new LanguageFragment();
   }

   @BindView(R.id.languageRadioGroup)
   private RadioGroup languageGroup;
   @BindView(R.id.spanishRadioButton)
   private RadioButton spanishButton;
   @BindView(R.id.catalanRadioButton)
   private RadioButton catalanButton;
   @BindView(R.id.englishRadioButton)
   private RadioButton englishButton;
   @BindView(R.id.portugeseRadioButton)
   private RadioButton portugueseButton;
   @BindView(R.id.frenchRadioButton)
   private RadioButton frenchButton;
   @BindView(R.id.italianRadioButton)
   private RadioButton italianButton;

   @BindView(R.id.acceptButton)
   private CustomButton acceptButton;

   /**
    * Two-letter language code such as "es". It comes from the session in onCreate, or from the
    * device locale in onViewCreated when still null, and is then rewritten by the radio listener.
    */
   private String selectedLanguage;

   @Override
   protected int getLayoutResId() {
      return R.layout.fragment_language;
   }

   @Override
   public void initializeFragment() {
      // do nothing
   }

   @Override
   public String getFragmentTag() {
      return "com.rensatec.netcashar.modules.personal_area.LanguageFragment";
   }

   @Override
   public String getTitle(Resources res) {
      return res.getString(R.string.select_your_language);
   }

   @Override
   public String getSubtitle(Resources resources) {
      return null;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Without a session selectedLanguage stays null, and onViewCreated then falls back to the device
      // locale.
      Session session = getSession();
      if (session != null) {
         selectedLanguage = session.getCurrentLanguage();
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      // Locale.getLanguage() gives a lowercase ISO 639 code, so a Spanish device locale yields
      // "es" and checks the Spanish button below.
      if (selectedLanguage == null) {
         selectedLanguage = Locale.getDefault().getLanguage();
      }

      // A code outside these six leaves every button unchecked, and accept then applies nothing
      // until a button is picked.
      if (selectedLanguage.equals("en")) englishButton.setChecked(true);
      else if (selectedLanguage.equals("ca")) catalanButton.setChecked(true);
      else if (selectedLanguage.equals("es")) spanishButton.setChecked(true);
      else if (selectedLanguage.equals("pt")) portugueseButton.setChecked(true);
      else if (selectedLanguage.equals("fr")) frenchButton.setChecked(true);
      else if (selectedLanguage.equals("it")) italianButton.setChecked(true);

      // The switch maps each button id back to its code. An id outside the six, such as -1 when
      // the group is cleared, matches no case and leaves selectedLanguage as it was.
      languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
               case R.id.catalanRadioButton:
                  selectedLanguage = "ca";
                  break;
               case R.id.englishRadioButton:
                  selectedLanguage = "en";
                  break;
               case R.id.spanishRadioButton:
                  selectedLanguage = "es";
                  break;
               case R.id.portugeseRadioButton:
                  selectedLanguage = "pt";
                  break;
               case R.id.frenchRadioButton:
                  selectedLanguage = "fr";
                  break;
               case R.id.italianRadioButton:
                  selectedLanguage = "it";
                  break;
            }
         }
      });

      acceptButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            applyLanguage();
         }
      });
   }

   /**
    * Without a session this returns at once and does nothing. The buttons are tested in a fixed
    * order, Spanish first, and the first checked one supplies the code.
    */
   private void applyLanguage() {
      if (getSession() != null) {

         String language = null;
         if (spanishButton.isChecked()) language = "es";
         else if (englishButton.isChecked()) language = "en";
         else if (catalanButton.isChecked()) language = "ca";
         else if (portugueseButton.isChecked()) language = "pt";
         else if (frenchButton.isChecked()) language = "fr";
         else if (italianButton.isChecked()) language = "it";
         if (language == null) return;

         ChangeLanguageProcess process = getChangeLanguageProcess();
         if (process != null) {
            // The loading indicator is shown only when a process was obtained, right before the
            // change starts.
            showLoading();
            process.changeLanguage(language);
         }
      }
   }

   private ChangeLanguageProcess getChangeLanguageProcess() {
      // The name passed here equals the id ChangeLanguageProcess sets in its constructor.
      return super.createProcess(ChangeLanguageProcess.class, "ChangeLanguageProcess");
   }
}
