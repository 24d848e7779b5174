/*
 * Outcome of a foreign-currency summary call, judged by its error code. Three known codes map to
 * string resources, which are resolved through the AppComponents instance only when the message is
 * requested.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

import java.util.HashMap;

public class ForeignCurrencySummaryOperationResult {

  private AppComponents toolbox;
  /**
   * Shared and filled once in the static block; a code counts as an error only if it is a key
   * here.
   */
  protected static HashMap<String, Integer> errorMessages;

  static {
    errorMessages = new HashMap<String, Integer>();
    errorMessages.put("KYCV_CONSULTA_RESUMEN_001", R.string.foreign_currency_error_message_001);
    errorMessages.put("KYCV_CONSULTA_RESUMEN_002", R.string.foreign_currency_error_message_002);
    errorMessages.put("KYCV_CONSULTA_RESUMEN_003", R.string.foreign_currency_error_message_003);
  }

  protected String errorCode;
  protected String errorMessage;
  protected String returnCode;

  public ForeignCurrencySummaryOperationResult(AppComponents toolbox, String returnCode, String errorCode, String errorMessage) {
    this.toolbox = toolbox;
    this.errorCode = errorCode;
    this.returnCode = returnCode;
    this.errorMessage = errorMessage;
  }

  public String getErrorMessage() {
    // Only the mapped resource text is returned and the stored errorMessage field is not
    // consulted, so an unknown or null code gives null.
    if (this.errorCode != null && ForeignCurrencySummaryOperationResult.errorMessages.containsKey(this.errorCode)) {
      return this.toolbox.getString(ForeignCurrencySummaryOperationResult.errorMessages.get(this.errorCode));
    } else {
      return null;
    }
  }

  public boolean isSuccess() {
    // For example, null or "OTHER" gives true, and "KYCV_CONSULTA_RESUMEN_002" gives false.
    return this.errorCode == null || !ForeignCurrencySummaryOperationResult.errorMessages.containsKey(this.errorCode);
  }

  public ForeignCurrencySummaryOperationResult(AppComponents toolbox, String errorCode) {
    // Both fields are set only when both arguments are non-null; otherwise every field stays null
    // and the result reads as a success with no message.
    if (toolbox != null && errorCode != null) {
      this.toolbox = toolbox;
      this.errorCode = errorCode;
    }
  }
}
