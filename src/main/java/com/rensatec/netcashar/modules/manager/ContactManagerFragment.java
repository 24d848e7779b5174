/*
 * Builds a contact screen with two parts. The first is up to three country call lines read from
 * the session's version configuration. The second is the manager that ContactManagerProcess loads:
 * a header, an optional location panel and action buttons. onResume fills the country lines,
 * registers as the process listener, shows loading and asks for a refresh; onManagerRetrieved then
 * draws the manager and hides loading. onClick dispatches by view id: call buttons end in a
 * confirmation dialog, and the other buttons add a contact, open message composition (its result
 * comes back through onActivityResult with code 500), open map directions from the
 * PoisLocatorProcess location, or open a customer service URL. Location lookup is started on
 * resume and detached on pause.
 */
package com.rensatec.netcashar.modules.manager;

import app.inject.BindView;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatec.netcashar.NetcashConfig;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.commons.ui.components.ButtonGroupComponent;
import com.rensatec.netcashar.commons.ui.components.ButtonGroupComponent.ButtonItem;
import com.rensatec.netcashar.commons.ui.components.PoiComponent;
import com.rensatec.netcashar.commons.ui.components.items.Mssg01Item;
import com.rensatec.netcashar.commons.ui.components.items.Pnl11WithImageItemUi;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.AddressUtils;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.TagFormatter;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.Destination;
import com.rensatec.netcashar.model.Manager;
import com.rensatec.netcashar.model.VersionConfiguration;
import com.rensatec.netcashar.modules.manager.process.ContactManagerListener;
import com.rensatec.netcashar.modules.manager.process.ContactManagerProcess;
import com.rensatec.netcashar.modules.messages.SendMessageActivity;
import com.rensatec.netcashar.modules.messages.SendMessageFragment;
import com.rensatec.netcashar.modules.messages.inbox.MessagesProcess;
import com.rensatec.netcashar.modules.poi.locator.PoisLocatorProcess;
import com.rensatec.netcashar.modules.poi.model.GeoPoint;
import com.rensatec.netcashar.modules.poi.model.Poi;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ContactManagerListener so the process attached in onResume can report back through
 * onManagerRetrieved.
 */
public class ContactManagerFragment extends ProcessFragment implements View.OnClickListener, ContactManagerListener {

    @BindView(R.id.containerLinearLayout)
    private LinearLayout containerLayout;

    @BindView(R.id.headerItem)
    private View header;

    @BindView(R.id.subHeaderItem)
    private PoiComponent subHeader;

    @BindView(R.id.buttonOptionsMangerGroupsComponent)
    private ViewGroup optionsGroup;

    @BindView(R.id.buttonSpainGroupsComponent)
    private ViewGroup spainGroup;

    @BindView(R.id.buttonPortugalGroupsComponent)
    private ViewGroup portugalGroup;

    @BindView(R.id.buttonOtherCountriesGroupsComponent)
    private ViewGroup otherCountriesGroup;

    @BindView(R.id.spainContactHintTextView)
    private TextView spainContactHint;

    @BindView(R.id.portugalContactHintTextView)
    private TextView portugalContactHint;

    @BindView(R.id.internationalContactHintTextView)
    private TextView internationalContactHint;

    @BindView(R.id.regularHeaderTextView)
    private TextView regularHeader;

    @BindView(R.id.exceptionHeaderTextView)
    private TextView exceptionHeader;

    @BindView(R.id.mssg01)
    private View messageBubble;

    /**
     * Filled by showContactList from list positions 0, 1 and 2, and read by onClick for the
     * matching call button; each stays null until the list supplies that position.
     */
    private String spainPhone;
    private String portugalPhone;
    private String otherPhone;

    public static ContactManagerFragment newInstance(){
        return new ContactManagerFragment();
    }

    /**
     * createProcess hands back a BaseProcess; the instanceof test turns a process of any other
     * type, or null, into null, so callers need only a null check.
     */
    public PoisLocatorProcess getPoisLocatorProcess(){
        final BaseProcess process = createProcess(PoisLocatorProcess.class, "PoisLocatorProcess");
        return (process instanceof PoisLocatorProcess) ? (PoisLocatorProcess) process : null;
    }

    @Override
    public MenuItemType getSectionType() {
        return MenuItemType.CONTACT_MANAGER;
    }

    @Override
    public String getFragmentTag() {
        return "ContactManagerFragment";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_contact_manager;
    }

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.contact_manager_menu_title);
    }


    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }


    /**
     * Only hides loading here; the manager request and the loading indicator for it are started in
     * onResume.
     */
    @Override
    public void initializeFragment() {
        this.hideLoading();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The bubble is optional in the layout. When present it gets tag-formatted text and this
        // fragment as click listener; onClick recognises it by reference, not by id.
        if (messageBubble != null) {

            final String message = TagFormatter.applyAllTags(getString(
                    R.string.contact_us_notification_bubble_message));
            Mssg01Item.bind(messageBubble, message, true);
            messageBubble.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        // Country lines are drawn first so they show while the manager request is still running.
        super.onResume();
        showContactList();

        ContactManagerProcess process = getContactManagerProcess();
        if (process != null) {
            process.attachListener(this);

            // Loading is shown before refreshManager so it stays up until onManagerRetrieved hides
            // it.
            showLoading();

            Session session = getSession();
            // A missing session counts as not busy; the flag is passed to the process as is.
            boolean isSessionBusy = (session != null && session.isBusy());
            process.refreshManager(isSessionBusy);

        }

        // Paired with stopPoisLocator in onPause.
        startPoisLocator();
    }

    @Override
    public void onPause() {
        // Detaches location lookup before the base class pauses.
        stopPoisLocator();

        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 500 is the request code used by sendMessageToManager; the confirmation and hiding
        // loading happen only when that activity returns RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == 500) {
            showConfirmMessage(null, getString(R.string.message_sent_successfully));
            hideLoading();
        }

        // Runs for every returned result, whatever the request code or result code, including
        // cancellation.
        MessagesProcess messagesProcess = createProcess(MessagesProcess.class, "MessagesProcess");

        if(messagesProcess != null) {

            messagesProcess.clearStaleDestinations();
        }
    }

    @Override
    public void onManagerRetrieved() {
        showManager();
        this.hideLoading();
    }

    /**
     * Triggered by buttons OnClick.
     */
    @Override
    public void onClick(View view) {

        // Call branches set both values. The dialog at the end runs only when the phone is
        // non-empty, so a call button with no phone sets its analytics event and then does nothing
        // else.
        boolean isCallRequest = false;
        String phone = null;


        if (view.getId() == R.id.callManagerButton) {
            phone = getManagerPhone();
            isCallRequest = true;
            // Call buttons set a pending event, while add-contact tracks its event right away.
            AnalyticsTracing.setPendingEvent("MENUPUB00004");
        } else if (view.getId() == R.id.addContactButton) {
            addManagerToContacts();
            AnalyticsTracing.trackEvent(getToolbox(), "MENUPUB00006");
        } else if (view.getId() == R.id.sendMessageButton) {
            sendMessageToManager();
        } else if (view.getId() == R.id.getDirectionsButton) {
            // Needs both a locator process and a manager POI. The origin is whatever sensor
            // location the locator holds, which is null until a lookup started in startPoisLocator
            // has produced one.
            PoisLocatorProcess process = getPoisLocatorProcess();
            if (process != null) {
                Poi destination = getManagerPoi();
                if (destination != null) {
                    //Invoke Activity to handle directions
                    GeoPoint origin = process.getSensorLocation();
                    AddressUtils.openMapDirections(getHostActivity(), origin, destination, false);
                }
            }
        } else if (view.getId() == R.id.callBbvaSpainButton) {
            isCallRequest = true;
            phone = spainPhone;
            AnalyticsTracing.setPendingEvent("MENUPUB00007");
        } else if (view.getId() == R.id.callBbvaPortugalButton) {
            isCallRequest = true;
            phone = portugalPhone;
            AnalyticsTracing.setPendingEvent("MENUPUB00007");
        } else if (view.getId() == R.id.callBbvaOtherCountriesButton) {
            isCallRequest = true;
            phone = otherPhone;
            AnalyticsTracing.setPendingEvent("MENUPUB00007");
        } else if (view == messageBubble) {
            // Starts from the configured location info URL and is replaced by the customer service
            // URL only when session, version configuration and customer service are all present.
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

        if (isCallRequest && !TextUtils.isEmpty(phone)) {
            // The question shows the phone as configured, while the dialog receives a copy
            // filtered by Tools.keepPhoneChars.
            String question = getString(R.string.phone_call_confirmation_format, phone);

            String normalizedPhone = Tools.keepPhoneChars(phone);
            Tools.showWarningDialog(getContext(), normalizedPhone, question);
        }


    }

    /**
     * Every method fetches the process through this call instead of keeping it in a field, so each
     * reads whatever createProcess returns at that moment.
     */
    private ContactManagerProcess getContactManagerProcess(){
        return createProcess(ContactManagerProcess.class, "ContactManagerProcess");
    }

    private void startPoisLocator(){
        PoisLocatorProcess process = getPoisLocatorProcess();
        // Lookup starts only when no sensor location is known yet, so resuming after a location
        // was found does not start a new lookup.
        if (process != null && (process.getSensorLocation() == null)){
            process.startLocationLookup();
        }
    }

    private void stopPoisLocator(){
        PoisLocatorProcess process = getPoisLocatorProcess();
        if (process != null){
            process.detachLocationProcess();
        }
    }

    /**
     * Does nothing without a manager. Otherwise it builds a selected Destination from the
     * manager's id, name and reference and hands it to MessagesProcess, then opens
     * SendMessageActivity in welcome-send mode with request code 500, which onActivityResult
     * checks.
     */
    private void sendMessageToManager(){

        ContactManagerProcess process = getContactManagerProcess();
        Manager manager = (process != null) ? process.getManager() : null;
        if (manager != null){

            MessagesProcess messagesProcess = createProcess(MessagesProcess.class, "MessagesProcess");

            Destination destination = new Destination(manager.getId(), manager.getName(), manager.getReference(), null, true);
            destination.setSelected(true);

            messagesProcess.selectDestination(destination);

            Intent intent = new Intent(getHostActivity(), SendMessageActivity.class);

            // Send to the Activity information about which extra mode it needs to open
            Bundle params = new Bundle();
            // The key is a literal string, so the receiving side must use the identical text.
            params.putInt("SendMessageFragment.SEND_MESSAGE_MODE", SendMessageFragment.MESSAGES_WELCOME_ACTION_SEND);

            intent.putExtras(params);

            startActivityForResult(intent, 500);
        }
    }

    /**
     * With a manager, shows the header and option group, shows the location panel only when the
     * manager has a POI, and builds the buttons. Without a manager it switches to the error state.
     * The container is made visible in both cases, but only when the process exists.
     */
    private void showManager(){
        ContactManagerProcess process = getContactManagerProcess();
        if (process != null) {
            Manager manager = process.getManager();
            if (manager != null) {
                Pnl11WithImageItemUi.bindManager(header, manager);
                header.setVisibility(View.VISIBLE);
                optionsGroup.setVisibility(View.VISIBLE);
                Poi poi = manager.getPoi();
                if (poi != null) {
                    subHeader.bind(poi, this);
                    subHeader.setVisibility(View.VISIBLE);
                } else subHeader.setVisibility(View.GONE);
                showManagerButtons(manager);
            }else showErrorState();
            containerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides every manager part and the regular header, and shows the exception header and the
     * message bubble in their place; showContactList reverses the header and bubble part.
     */
    private void showErrorState() {
        optionsGroup.setVisibility(View.GONE);
        header.setVisibility(View.GONE);
        subHeader.setVisibility(View.GONE);
        regularHeader.setVisibility(View.GONE);
        exceptionHeader.setVisibility(View.VISIBLE);
        messageBubble.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the headers to the regular state, then maps contact entries to the three fixed slots.
     * The counter advances only on non-null entries, so a null entry does not use a slot: for a
     * list [A, null, B], A fills slot 0 and B fills slot 1. Entries past the third match no case,
     * keep a null group and hint, and are skipped.
     */
    private void showContactList() {
        regularHeader.setVisibility(View.VISIBLE);
        exceptionHeader.setVisibility(View.GONE);
        messageBubble.setVisibility(View.GONE);

        Session session = getSession();
        if (session != null) {
            VersionConfiguration config = session.getVersionConfiguration();
            if (config != null) {
                ArrayList<VersionConfiguration.ContactData> contactList = config.getContactList();
                if (contactList != null && contactList.size() > 0) {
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

                            // Slot 0 uses the Spain views, slot 1 the Portugal views and slot 2
                            // the other-countries views; each case also stores that slot's phone
                            // for onClick.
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
                            // otherwise the slot's hint is hidden. The phone field is stored even
                            // when empty, and onClick then ignores it.
                            if (!TextUtils.isEmpty(phoneNumber) && sourceId != 0 && group != null) {
                                items.add(new ButtonItem(sourceId,
                                        this,
                                        title,
                                        R.drawable.icn_t_iconlib_d02_b1,
                                        phoneNumber, 3));
                                ButtonGroupComponent.addButtons(group, items);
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
    }

    /**
     * Adds buttons in a fixed order. Call and add-contact appear together only when the phone is
     * non-empty. Send-message needs a non-empty manager id and a busy session. Directions needs a
     * POI. Example: a manager with a phone and a POI, with the session not busy, gets call, add
     * contact and directions.
     */
    private void showManagerButtons(Manager manager){
        // A null manager is allowed and gives no phone, so only buttons that need nothing appear,
        // which here is none.
        String phone = (manager != null) ? manager.getPhone() : null;
        List<ButtonItem> items = new ArrayList<>();
        ButtonItem callMagager = new ButtonItem(R.id.callManagerButton,
                this,
                getString(R.string.call_manager),
                R.drawable.icn_t_iconlib_t01_b1,
                phone, 3);

        //Add contact :::F21
        ButtonItem addContact = new ButtonItem(R.id.addContactButton,
                this,
                getString(R.string.add_manager_to_contact),
                R.drawable.icn_t_iconlib_f21_b1,
                null, 3);

        //Send message :::L07
        ButtonItem sendMessage = new ButtonItem(R.id.sendMessageButton,
                this,
                getString(R.string.send_message_to_manager),
                R.drawable.icn_t_iconlib_l07_b1,
                null, 3);

        //Get directions :::G29
        ButtonItem directions = new ButtonItem(R.id.getDirectionsButton,
                this,
                getString(R.string.get_directions_to_manager),
                R.drawable.icn_t_iconlib_g29_b1,
                null, 3);


        if(!TextUtils.isEmpty(phone)) {
            items.add(callMagager);
            items.add(addContact);
        }

        Session session = getSession();

        if(manager != null && !TextUtils.isEmpty(manager.getId())
                && session != null && session.isBusy()){
            items.add(sendMessage);
        }

        if (manager != null && manager.getPoi() != null) {
            items.add(directions);
        }

        ButtonGroupComponent.addButtons(optionsGroup, items);
    }

    /**
     * Returns null when there is no process or no manager.
     */
    private String getManagerPhone(){
        String phone = null;
        ContactManagerProcess process = getContactManagerProcess();
        Manager manager = (process != null) ? process.getManager() : null;
        if (manager != null)
            phone = manager.getPhone();
        return phone;
    }

    /**
     * Returns null when there is no process, no manager or no POI.
     */
    private Poi getManagerPoi(){
        Poi poi = null;
        ContactManagerProcess process = getContactManagerProcess();
        Manager manager = (process != null) ? process.getManager() : null;
        if (manager != null)
            poi = manager.getPoi();
        return poi;
    }

    /**
     * Opens the platform insert-contact form prefilled with the manager's name, and only when that
     * name is non-empty. A mobile phone row is added only for a non-empty phone; otherwise the
     * DATA extra is an empty list.
     */
    private void addManagerToContacts(){
        ContactManagerProcess process = getContactManagerProcess();
        Manager manager = (process != null) ? process.getManager() : null;
        if (manager != null) {
            String displayName = manager.getName();
            String phone = manager.getPhone();

            if (!TextUtils.isEmpty(displayName)) {

                Intent contactInsert = new Intent(Intent.ACTION_INSERT);
                contactInsert.setType(ContactsContract.RawContacts.CONTENT_TYPE);

                contactInsert.putExtra(ContactsContract.Intents.Insert.NAME, displayName);

                ArrayList<ContentValues> contactList = new ArrayList<ContentValues>();

                if (!TextUtils.isEmpty(phone)) {

                    ContentValues phoneCV = new ContentValues();

                    //PHONE
                    phoneCV.put(ContactsContract.Contacts.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    phoneCV.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);

                    phoneCV.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);

                    contactList.add(phoneCV);
                }

                contactInsert.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contactList);

                startActivity(contactInsert);


            }
        }
    }



}
