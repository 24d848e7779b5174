/*
 * Contact record with an id, name, office, phone, reference and an optional Poi, converted to and
 * from JSON using matching key names. Setting a Poi later replaces the phone with the Poi's
 * telephone attribute.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.modules.poi.model.Poi;

import java.util.Hashtable;

import app.log.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Manager {

  private static final String TAG = "Manager";
  private String phone;
  private Poi poi;
  protected String id;
  protected String name;
  protected String office;
  private String reference;

  public Manager(String id, String name, String office, String reference) {
    this.id = id;
    this.name = name;
    this.office = office;
    this.reference = reference;
  }

  /**
   * Returns null for a null object; missing keys come back as empty strings because optString
   * defaults to "".
   */
  public static Manager deserialize(JSONObject object) {
    Manager manager;
    if (object != null) {
      String id = object.optString("id");
      String name = object.optString("name");
      String phone = object.optString("phone");
      String office = object.optString("office");
      String reference = object.optString("reference");

      manager = new Manager(id, name, office, reference);
      // The phone and poi are assigned directly, so updateData does not run here and the phone
      // value from the JSON is kept.
      manager.phone = phone;
      manager.poi = Poi.fromJson(object.optJSONObject("poi"));
    } else {
      manager = null;
    }
    return manager;
  }

  private void updateData() {
    if (this.poi != null) {
      Hashtable attributes = this.poi.getAttributes();
      if (attributes != null) {
        // Overwrites the phone even when the attribute is missing, which leaves it null in that
        // case.
        this.phone = (String) attributes.get("telephone");
      }
    }
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getOffice() {
    return office;
  }

  public String getPhone() {
    return phone;
  }

  public Poi getPoi() {
    return poi;
  }

  public String getReference() {
    return reference;
  }

  public JSONObject serialize() {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("id", id);
      jsonObject.put("name", name);
      jsonObject.put("office", office);
      // With org.json, putting a null value removes the key, so null fields are left out rather
      // than written as null.
      jsonObject.put("phone", phone);
      jsonObject.put("reference", reference);
      if (this.poi != null) {
        jsonObject.put("poi", this.poi.toJson());
      }
    } catch (JSONException e) {
      // A JSONException is logged, and the partly filled object is still returned.
      LogUtils.logError(TAG, e);
    }
    return jsonObject;
  }

  public void setPoi(Poi poi) {
    this.poi = poi;
    this.updateData();
  }
}
