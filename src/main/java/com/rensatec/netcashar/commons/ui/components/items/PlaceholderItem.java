/*
 * Adds nothing to BaseViewHelper; BankAccountItem extends it.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;

public class PlaceholderItem extends BaseViewHelper {

}
