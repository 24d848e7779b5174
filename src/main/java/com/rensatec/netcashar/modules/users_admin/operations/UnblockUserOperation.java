/*
 * Unblocks a user, taking its parameters and request flow from BlockUserBaseOperation and changing
 * only the endpoint and the way the reply's result is judged.
 */
package com.rensatec.netcashar.modules.users_admin.operations;

import android.text.TextUtils;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.Result;

import app.xml.JsonResponseBase;

import org.json.JSONObject;

public class UnblockUserOperation extends BlockUserBaseOperation {

    public UnblockUserOperation(AppComponents toolbox, String userCode, String companyCode, boolean resetAccessPassword, boolean resetOperationsPassword, String operationsPassword) {
        super(toolbox, "UnblockUserOperation", userCode, companyCode, resetAccessPassword, resetOperationsPassword, operationsPassword);
    }

    @Override
    protected void configureUrl() {
        url = setupBaseUrl(28);
        Tools.logWarning("UnblockUserOperation", "Target URL: " + url);
    }

    @Override
    protected void resultCodeFromJSON(JSONObject jsonObject) {
        // Starts as an error so that a null object or a missing respuestaDTO leaves the operation
        // failed. This override does not call the parent versions of the method.
        hasError = true;

        if(jsonObject == null) return;

        JSONObject respObj = jsonObject.optJSONObject("respuestaDTO");
        String errorCode = "";
        if(respObj != null) {
            errorCode = JsonResponseBase.optString(respObj, "codError");
            // Only a codError of exactly "0" counts as success.
            hasError = !"0".equals(errorCode);
            String returnCode = JsonResponseBase.optString(respObj, "codRetorno");
            String errorMessage = JsonResponseBase.optString(respObj, "descripcion");
            result = new Result(errorCode, returnCode, errorMessage);

            this.errorMessage = errorMessage;
        }
        // A code listed in errorMessages replaces the server's descripcion with the local string
        // resource; for example, GU0301 shows R.string.GU0301. Unknown codes keep the server's
        // text.
        if(!TextUtils.isEmpty(errorCode) && errorMessages.containsKey(errorCode)) {
            errorMessage = toolbox.getString(errorMessages.get(errorCode));
        }
    }
}
