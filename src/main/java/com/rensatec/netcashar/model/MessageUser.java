/*
 * Abstract base for a message participant, marked as sender or receiver, with profile, username,
 * name, reference and service codes, plus app, email and SMS flags. Its image getter turns a
 * relative image path into an absolute address and drops one fixed image path.
 */
package com.rensatec.netcashar.model;

import android.text.TextUtils;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.NetcashConfig;

public abstract class MessageUser {

  protected enum UserType {
    SENDER,
    RECEIVER
  }

  /**
   * Set only by the constructor and has no setter, so a participant keeps its role.
   */
  private UserType userType;
  private Boolean app;
  private Integer profileCode;
  private String username;
  private Boolean email;
  /**
   * Not a constructor parameter, so it stays null until setUserImage is called.
   */
  private String userImage;
  private String name;
  private Integer referenceCode;
  private Integer service;
  private Boolean sms;

  protected MessageUser(UserType userType, Boolean app, Integer profileCode, String username, Boolean email, String name, Integer referenceCode,
      Integer service, Boolean sms) {
    this.userType = userType;
    this.app = app;
    this.profileCode = profileCode;
    this.username = username;
    this.email = email;
    this.name = name;
    this.referenceCode = referenceCode;
    this.service = service;
    this.sms = sms;
  }

  public Boolean getApp() {
    return app;
  }

  public Boolean getEmail() {
    return email;
  }

  public String getName() {
    return name;
  }

  public Integer getProfileCode() {
    return profileCode;
  }

  public Integer getReferenceCode() {
    return referenceCode;
  }

  public Integer getService() {
    return service;
  }

  public Boolean getSms() {
    return sms;
  }

  public String getUserImage() {
    // Rewrites the stored field, not a copy, so the first call changes what later calls see; a
    // value beginning with "http" (including "https") is kept as is.
    if (!TextUtils.isEmpty(this.userImage)) {
      if (!this.userImage.startsWith("http")) {
        // The base address is taken from a table indexed by bank variant and session mode, so
        // "/img/u.png" becomes that base followed by "/img/u.png".
        this.userImage = NetcashConfig.baseUrls[NetcashConfig.bankVariant][AppConfig.sessionMode] + this.userImage;
      }
    }
    // Checked after the prefix is added, so the fixed path matches in both relative and absolute
    // form, and the field becomes null.
    if (!TextUtils.isEmpty(this.userImage) && this.userImage.contains("/SESKYGU/kygu_mult_web_pub/images/perfilVacio.png")) {
      this.userImage = null;
    }
    return this.userImage;
  }

  public UserType getUserType() {
    return userType;
  }

  public String getUsername() {
    return username;
  }

  public void setApp(Boolean app) {
    this.app = app;
  }

  public void setEmail(Boolean email) {
    this.email = email;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setProfileCode(Integer profileCode) {
    this.profileCode = profileCode;
  }

  public void setReferenceCode(Integer referenceCode) {
    this.referenceCode = referenceCode;
  }

  public void setService(Integer service) {
    this.service = service;
  }

  public void setSms(Boolean sms) {
    this.sms = sms;
  }

  /**
   * Replaces any value rewritten by getUserImage, and the next getter call applies the rewriting
   * again.
   */
  public void setUserImage(String userImage) {
    this.userImage = userImage;
  }

  public void setUsername(String username) {
    this.username = username;
  }
}
