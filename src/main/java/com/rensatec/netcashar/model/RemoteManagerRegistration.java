/*
 * Carries a general phone, a request-manager phone and a URL, read through getters, with a check
 * for whether registration data is present.
 */
package com.rensatec.netcashar.model;

import android.text.TextUtils;

public class RemoteManagerRegistration {

    private String generalPhone;
    private String phoneRequestManager;
    private String urlBBVAContigo;

    public RemoteManagerRegistration(String generalPhone, String phoneRequestManager, String urlBBVAContigo) {
        this.generalPhone = generalPhone;
        this.phoneRequestManager = phoneRequestManager;
        this.urlBBVAContigo = urlBBVAContigo;
    }

    public String getGeneralPhone() {
        return generalPhone;
    }

    public String getPhoneRequestManager() {
        return phoneRequestManager;
    }

    public String getUrlBBVAContigo() {
        return urlBBVAContigo;
    }

    /**
     * True when phoneRequestManager or urlBBVAContigo has text (null and "" both count as empty).
     * generalPhone is not consulted, so an instance with only generalPhone returns false.
     */
    public boolean hasRegistrationContents() {
        return !( TextUtils.isEmpty(phoneRequestManager) && TextUtils.isEmpty(urlBBVAContigo) );
    }
}
