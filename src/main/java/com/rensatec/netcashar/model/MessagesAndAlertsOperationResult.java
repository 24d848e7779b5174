/*
 * Abstract result that holds an error code and message and resolves display text from a static
 * code-to-resource map, falling back to the stored message.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.core.AppComponents;

import java.util.HashMap;
import java.util.Locale;

public abstract class MessagesAndAlertsOperationResult {

  protected AppComponents toolbox;
  protected static HashMap<String, Integer> errorMessages = new HashMap<String, Integer>();

  protected String errorCode;
  protected String errorMessage;

  public MessagesAndAlertsOperationResult(AppComponents toolbox, String code, String errorMessage) {
    this.toolbox = toolbox;
    // Lowercased with the default locale, so map keys must be lowercase to match; a null code
    // throws a NullPointerException.
    this.errorCode = code.toLowerCase(Locale.getDefault());
    this.errorMessage = errorMessage;
  }

  public String getErrorMessage() {
    // Codes missing from the map, which is every code while the map is empty, return the stored
    // message unchanged.
    if (!MessagesAndAlertsOperationResult.errorMessages.containsKey(this.errorCode)) {
      return this.errorMessage;
    } else {
      return this.toolbox.getString(MessagesAndAlertsOperationResult.errorMessages.get(this.errorCode));
    }
  }
}
