/*
 * Builds the public "about" screen: a header item with the bank name, app name and launcher icon,
 * detail rows for app version, OS name, OS version and device model, and a group of buttons.
 * onViewCreated fills the injected layouts each time the view is created. onClick routes taps by
 * view id to openWalkthrough, openAppRating or openTermsConditions, and logs one analytics event
 * per branch. Two buttons are added to the group, walkthrough and terms, and both use this
 * fragment as their listener.
 */
package com.rensatec.netcashar.modules.public_area;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.inject.BindView;
import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.commons.ui.components.ButtonGroupComponent;
import com.rensatec.netcashar.commons.ui.components.ButtonGroupComponent.ButtonItem;
import com.rensatec.netcashar.commons.ui.components.items.row.DetailRow;
import com.rensatec.netcashar.commons.ui.components.items.ImageTextItemUi;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.modules.startup.WalkthorughActivity;
import com.rensatec.netcashar.modules.startup.process.StartupProcess;

import java.util.ArrayList;
import java.util.List;

public class AppInfoFragment extends ProcessFragment implements OnClickListener {

    @BindView(R.id.pnl12ItemAppInfo)
    private View appInfoItemView;

    @BindView(R.id.otherInformationLinearLayout)
    private LinearLayout otherInformationLayout;

    @BindView(R.id.buttonGroupsComponent)
    private LinearLayout buttonGroupLayout;

    /**
     * Open a web site to rate the application
     */
    private void openAppRating() {
        // Looks up the startup process by class and name. When that returns null, the method
        // returns without opening anything; otherwise the feedback URL it holds is handed to
        // Tools.openUrl together with the host activity.
        StartupProcess startupProcess = createProcess(StartupProcess.class,
                "StartupProcess");
        if (startupProcess != null) {
            String url = startupProcess.getFeedbackUrl();
            Tools.openUrl(getHostActivity(), url);
        }
    }

    /**
     * Open walkthrough activity
     */
    private void openWalkthrough() {
        // An explicit intent naming the walkthrough class, so it opens inside this app and never
        // shows an app chooser.
        Activity activity = getHostActivity();
        Intent intent = new Intent(activity, WalkthorughActivity.class);
        startActivity(intent);
    }

    /**
     * Open the terms and condition in the web browser
     */
    private void openTermsConditions() {
        // ACTION_VIEW on an https URI hands the page to whatever app handles web links, usually a
        // browser. startActivity throws ActivityNotFoundException if the device has no such app.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.bank.example/fbin/mult/campaign/mobile/terminos.html")));
    }

    /**
     * Creates a new instance
     * @return instance of this fragment
     */
    public static AppInfoFragment newInstance() {
        return new AppInfoFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_app_info;
    }

    @Override
    public void initializeFragment() {
    }

    @Override
    public String getFragmentTag() {
        return "AppInfoFragment";
    }

    @Override
    public String getTitle(Resources r) {
        // Ignores the passed Resources and reads the string through the fragment, which needs the
        // fragment to be attached to a context.
        return getString(R.string.app_info_menu_title);
    }

    @Override
    public String getSubtitle(Resources r) {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Branches compare view ids, not view instances, so any view with one of these ids and
        // this listener triggers the same action. Any other id falls through and does nothing.
        int viewId = v.getId();

        if (viewId == R.id.seeNewFeaturesButton) {
            openWalkthrough();
            // Each branch starts its action first and then logs its own event code through the
            // toolbox.
            AnalyticsTracing.trackEvent(getToolbox(), "MENUPUB00009");
        } else if (viewId == R.id.rateApplicationButton) {
            openAppRating();
            AnalyticsTracing.trackEvent(getToolbox(), "MENUPUB00011");
        } else if (viewId == R.id.termsConditionsButton) {
            openTermsConditions();
            AnalyticsTracing.trackEvent(getToolbox(), "MENUPUB00010");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume each time, so a loading indicator left over from an earlier action
        // does not stay on screen.
        hideLoading();
    }

    @Override
    public MenuItemType getSectionType() {
        return MenuItemType.ABOUT;
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);

        FragmentActivity activity = getActivity();
        // Header item: the bank name is the first text, the app name the second, and the launcher
        // icon is set right after.
        ImageTextItemUi.bindImageAndTexts(appInfoItemView, getString(R.string.bank_name),
                getString(R.string.app_name));
        ImageTextItemUi.setImageResource(appInfoItemView, R.drawable.ic_launcher_netcash);

        // Null-safe lookup: a missing app or a missing build version both end up as an empty
        // string after trimming.
        NetCashApplication ce = getApp();
        String buildVersion = ce != null ? ce.getBuildVersion() : null;
        buildVersion = buildVersion != null ? buildVersion.trim() : "";

        if (buildVersion.length() > 0) {
            String versionSuffix = "." + buildVersion;
        }
        // Fallback value, shown only if the package lookup below throws NameNotFoundException.
        String version = "1.9";

        try {
            // Flag 0 asks for basic package info, which includes versionName. The lookup is for
            // this app's own package name.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Nothing here
        }

        // Both values come from the platform Build class, so they describe the running device, for
        // example an OS release such as "13" and the model string.
        String osVersion = Build.VERSION.RELEASE;
        String deviceName = Build.MODEL;

        // Rows are shown in the order they are added: version, OS name, OS version, device. The
        // first argument, 1, is the same for all four rows.
        DetailRow.addRow(1, activity, otherInformationLayout,
                getString(R.string.app_version_label), version);
        DetailRow.addRow(1, activity, otherInformationLayout,
                getString(R.string.operating_system), "Android");
        DetailRow.addRow(1, activity, otherInformationLayout,
                getString(R.string.operating_system_version), osVersion);
        DetailRow.addRow(1, activity, otherInformationLayout,
                getString(R.string.device), deviceName);


        // Each ButtonItem pairs a view id that onClick checks, this fragment as listener, a label
        // and an icon. addButtons renders them into buttonGroupLayout in list order.
        List<ButtonItem> buttonItems = new ArrayList<ButtonItem>();
        buttonItems.add (new ButtonItem(R.id.seeNewFeaturesButton, this,
                getString(R.string.see_new_features), R.drawable.icn_t_iconlib_l09_b1));
        buttonItems.add(new ButtonItem(R.id.termsConditionsButton, this,
                getString(R.string.legal_terms_and_conditions), R.drawable.icn_t_iconlib_l11_b1));

        ButtonGroupComponent.addButtons(buttonGroupLayout, buttonItems);
    }
}
