/*
 * Fetches a detail record for one movement, identified by its operation date, additional info sent
 * as the transaction number, account and operation key. The reply's bank, CUIT, denomination,
 * status, description and detail type are copied into a DataNetMovementDetail stored on that same
 * movement. setup sets the POST method and URL and builds the body.
 */
package com.rensatec.netcashar.modules.movement;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.BankAccountMovement;
import com.rensatec.netcashar.model.DataNetMovementDetail;

import app.crypto.JsonRequest.JsonBody;

import org.json.JSONException;
import org.json.JSONObject;

public class DataNetMovementDetailOperation extends MovementOperation
{
    private BankAccountMovement movement;

    public BankAccountMovement getMovement()
    {
        return movement;
    }

    public DataNetMovementDetailOperation(AppComponents toolbox, BankAccountMovement movement)
    {
        super(toolbox, "DataNetMovementDetailOperation");
        this.movement = movement;
    }

    private void setPostMethod()
    {
        method = HttpClient.POST_METHOD;
    }

    private void setupUrl()
    {
        url = setupBaseUrl(101);
        Tools.logWarning("DataNetMovementDetailOperation", "Target URL: " + url);
    }

    protected void buildRequest()
    {
        try
        {
            JSONObject jsonRequest = new JSONObject();
            android.text.format.DateFormat df = new android.text.format.DateFormat();
            // The date is sent as year, month and day digits with no separators.
            jsonRequest.put("fecha", df.format("yyyyMMdd", movement.getOperationDate()).toString());
            jsonRequest.put("numeroTransaccion", movement.getAdditionalInfo());
            jsonRequest.put("cuenta", movement.getIban());
            jsonRequest.put("claveOperacion", movement.getClaveOperaciones());

            String payload = JsonBody.toCrlfString(jsonRequest);
            request = new JsonBody(payload);

        }
        catch (JSONException e)
        {
            Tools.logError("DataNetMovementDetailOperation", e);
        }
    }

    protected void processResponse()
            throws JSONException
    {
        super.processResponse();

        if (rootObject != null)
        {
            processResult(rootObject);
            if (response != null)
            {


                // optString gives an empty string for a missing status, description or type, while
                // getString throws JSONException for a missing banco, cuit or denominacion, so no
                // detail is attached in that case.
                String status = rootObject.optString("status");

                String description = rootObject.optString("descripcion");
                String typeOfDetail = rootObject.optString("tipoDetalle");
                String bankName = rootObject.getString("banco");
                String dataNetCuit = rootObject.getString("cuit");
                String denomination = rootObject.getString("denominacion");

                DataNetMovementDetail detail = new DataNetMovementDetail();


                detail.setStatus(status);
                detail.setDenomination(denomination);
                detail.setBankName(bankName);
                detail.setCuit(dataNetCuit);
                detail.setDescription(description);
                detail.setTypeOfDetail(typeOfDetail);

                // The movement passed to the constructor is modified in place, so getMovement
                // returns it with the detail set.
                movement.setDataNetMovementDetail(detail);

            }
        }
    }

    public void setup()
    {
        super.setup();
        setPostMethod();
        setupUrl();
        buildRequest();
    }

}
