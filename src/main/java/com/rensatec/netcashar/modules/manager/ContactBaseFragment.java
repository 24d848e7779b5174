package com.rensatec.netcashar.modules.manager;

import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;

/**
 * Base fragment class for contact us fragments.
 */
public abstract class ContactBaseFragment extends ProcessFragment {



    /**
     * Returns current section type for all the contact us menu related items.
     *
     * @return Section type.
     */
    @Override
    public MenuItemType getSectionType() {
        // All subclasses share the CONTACT_US section; ContactManagerFragment does not extend this
        // class and reports CONTACT_MANAGER.
        return MenuItemType.CONTACT_US;
    }


}
