/*
 * Shows a customer-contact screen with up to three country call lines and a message bubble.
 * onViewCreated reads the contact list from the session's version configuration. It maps the first
 * three non-null entries to fixed button groups and hint texts and keeps their phones in fields.
 * onClick turns a call button press into a confirmation dialog and a bubble press into opening a
 * URL. Nothing is built when there is no session.
 */
package com.rensatec.netcashar.modules.manager;

import app.inject.BindView;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensatec.netcashar.NetcashConfig;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.ButtonGroupComponent;
import com.rensatec.netcashar.commons.ui.components.ButtonGroupComponent.ButtonItem;
import com.rensatec.netcashar.commons.ui.components.items.Mssg01Item;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.TagFormatter;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.VersionConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact us fragment class.
 */
public class ContactUsFragment extends ContactBaseFragment implements View.OnClickListener {

    @BindView(R.id.buttonSpainGroupsComponent)
    private ViewGroup spainGroup;

    @BindView(R.id.buttonPortugalGroupsComponent)
    private ViewGroup portugalGroup;

    @BindView(R.id.buttonOtherCountriesGroupsComponent)
    private ViewGroup otherCountriesGroup;

    @BindView(R.id.mssg01)
    private View messageBubble;

    /**
     * Set while onViewCreated walks the contact list and read by onClick; each stays null when its
     * slot is not filled.
     */
    private String spainPhone;
    private String portugalPhone;
    private String otherPhone;

    public static ContactUsFragment newInstance() {
        return new ContactUsFragment();
    }


    @Override
    public String getFragmentTag() {
        return "com.rensatec.netcashar.modules.personal_area.ContactUsFragment";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_contact_us;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.contact_with_bbva);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    /**
     * No extra setup; everything is built in onViewCreated.
     */
    @Override
    public void initializeFragment() {}

    @Override
    public void onClick(View view) {
        // Only the three call buttons set a phone; the bubble opens a URL and any other view does
        // nothing.
        boolean isCallRequest = false;
        String phone = null;

        if (view.getId() == R.id.callBbvaSpainButton) {
            isCallRequest = true;
            phone = spainPhone;
        } else if (view.getId() == R.id.callBbvaPortugalButton) {
            isCallRequest = true;
            phone = portugalPhone;
        } else if (view.getId() == R.id.callBbvaOtherCountriesButton) {
            isCallRequest = true;
            phone = otherPhone;
        } else if (view == messageBubble) {
            // The configured location info URL is used unless session, version configuration and
            // customer service are all present, in which case the customer service URL replaces
            // it.
            String url = NetcashConfig.locationInfoUrl;
            Session session = getSession();

            if (session != null) {
                VersionConfiguration versionConfig = session.getVersionConfiguration();

                if (versionConfig != null) {

                    VersionConfiguration.CustomerService cs = versionConfig.getCustomerService();

                    if (cs != null) {
                        url = cs.getUrl();
                    }

                }
            }
            Tools.openUrl(getContext(), url);
        }


        // Unlike the manager screen, the analytics event is set only when the dialog will actually
        // be shown, that is when the phone is non-empty. The dialog gets the keepPhoneChars copy,
        // and the question shows the original.
        if (isCallRequest && !TextUtils.isEmpty(phone)) {
            String question = getString(R.string.call_bbva_line_question, phone);
            String normalizedPhone = Tools.keepPhoneChars(phone);
            AnalyticsTracing.setPendingEvent("MENUPUB00002");
            Tools.showWarningDialog(getContext(), normalizedPhone, question);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a session the whole method body is skipped, including the bubble setup, so the
        // bubble then has no text and no click listener.
        Session session = getSession();

        if (session != null) {

            // The hint views are found here, not bound as fields, and are only used within this
            // method.
            TextView spainContactHint = (TextView) view.findViewById(R.id.spainContactHintTextView);
            TextView portugalContactHint = (TextView) view.findViewById(R.id.portugalContactHintTextView);
            TextView internationalContactHint = (TextView) view.findViewById(R.id.internationalContactHintTextView);

            if (session != null) {
                VersionConfiguration config = session.getVersionConfiguration();
                if (config != null) {
                    ArrayList<VersionConfiguration.ContactData> contactList = config.getContactList();
                    if (contactList != null && contactList.size() > 0) {
                        // Counts only non-null entries, so a null entry does not use a slot.
                        // Entries past the third match no case and are skipped.
                        int i = 0;
                        for (VersionConfiguration.ContactData contact : contactList
                                ) {
                            if (contact != null) {

                                ViewGroup group = null;
                                TextView additionalInfoTextView = null;
                                int sourceId = 0;

                                String phoneNumber = contact.getPhoneNumber();

                                String additionalInfo = contact.getAdditionalInfo();

                                String countryName = contact.getCountryDescription();

                                String title = getString(R.string.call_from_country_title, countryName);

                                List<ButtonItem> items = new ArrayList<>();

                                // Slot 0 uses the Spain views, slot 1 the Portugal views and slot
                                // 2 the other-countries views, and each case stores that slot's
                                // phone.
                                switch (i) {

                                    case 0:
                                        additionalInfoTextView = spainContactHint;
                                        group = spainGroup;
                                        spainPhone = phoneNumber;
                                        sourceId = R.id.callBbvaSpainButton;

                                        break;

                                    case 1:
                                        additionalInfoTextView = portugalContactHint;
                                        group = portugalGroup;
                                        portugalPhone = phoneNumber;
                                        sourceId = R.id.callBbvaPortugalButton;
                                        break;

                                    case 2:
                                        additionalInfoTextView = internationalContactHint;
                                        group = otherCountriesGroup;
                                        otherPhone = phoneNumber;
                                        sourceId = R.id.callBbvaOtherCountriesButton;
                                        break;
                                }

                                // A button is added only for a non-empty phone in a known slot;
                                // otherwise that slot's hint is hidden.
                                if (!TextUtils.isEmpty(phoneNumber) && sourceId != 0 && group != null) {
                                    items.add(new ButtonItem(sourceId, this, title,
                                            R.drawable.icn_t_iconlib_d02_b1, phoneNumber, 3));
                                    ButtonGroupComponent
                                            .addButtons(group, items);
                                    if (additionalInfoTextView != null) {
                                        additionalInfoTextView.setText(additionalInfo);
                                        additionalInfoTextView.setVisibility(View.VISIBLE);
                                    }
                                } else if (additionalInfoTextView != null) {
                                    additionalInfoTextView.setVisibility(View.GONE);
                                }

                                i++;
                            }
                        }

                    }
                }
            }


            // The bubble is optional in the layout. onClick recognises it by reference, so it
            // needs this fragment as listener to open the URL.
            if (messageBubble != null) {

                final String message = TagFormatter.applyAllTags(getString(R.string.contact_us_notification_bubble_message));
                Mssg01Item.bind(messageBubble, message, true);
                messageBubble.setOnClickListener(this);
            }
        }

    }
}
