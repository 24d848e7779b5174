/*
 * Fetches the currency list for a locale and parses the userCurrencies array of the reply into
 * Currency objects. setup assigns the POST method and a URL that buildUrl rewrites to a
 * locale-specific file name. buildRequest adds no body. processResponse runs after the base class
 * has parsed the reply into rootObject and fills the list that getCurrencies returns.
 */
package com.rensatec.netcashar.modules.signatures_and_files.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.Currency;

import java.util.ArrayList;

import app.xml.JsonResponseBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveCurrenciesOperation extends BaseSignOperation {

    private String locale;

    private ArrayList<Currency> currencies;

    /**
     * Maps the currency and description strings of one element to a new Currency; it never returns
     * null.
     */
    private static Currency parseCurrency(JSONObject json) {
        String currencyName = JsonResponseBase.optString(json, "currency");
        String text = JsonResponseBase.optString(json, "description");
        return new Currency(currencyName, text);
    }

    private void setRequestMethod() {
        this.method = HttpClient.POST_METHOD;
    }

    private void buildRequest() {

    }

    private void buildUrl() {
        this.url = setupBaseUrl(30);
        // Point to the locale-specific variant of the resource: "<name>_<locale>.json"
        if ((this.locale != null) && (this.url != null) && (this.url.endsWith(".json"))) {
            StringBuilder sb = new StringBuilder();
            // Drops the five characters of ".json" before adding the suffix, so for example
            // "list.json" with locale "es" becomes "list_es.json"; a null locale or a URL with
            // another ending is left unchanged.
            sb.append(this.url.substring(0, this.url.length() - 5));
            sb.append("_");
            sb.append(this.locale);
            sb.append(".json");
            this.url = sb.toString();
        }
        Tools.logWarning("RetrieveCurrenciesOperation", "Target URL: " + this.url);
    }

    public RetrieveCurrenciesOperation(AppComponents components, String locale) {
        super(components, "RetrieveCurrenciesOperation");
        this.locale = locale;
    }

    /**
     * Null until a response containing userCurrencies has been processed.
     */
    public ArrayList<Currency> getCurrencies() {
        return this.currencies;
    }

    @Override
    protected void processResponse()
            throws JSONException {
        super.processResponse();
        if (this.rootObject != null) {
            processResult(this.rootObject);
            JSONArray jsonArray = NetCashJSONParser.optJSONArray(this.rootObject, "userCurrencies");
            if (jsonArray != null) {
                // A fresh list replaces any earlier one, so an empty array gives an empty list.
                this.currencies = new ArrayList<Currency>();
                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject element = jsonArray.optJSONObject(i);
                    Currency currency = parseCurrency(element);
                    if (currency != null) {
                        this.currencies.add(currency);
                    }
                }
            }
        }
    }

    @Override
    public void setup() {
        // The base setup runs first; the URL rewrite in buildUrl depends on locale, which the
        // constructor has already stored.
        super.setup();
        this.notificationToPost = "RetrieveCurrenciesOperation";
        setRequestMethod();
        buildUrl();
        buildRequest();
    }

}
