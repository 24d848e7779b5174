/*
 * Turns an Alert into a PushMessage that names the screen to open, reusing the push-notification
 * target types. buildAlertTarget looks up the alert type's code in a static table. It then asks
 * requiresAlertParam whether that target needs an identifier, and if so pulls it out of the
 * alert's link with extractAlertParam. A null alert or type, an unmapped code, or a required
 * identifier that cannot be found all yield null instead of a message.
 */
package com.rensatec.netcashar.modules.alerts;

import android.text.TextUtils;

import com.rensatec.netcashar.model.Alert;
import com.rensatec.netcashar.model.AlertType;
import com.rensatec.netcashar.modules.push.notifications.process.PushProcess.PushMessage;
import com.rensatec.netcashar.modules.push.notifications.process.PushProcess.PushType;

import java.util.Hashtable;

public class AlertMapper {

    /**
     * Filled once in the static block and only read afterwards. Several codes share a target: 2, 6
     * and 7 all open the user list. Codes absent here, such as 3 or 14, make buildAlertTarget
     * return null.
     */
    private static Hashtable<Integer, PushType> operationsByCode = new Hashtable<>();

    static {
        operationsByCode.put(1, PushType.UserAdministration_ValidationPending);
        operationsByCode.put(2, PushType.UserAdministration_UserList);
        operationsByCode.put(6, PushType.UserAdministration_UserList);
        operationsByCode.put(7, PushType.UserAdministration_UserList);
        operationsByCode.put(8, PushType.UserAdministration_ValidationPending);
        operationsByCode.put(9, PushType.SignaturesAndFiles_NewPendingFile);
        operationsByCode.put(10, PushType.SignaturesAndFiles_NewAuditorPendingOrder);
        operationsByCode.put(11, PushType.SignaturesAndFiles_NewAuditorPendingFile);
        operationsByCode.put(12, PushType.SignaturesAndFiles_NewAuditorPendingOrder);
        operationsByCode.put(13, PushType.GlobalPosition);
        operationsByCode.put(17, PushType.Messages_MessageDetail);
    }

    public static PushMessage buildAlertTarget(Alert alert) {
        if (alert == null) {
            return null;
        }
        AlertType alertType = alert.getType();
        if (alertType == null || alertType.getCode() == null || !operationsByCode.containsKey(alertType.getCode())) {
            return null;
        }

        Integer alertAsInteger = alertType.getCode();
        PushType pushType = operationsByCode.get(alertAsInteger);
        String link = alert.getLink();

        String alertParam = null;
        // Targets that need no identifier pass with detail left null. For example, code 13 maps to
        // GlobalPosition, so no extraction happens and the message is still built.
        boolean needsParam = requiresAlertParam(pushType);
        if (needsParam) {
            alertParam = extractAlertParam(pushType, link);
        }

        // A target that needs an identifier but ends up with null or empty text is dropped rather
        // than opened without one.
        if (TextUtils.isEmpty(alertParam) && needsParam) {
            return null;
        }

        PushMessage pushMessage = new PushMessage();
        pushMessage.type = pushType;
        pushMessage.detail = alertParam;

        return pushMessage;
    }

    /**
     * Picks the parameter name for the target type and reads its value from the link. Only file
     * targets also cut the value at a delimiter. Any type not named in the switch leaves param
     * null and returns null.
     */
    private static String extractAlertParam(PushType pushType, String link) {
        if (pushType == null || TextUtils.isEmpty(link)) {
            return null;
        }

        String param, paramValue, linkParamDelimiter;
        paramValue = null;
        param = linkParamDelimiter = null;
        switch (pushType) {
            case UserAdministration_UserDetail:
            case UserAdministration_ValidationPending:
                param = "codUsuario";
                break;

            case SignaturesAndFiles_NewAuditorPendingFile:
            case SignaturesAndFiles_NewAuditorPendingOrder:
            case SignaturesAndFiles_NewPendingFile:
            case SignaturesAndFiles_NewPendingOrder:
                param = "idFichero";
                linkParamDelimiter = ".";
                break;

            case Messages_MessageDetail:
                param = "idMensaje";
                break;

            default:
                break;
        }

        if (!TextUtils.isEmpty(param)) {
            // indexOf takes the first occurrence anywhere in the link, so the name can also match
            // inside a longer text.
            int index = link.indexOf(param);
            if (index >= 0) {
                // Example: link "a?idFichero=123.pdf,x=y" becomes "idFichero=123.pdf,x=y".
                // Splitting on "," gives "idFichero=123.pdf", and splitting on "=" gives the value
                // "123.pdf". The "." delimiter at index 3 then trims it to "123".
                link = link.substring(index);
                String[] paramsArray = link.split(",");
                if (paramsArray != null && link.length() > 0) {
                    String[] valuesArray = paramsArray[0].split("=");
                    if (valuesArray != null && valuesArray.length > 1) {
                        paramValue = valuesArray[1];
                        if (!TextUtils.isEmpty(paramValue) && !TextUtils.isEmpty(linkParamDelimiter)) {
                            int delimiterIndex = paramValue.indexOf(linkParamDelimiter);
                            // Strict > 0 keeps a value that starts with the delimiter whole
                            // instead of cutting it to empty.
                            if (delimiterIndex > 0) {
                                paramValue = paramValue.substring(0, delimiterIndex);
                            }
                        }
                    }
                }
            }
        }

        return paramValue;
    }

    /**
     * Must return true for exactly the types extractAlertParam gives a parameter name. A type
     * added only here is always dropped, because no name is found. A type added only there is sent
     * without detail.
     */
    private static boolean requiresAlertParam(PushType pushType) {
        if (pushType != null) {
            switch (pushType) {
                case UserAdministration_UserDetail:
                case UserAdministration_ValidationPending:

                case SignaturesAndFiles_NewAuditorPendingFile:
                case SignaturesAndFiles_NewAuditorPendingOrder:
                case SignaturesAndFiles_NewPendingFile:
                case SignaturesAndFiles_NewPendingOrder:
                case Messages_MessageDetail:
                    return true;

                default:
                    return false;
            }
        }

        return false;
    }
}
