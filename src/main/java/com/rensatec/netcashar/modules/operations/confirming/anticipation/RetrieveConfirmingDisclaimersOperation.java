/*
 * Retrieves the static disclaimers for confirming by reusing the parent operation with a null
 * second argument, the given operation code, order types narrowed to the single value ACM, and its
 * own notification name.
 */
package com.rensatec.netcashar.modules.operations.confirming.anticipation;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.modules.signatures_and_files.operations.RetrieveStaticDisclaimersOperation;
import com.rensatec.netcashar.util.Tools;

import java.util.ArrayList;

public class RetrieveConfirmingDisclaimersOperation extends RetrieveStaticDisclaimersOperation {

    public RetrieveConfirmingDisclaimersOperation(AppComponents components, String operationCode) {
        super(components, null, operationCode);
        Tools.logWarning("RetrieveConfirmingDisclaimersOperation", "RetrieveConfirmingDisclaimersOperation");

        orderTypes = new ArrayList<String>();
        orderTypes.add("ACM");

        notificationToPost = "RetrieveConfirmingDisclaimersOperation";
    }
}
