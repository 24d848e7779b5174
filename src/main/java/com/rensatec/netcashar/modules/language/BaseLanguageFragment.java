/*
 * Base for language-screen fragments: each one reports the language section as its menu item type.
 */
package com.rensatec.netcashar.modules.language;

import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;

public abstract class BaseLanguageFragment extends ProcessFragment {

   @Override
   public MenuItemType getSectionType() {
      return MenuItemType.LANGUAGE;
   }
}
