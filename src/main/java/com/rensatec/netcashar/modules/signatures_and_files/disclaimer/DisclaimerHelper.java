/*
 * Shows a disclaimer and reports whether it showed anything. If the disclaimer has a URL, the page
 * is loaded into a new PdfWebViewComponent. Otherwise a plain-text dialog shows its title and
 * description. It returns false when an argument is null, or when there is no URL and no
 * description.
 */
package com.rensatec.netcashar.modules.signatures_and_files.disclaimer;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.rensatec.netcashar.commons.ui.components.PdfWebViewComponent;
import com.rensatec.netcashar.model.Disclaimer;
import com.rensatec.netcashar.modules.signatures_and_files.PlainTextDialogFragment;

public class DisclaimerHelper
{
 public static boolean showDisclaimer(Context context, FragmentManager fragmentManager, Disclaimer disclaimer)
 {
  // Starts as true, so both the URL branch and the dialog branch report success. Only the
  // missing-argument branch and the empty-description branch set it to false.
  boolean disclaimerShown = true;
  if (context != null && disclaimer != null && fragmentManager != null)
  {
   String url = disclaimer.getUrl();
   if (!TextUtils.isEmpty(url))
   {
    PdfWebViewComponent webViewComponent = new PdfWebViewComponent(context);
    webViewComponent.loadUrl(url);
   }
   else
   {
    String disclaimerTitle = disclaimer.getTitle();
    String disclaimerDetail = disclaimer.getDescription();

    if (!TextUtils.isEmpty(disclaimerDetail))
    {
     PlainTextDialogFragment disclaimerDialog =
        PlainTextDialogFragment.newInstance(disclaimerTitle, disclaimerDetail);
     disclaimerDialog.show(fragmentManager, disclaimerDialog.getTag());
    }
    else
     disclaimerShown = false;
   }
  }
  else
   disclaimerShown = false;
  return disclaimerShown;
 }
}
