/*
 * Holds service codes and terms links for app features and decides access from them.
 * canUserAccessService checks a user's UserServices list against one or more codes;
 * canUserAccessUserAdmin checks the user type and mono-user flag of a UserConfiguration. Neither
 * keeps state.
 */
package com.rensatec.netcashar.model.utils;

import com.rensatec.netcashar.model.UserConfiguration;
import com.rensatec.netcashar.model.UserServices;

import java.util.ArrayList;

public class UserServicesUtils {

    /**
     * Kept as a String, unlike the int codes below, so it can't be passed to canUserAccessService.
     */
    public static final String SERVICE_USER_ADMIN = "X9016";

    public static final int SERVICE_ONLINE_DESCUENTO = 7056;
    public static final int SERVICE_ONLINE_DEPOSITOS_DIGITALES = 7050;
    public static final int SERVICE_DEBIN = 7052;

    public static final int SERVICE_FOREIGN_CURRENCY = 8402;

    /**
     * Several names share one code (8550, 8915 and 8806 each appear more than once), so checking
     * any of those names matches exactly the same services.
     */
    public static final int SERVICE_SIGNATURES_AND_FILES = 8550;
    public static final int SERVICE_FILES_SITUATION = 8550;
    public static final int SERVICE_DAILY_MOVEMENTS = 8100;
    public static final int SERVICE_FINANCIAL_POSITION = 8915;
    public static final int SERVICE_MOVEMENTS_HISTORY = 8915;
    public static final int SERVICE_REAL_TIME_TRANSFERS = 8806;
    public static final int SERVICE_OWN_TRANSFERS = 8806;
    public static final int SERVICE_ONLINE_DOMESTIC_TRANSFERS = 8806;
    public static final int SERVICE_INTERNATIONAL_ORDERS = 8150;
    public static final int SERVICE_CONFIRMING = 8204;
    public static final int SERVICE_TRANSFERS_BY_FILE = 8117;
    public static final int SERVICE_ORDERS_SIGNATURE = 8188;
    public static final int SERVICE_NATIONAL_TRANSFERS = 8806;
    public static final int SERVICE_ECHEQ = 8615;

    public static String TYC_URL_ECHEQ = "https://www.bank.example/tablas/LS1817.pdf";
    public static String TYC_URL_DESCUENTO = "https://www.bank.example/tablas/ls1486_fnc_uv.pdf";
    public static String TYC_URL_DESCUENTO_PREVIOUS_TO_OPERATION = "https://www.bank.example/tablas/ls1486_fnc.pdf";
    public static String TYC_URL_DEPOSITOS_DIGITALES = "https://www.bank.example/meta/banknet/avisos/deposito-digital";
    public static String TYC_URL_DEBIN = "https://www.bank.example/tablas/ls1751_fnc.pdf";
    /**
     * Chequea si el usuario tiene permiso para acceder
     * a uno de los servicios proporcionados
     * @param userServices
     * @param serviceCodes
     * @return true si el usuario tiene permiso para al menos uno de los servicios
     */
    public static boolean canUserAccessService(ArrayList<UserServices> userServices, int... serviceCodes) {
        // Returns true as soon as any user service matches any requested code; the &&
        // !canUserAccess conditions end both loops on the first match. A null or empty list, null
        // codes or a call with no codes all give false.
        boolean canUserAccess = false;
        if (userServices != null && userServices.size() > 0 && serviceCodes != null) {
            int servicesCount = userServices.size();
            for (int i = 0; i < servicesCount && !canUserAccess; i++) {
                // Every list element must be non-null, or getServiceCode throws.
                int code = userServices.get(i).getServiceCode();
                for (int k = 0; k < serviceCodes.length && !canUserAccess; k++) {
                    if (code == serviceCodes[k]) {
                        canUserAccess = true;
                    }
                }
            }
        }
        return canUserAccess;
    }

    /**
     * Chequea si el usuario tiene permiso para acceder a la funcionalidad de
     * administracion
     * @param userConfiguration
     * @return true si el usuario tiene acceso al servicio de administracion
     */
    public static boolean canUserAccessUserAdmin(UserConfiguration userConfiguration) {
        boolean canUserAccess = false;
        // Requires the Administrator type and a mono-user flag that is present and false. The flag
        // is null-checked before unboxing, so a null flag gives false rather than a
        // NullPointerException.
        if (userConfiguration != null) {
            if (UserConfiguration.UserType.Administrator == userConfiguration.getUserType()
                    && userConfiguration.getMonoUserRef() != null
                    && !userConfiguration.getMonoUserRef()) {
                canUserAccess = true;
            }
        }
        return canUserAccess;
    }
}
