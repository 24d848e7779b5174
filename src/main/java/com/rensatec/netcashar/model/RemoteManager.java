/*
 * Holds the contact details of a remote manager and an office. The constructor sets them once and
 * getters read them back. hasContents tells callers whether any of the key personal fields carries
 * text.
 */
package com.rensatec.netcashar.model;

import android.text.TextUtils;

public class RemoteManager {
    private String name;
    private String mobilePhone;
    private String sectionPhone;
    private String generalPhone;
    private String email;
    private String officeName;
    private String officePhone;
    private String officeAddress;

    public RemoteManager(String name, String mobilePhone, String sectionPhone, String generalPhone, String email, String officeName, String officePhone, String officeAddress) {
        this.name = name;
        this.mobilePhone = mobilePhone;
        this.sectionPhone = sectionPhone;
        this.generalPhone = generalPhone;
        this.email = email;
        this.officeName = officeName;
        this.officePhone = officePhone;
        this.officeAddress = officeAddress;
    }

    public String getEmail() {
        return email;
    }

    public String getGeneralPhone() {
        return generalPhone;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getName() {
        return name;
    }

    public String getOfficeAddress() {
        return officeAddress;
    }

    public String getOfficeName() {
        return officeName;
    }

    public String getOfficePhone() {
        return officePhone;
    }

    public String getSectionPhone() {
        return sectionPhone;
    }

    /**
     * TextUtils.isEmpty counts both null and "" as empty, so this is true when at least one of
     * name, mobilePhone or email has text. sectionPhone, generalPhone and the office fields are
     * not consulted, so an instance with only officePhone set returns false.
     */
    public boolean hasContents() {
        return !( (TextUtils.isEmpty(name)) && (TextUtils.isEmpty(mobilePhone)) && (TextUtils.isEmpty(email)) );
    }
}
