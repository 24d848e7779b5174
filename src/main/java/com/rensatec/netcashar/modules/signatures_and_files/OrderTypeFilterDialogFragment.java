/*
 * Shows a searchable dialog of order types taken from the shared signatures-and-files process, and
 * stores the one the user picks back on that process. Both the full list in reloadItems and the
 * typed-text search in onFilterTextChanged pass each component through isOrderTypeAllowed, so
 * excluded types are left out either way. Choosing an item sets it as the process's selected
 * component and closes the dialog.
 */
package com.rensatec.netcashar.modules.signatures_and_files;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.InfoComponent;
import com.rensatec.netcashar.modules.filter.BaseListFilterDialogFragment;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignaturesAndFilesProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OrderTypeFilterDialogFragment extends BaseListFilterDialogFragment {

    private SignaturesAndFilesProcess getSignaturesProcess() {
        // Returns null when the looked-up process is missing or of another class, and every caller
        // checks for that null before doing anything.
        BaseProcess process = super.findProcess(SignaturesAndFilesProcess.class, "SignaturesAndFilesProcess");
        return process instanceof SignaturesAndFilesProcess ? (SignaturesAndFilesProcess) process : null;
    }

    public static OrderTypeFilterDialogFragment newInstance() {
        return new OrderTypeFilterDialogFragment();
    }

    @Override
    protected void onFilterTextChanged(String text) {

        ArrayList<Object> items = null;
        Locale locale = Locale.getDefault();
        // The typed text and each description go through the same removeAccents call and
        // default-locale lower-casing, so both sides are compared in the same form; for example
        // "Pago" against a description "Pagos" becomes "pago" inside "pagos" at index 0, which
        // matches.
        String filter = TextUtils.isEmpty(text) ? text : Tools.removeAccents(text).toLowerCase(locale);

        SignaturesAndFilesProcess process = getSignaturesProcess();
        if (process != null) {
            List<InfoComponent> list = process.getInfoComponents();
            // With empty filter text, items stays null and null is what gets handed to setItems.
            if (!TextUtils.isEmpty(filter)) {
                items = new ArrayList<>();
                // The loop holds the list's own monitor, so other code locking on the same list
                // cannot change it mid-iteration.
                synchronized (list) {
                    for (InfoComponent component : list) {
                        String name = component.getDescription();
                        // Components without a description are skipped before the substring test.
                        if (!TextUtils.isEmpty(name) && isOrderTypeAllowed(component)) {
                            name = Tools.removeAccents(name).toLowerCase(locale);
                            if (name.indexOf(filter) >= 0) {
                                items.add(component);
                            }
                        }
                    }
                }
            }
            setItems(items);
        }
    }

    /**
     * The full list drops the order types rejected by isOrderTypeAllowed. Text filtering in
     * onFilterTextChanged applies the same check.
     */
    @Override
    protected void reloadItems() {

        SignaturesAndFilesProcess process = getSignaturesProcess();
        if (process == null) {
            return;
        }
        ArrayList<InfoComponent> list = process.getInfoComponents();
        // Refilled from scratch, so clearing the filter text does not repeat the list.
        items.clear();
        if (list != null) {
            for (InfoComponent component : list) {
                if (isOrderTypeAllowed(component)) {
                    items.add(component);
                }
            }
        }
    }

    @Override
    protected void onItemSelected(Object data) {

        // Anything that is not an InfoComponent is ignored and the dialog stays open.
        if (data == null || !(data instanceof InfoComponent)) {
            return;
        }
        InfoComponent component = (InfoComponent)data;

        Tools.logWarning("OrdersSearchTypeDialogFragment", component.getDescription());

        SignaturesAndFilesProcess process = getSignaturesProcess();
        if (process != null) {
            process.setSelectedComponent(component);
        }

        dismissDialog();
    }

    /**
     * Trims the order type and compares it case-insensitively against the eight listed codes,
     * rejecting a match; a null order type or any other code is allowed. For example " ec5 " trims
     * to "ec5" and is rejected, while "CVM" is allowed.
     */
    public boolean isOrderTypeAllowed(InfoComponent component) {
        String orderType = component.getOrderType();

        if (orderType != null) {
            orderType = orderType.trim();
            if (orderType.equalsIgnoreCase("EC2") ||
                    orderType.equalsIgnoreCase("EC3") ||
                    orderType.equalsIgnoreCase("EC4") ||
                    orderType.equalsIgnoreCase("EC5") ||
                    orderType.equalsIgnoreCase("EC6") ||
                    orderType.equalsIgnoreCase("EC7") ||
                    orderType.equalsIgnoreCase("EC8") ||
                    orderType.equalsIgnoreCase("ECH")) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(R.string.filter_order_type_button_label);
    }

}
