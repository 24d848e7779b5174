package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.model.Service;

/**
 * Helpers for item_lst14 rows showing a service or a plain title.
 */
public class Lst14ItemUi extends BaseViewHelper {


    // ================================================================================================================
    // CONSTANTS
    // ================================================================================================================
  private static final String LST14_TAG = "Lst14Item";


    // ================================================================================================================
    // BASIC METHODS
    // ================================================================================================================

    public static boolean isLst14Item(View view) {
        // Recognition relies only on the tag constant used at inflation.
        return LST14_TAG.equals(view.getTag());
    }


    // ================================================================================================================
    // CREATE METHODS
    // ================================================================================================================

    /**
     *  Crea el renderer para el service
     * @param context
     * @param parent
     * @return
     */
    public static View createLst14Item(Context context, ViewGroup parent) {
        // LST 14
        return BaseViewHelper.inflateWithTag(context, parent, LST14_TAG, R.layout.item_lst14);
    }


    // ================================================================================================================
    // BIND METHODS
    // ================================================================================================================

    /**
     * Obtiene y llena los datos del service en un renderer
     * @param view la vista donde se mostraran los datos
     * @param service Los datos del servicio del mandante
     */
    public static void bindService(View view, Service service) {
        if (view != null && service != null) {

            // Get resources
            Resources resources = view.getResources();

            // Get elements
            TextView textView = (CustomTextView) view.findViewById(R.id.titleTextView);

            // Set values
            String serviceDescription = service.getDescription();
            // A null or empty description is replaced by the service_description string formatted
            // with the service code. If resources are null, the raw description is set, even when
            // it is null or empty.
            textView.setText(TextUtils.isEmpty(serviceDescription) && (resources != null) ? resources.getString(R.string.service_description, service.getCode()) : serviceDescription);
        }
    }

    /**
     * Obtiene y llena el título de un renderer
     * @param view la vista donde se mostrará el titulo del mndante
     * @param title El título del mandante
     */
    public static void bindTitle(View view, String title) {
        // A null title leaves the previous text in place. The resources lookup below is not used.
        if (view != null && title != null) {

            // Get resources
            Resources resources = view.getResources();

            // Get elements
            TextView textView = (CustomTextView) view.findViewById(R.id.titleTextView);

            // Set values
            textView.setText(title);
        }
    }


}
