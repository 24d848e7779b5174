/*
 * Compose screen for sending a message. It shows a list whose rows are a header holding
 * destinations, subject and body, an add-attachment row, one row per attachment held by the
 * MessagesProcess, and a disclaimer row. Destinations and attachments live in the process, and
 * each change to them (dialog dismissal, destination removal, attaching, removing) calls
 * refreshItems to rebuild the rows. Lifecycle steps: onCreate clears stale destinations and resets
 * attachments; onResume registers as listener, restores subject and body, and requests
 * destinations if none are loaded; onPause writes subject and body back to the process. The send
 * button validates through the process, shows loading and sends, and onMessageSent closes the
 * screen with RESULT_OK.
 */
package com.rensatec.netcashar.modules.messages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.commons.ui.components.items.AddAttachmentComponent;
import com.rensatec.netcashar.commons.ui.components.items.DisclaimerSendView;
import com.rensatec.netcashar.commons.ui.components.items.MessageAttachmentItem;
import com.rensatec.netcashar.commons.ui.components.items.MessageDestinationsComponent;
import com.rensatec.netcashar.commons.ui.components.items.Model04Item;
import com.rensatec.netcashar.commons.ui.components.items.SendMessageHeaderComponent;
import com.rensatec.netcashar.commons.ui.components.items.TermsItem;
import com.rensatec.netcashar.commons.ui.base.adapter.VectorBaseAdapter;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.modules.messages.inbox.MessagesProcess;
import com.rensatec.netcashar.modules.signatures_and_files.disclaimer.DisclaimerHelper;
import com.rensatec.netcashar.model.Attachment;
import com.rensatec.netcashar.model.Destination;
import com.rensatec.netcashar.model.Message;
import com.rensatec.netcashar.model.StaticDisclaimer;

import app.inject.BindView;
import app.inject.SaveState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class SendMessageFragment extends MessagesBaseFragment implements MessageAttachmentItem.AttachmentListener,
        View.OnClickListener, TermsItem.TermsListener, MessageDestinationsComponent.DestinationsListener,
        AddAttachmentComponent.AddAttachmentListener {

    /**
     * Marker objects placed in the adapter to stand for the fixed rows. createView compares items
     * against them by reference.
     */
    private static final Integer DESTINATIONS_ITEM_VIEW_TYPE = 1;
    private static final Integer DISCLAIMER_ITEM_VIEW_TYPE = 2;
    private static final Integer ATTACHMENTS_ITEM_VIEW_TYPE = 3;

    public static final String TAG = "SendMessageFragment";
    public static final String SEND_MESSAGE_MODE = "SendMessageFragment.SEND_MESSAGE_MODE";
    public static final String MESSAGE_POSITION_KEY = "SendMessageFragment.MessagePositionKey";

    /**
     * Send modes passed under SEND_MESSAGE_MODE. They select the title, the analytics call, and
     * whether destinations are cleared in onCreate and onPause.
     */
    public static final int SEND_MESSAGE_NEW = 1000;
    public static final int MESSAGE_RESPONSE = 2000;
    public static final int MESSAGE_FORWARD = 3000;
    public static final int MESSAGES_WELCOME_ACTION_SEND = 4000;
    public static final int SEND_MESSAGE_FIRST_MESSAGE = 5000;

    /**
     * Request code that ties onActivityResult back to the chooser started in pickAttachment.
     */
    private static final int ATTACH_FILE_REQUEST_CODE = 1555;

    private int sendMessageMode;

    @SaveState
    @BindView(R.id.listView)
    private ListView listView;
    private SendMessageAdapter adapter;
    /**
     * Index of the thread message this screen works on, or -1 when the fragment was not given one.
     */
    private int messagePosition = -1;

    /**
     * Shows the destinations dialog fragment.
     */
    private void showDestinationsDialog() {
        // When the dialog is dismissed, the rows are rebuilt so the header shows the selection now
        // held in the process.
        DestinationsSelectionDialogFragment dialog = DestinationsSelectionDialogFragment.newInstance();
        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SendMessageFragment.this.onDestinationsDialogDismissed();
            }
        });
        dialog.show(this.getFragmentManager(), dialog.getTag());
    }

    private void onDestinationsDialogDismissed() {
        this.refreshItems();
    }

    /*
     * CLASS METHODS
     */
    public static SendMessageFragment newInstance(int sendMessageMode) {
        // Without MESSAGE_POSITION_KEY in the arguments, onCreate leaves messagePosition at -1.
        SendMessageFragment fragment = new SendMessageFragment();

        // Build arguments.
        Bundle arguments = new Bundle();
        arguments.putInt(SendMessageFragment.SEND_MESSAGE_MODE, sendMessageMode);
        fragment.setArguments(arguments);

        return fragment;
    }

    public static SendMessageFragment newInstanceAtPosition(int sendMessageMode, int messagePosition) {
        SendMessageFragment fragment = new SendMessageFragment();

        // Build arguments.
        Bundle arguments = new Bundle();
        arguments.putInt(SendMessageFragment.SEND_MESSAGE_MODE, sendMessageMode);
        arguments.putInt(SendMessageFragment.MESSAGE_POSITION_KEY, messagePosition);
        fragment.setArguments(arguments);

        return fragment;
    }

    private void pickAttachment() {
        BaseFragmentActivity activity = this.getHostActivity();
        if (activity != null) {
            // Picks images only, wrapped in a chooser, and the result returns to onActivityResult
            // with ATTACH_FILE_REQUEST_CODE. If no app can handle the chooser, a toast asks the
            // user to install a file manager.
            Intent selectIntent = new Intent(Intent.ACTION_PICK);
            selectIntent.setType("image/*");

            try {
                this.startActivityForResult(Intent.createChooser(selectIntent,
                        this.getString(R.string.select_attachment_dialog_title)), SendMessageFragment.ATTACH_FILE_REQUEST_CODE);

            } catch (ActivityNotFoundException anf) {
                // The file manager is not installed!
                Toast.makeText(activity, this.getString(R.string.install_file_manager_message), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rebuilds the rows in a fixed order: header, add-attachment row, each attachment from the
     * process, then the disclaimer. Nothing happens until onCreate has created the adapter.
     */
    private void refreshItems() {
        if (this.adapter != null) {
            this.adapter.clear();

            this.adapter.add(SendMessageFragment.DESTINATIONS_ITEM_VIEW_TYPE);
            this.adapter.add(SendMessageFragment.ATTACHMENTS_ITEM_VIEW_TYPE);

            MessagesProcess process = this.getMessagesProcess();
            if (process != null) {
                ArrayList<Attachment> attachments = process.getAttachments();
                this.adapter.addAll(attachments);
            }

            this.adapter.add(SendMessageFragment.DISCLAIMER_ITEM_VIEW_TYPE);

            this.adapter.notifyDataSetChanged();
        }
    }

    private void attachFile(File fileObject) {
        if (fileObject != null) {
            Message message = this.getCurrentMessage();
            if (message != null) {
                message.getId();
            }

            String fileName = fileObject.getName();
            String name = fileName;

            // The display name drops only the last extension. For example, "a.b.jpg" has its last
            // dot at index 3, so the name is "a.b"; a file name with no dot is kept whole.
            int iOfExtensionDot = fileName.lastIndexOf(".");

            if (iOfExtensionDot != -1) {
                name = fileName.substring(0, iOfExtensionDot);
            }

            String filePath = fileObject.getPath();
            String extension = Tools.getFileExtension(filePath);
            String mimetype = Tools.getMimeType(filePath);

            // The whole file is read into memory as the attachment content, with null and 0 passed
            // for the other two arguments.
            Attachment attachment = new Attachment(mimetype, null, extension, 0, name, Tools.readFileBytes(fileObject));

            MessagesProcess process = this.getMessagesProcess();
            if (process != null) {
                // The attachment is stored in the process, and refreshItems then adds its row from
                // there.
                process.addAttachment(attachment);

                this.refreshItems();
            }
        }
    }

    private Message getCurrentMessage() {
        Message message = null;

        MessagesProcess process = this.getMessagesProcess();
        if (process != null) {
            message = process.getCurrentMessage();

            // For a message that belongs to a thread, messagePosition selects the thread entry
            // from the process instead.
            if (message != null && message.isMessageOfThread()) {
                // Get the thread message at a specific position.
                message = process.getThreadMessage(this.messagePosition);
            }
        }

        return message;
    }

    /*
     * TITLE
     */
    @Override
    public String getTitle(Resources res) {

        String title = this.getString(R.string.new_message_title);

        // New, first-message and welcome modes keep the new-message title, and the response mode
        // gets its own title. The forward mode and any unknown mode use the forward title.
        switch (this.sendMessageMode) {
            case MESSAGE_RESPONSE:
                title = this.getString(R.string.response_message_title);
                break;

            case MESSAGE_FORWARD:
                title = this.getString(R.string.forward_message_title);
                break;

            case SEND_MESSAGE_NEW:
            case SEND_MESSAGE_FIRST_MESSAGE:
            case MESSAGES_WELCOME_ACTION_SEND:
                break;

            default:
                title = this.getString(R.string.forward_message_title);
        }

        return title;
    }

    @Override
    public String getSubtitle(Resources res) {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_send_message;
    }

    @Override
    public String getFragmentTag() {
        return SendMessageFragment.TAG;
    }

    /*
     * INTERFACE MESSAGES
     */
    @Override
    public void onAddClick() {
        this.showDestinationsDialog();
    }

    @Override
    public void onAttachClick() {
        this.pickAttachment();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for this fragment's own request is handled. A null Intent gives
        // a null Uri, and when no file path can be resolved the pick is ignored.
        if (requestCode == SendMessageFragment.ATTACH_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri fileUri = data != null ? data.getData() : null;

            String filePath = Tools.getPathFromUri(this.getContext(), fileUri);

            // Attach selected file.
            if (filePath != null) {
                this.attachFile(new File(filePath));
            }
        }
    }

    /*
     * LIFECYCLE
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.sendMessageMode = arguments.getInt(SendMessageFragment.SEND_MESSAGE_MODE, SendMessageFragment.SEND_MESSAGE_NEW);
            this.messagePosition = arguments.getInt(SendMessageFragment.MESSAGE_POSITION_KEY, -1);
        }

        this.adapter = new SendMessageAdapter(this.getHostActivity());

        final MessagesProcess process = this.getMessagesProcess();
        if (process != null) {
            // Runs on every creation, before onResume decides whether destinations need loading.
            // The welcome and first-message modes keep the destination their caller selected.
            if (this.sendMessageMode != SendMessageFragment.MESSAGES_WELCOME_ACTION_SEND
                    && this.sendMessageMode != SendMessageFragment.SEND_MESSAGE_FIRST_MESSAGE) {
                process.clearStaleDestinations();
            }
            // A new compose screen starts with an empty attachment list.
            if (savedInstanceState == null || process.getAttachments() == null) {
                process.initAttachments();
            }
        }
    }

    @Override
    public void initializeFragment() {
        this.hideLoading();
    }

    /**
     * The destinations load shown in onResume ends with the message list.
     */
    @Override
    public void onMessagesLoaded() {
        this.hideLoading();
    }

    @Override
    public void onDestinationRemoved() {
        // Uses the same refresh as after the dialog closes, so the header is rebound to the
        // process's current selection.
        this.onDestinationsDialogDismissed();
    }

    /**
     * Handles the click to the terms and conditions.
     */
    @Override
    public void onTermsClick() {
        StaticDisclaimer disclaimer = new StaticDisclaimer
                (this.getString(R.string.send_message_disclaimer_title), this.getString(R.string.send_message_disclaimer_desc_text));
        FragmentManager fragmentManager = this.getFragmentManager();
        DisclaimerHelper.showDisclaimer(this.getHostActivity(), fragmentManager, disclaimer);
    }

    @Override
    public void onPause() {
        MessagesProcess process = this.getMessagesProcess();
        if (process != null) {
            // In welcome mode, pausing clears the destinations from the process.
            if (this.sendMessageMode == SendMessageFragment.MESSAGES_WELCOME_ACTION_SEND) {
                process.clearDestinations();
            }

            if (this.adapter != null) {
                // The subject goes to setBodyFilter and the body to setSubjectFilter. onResume
                // reads them back through the matching getters, so each value returns to the
                // adapter field it came from.
                process.setBodyFilter(this.adapter.getSubject());
                process.setSubjectFilter(this.adapter.getBody());
            }
        }

        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // A click on any CustomButton is treated as send.
        if (view instanceof CustomButton) {
            MessagesProcess process = this.getMessagesProcess();
            if (process != null) {

                String subject = null;
                String message = null;

                if (this.adapter != null) {
                    subject = this.adapter.getSubject();
                    message = this.adapter.getBody();
                }

                // A null or empty result from validateMessage means the message may be sent.
                // Otherwise the returned text is shown as a warning and nothing is sent.
                String validationError = process.validateMessage(subject, message);
                if (TextUtils.isEmpty(validationError)) {

                    this.getCurrentMessage();

                    this.showLoading();
                    process.sendMessage(subject, message);

                    // INICIO TRACKING
                    switch (this.sendMessageMode) {
                        case SEND_MESSAGE_FIRST_MESSAGE:
                            AnalyticsTracing.trackCounted(this.getToolbox(), "MENS00003");
                            break;

                        case MESSAGE_RESPONSE:
                            AnalyticsTracing.trackCounted(this.getToolbox(), "MENS00004");
                            break;

                        case MESSAGE_FORWARD:
                            AnalyticsTracing.trackCounted(this.getToolbox(), "MENS00005");
                            break;

                        case MESSAGES_WELCOME_ACTION_SEND:
                            AnalyticsTracing.trackEvent(this.getToolbox(), "MENUPUB00005");
                            break;

                        case SEND_MESSAGE_NEW:
                            AnalyticsTracing.trackCounted(this.getToolbox(), "MENS00003");
                            break;

                        default:
                            break;
                    }

                } else {
                    this.showWarningMessage(null, validationError);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MessagesProcess process = this.getMessagesProcess();

        if (process != null) {
            // Registers on each resume for process callbacks such as onMessagesLoaded and
            // onMessageSent.
            process.attachMessagesListener(this);

            if (this.adapter != null) {
                this.adapter.setSubject(process.getBodyFilter());
                this.adapter.setBody(process.getSubjectFilter());
            }

            // Retrieve destinations.
            Collection<Destination> destinations = process.getDestinations();
            if (destinations == null || destinations.size() == 0) {
                this.showLoading();
                // The loading indicator shown here is hidden again by onMessagesLoaded, or by the
                // base class's error and cancel callbacks.
                process.retrieveDestinations();
            }
        }
    }

    @Override
    public void onMessageSent() {
        this.hideLoading();

        // Close the send message screen after a positive response.
        BaseFragmentActivity activity = this.getHostActivity();
        if (activity != null) {
            // RESULT_OK tells the launching screen that a message was sent, and onBackPressed then
            // closes this screen.
            activity.setResult(Activity.RESULT_OK);
            activity.onBackPressed();
        }
    }

    @Override
    public void onAttachmentClicked(Attachment attachment) {
        MessagesProcess process = this.getMessagesProcess();
        if (process != null) {
            // Clicking an attachment row removes that attachment from the process and rebuilds the
            // rows.
            process.removeAttachment(attachment);
            this.refreshItems();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        // Rows are built before the adapter is attached, so the list first draws the full set.
        this.refreshItems();
        this.listView.setAdapter(this.adapter);

    }

    @Override
    public void onTermsChecked(boolean isChecked) {

    }

    /**
     * Adapter for the send message screen.
     */
    private class SendMessageAdapter extends VectorBaseAdapter implements SendMessageHeaderComponent.SendMessageListener {

        /**
         * Copy of the header's subject and body, updated by the SendMessageListener callbacks,
         * saved to the process in onPause and restored in onResume.
         */
        private String subject;
        private String body;

        public SendMessageAdapter(final Context context) {
            super(context);
        }

        public String getBody() {
            return body;
        }

        public String getSubject() {
            return subject;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        @Override
        protected View createView(final int position, final Object itemObject,
                                  final View itemView, final ViewGroup parent) {
            View view = itemView;

            // A recycled header only has its destinations updated. Subject, body and the current
            // message are passed in only when a new header is built, using the adapter's stored
            // values.
            if (itemObject == SendMessageFragment.DESTINATIONS_ITEM_VIEW_TYPE) {
                MessagesProcess process = SendMessageFragment.this.getMessagesProcess();
                ArrayList<Destination> destinations = process != null ? process.getSelectedDestinations() : null;
                if (itemView != null && itemView instanceof SendMessageHeaderComponent) {
                    SendMessageHeaderComponent componentView = (SendMessageHeaderComponent) itemView;
                    componentView.setDestinations(SendMessageFragment.this.sendMessageMode, destinations);
                } else {
                    view = new SendMessageHeaderComponent(SendMessageFragment.this.getHostActivity());
                    SendMessageHeaderComponent componentView = (SendMessageHeaderComponent) view;
                    componentView.setData(SendMessageFragment.this.sendMessageMode, SendMessageFragment.this.getCurrentMessage(),
                            this.body, this.subject, destinations, SendMessageFragment.this, this);
                }

            } else if (itemObject == SendMessageFragment.DISCLAIMER_ITEM_VIEW_TYPE) {
                if (itemView == null || !(itemView instanceof DisclaimerSendView)) {
                    view = new DisclaimerSendView(SendMessageFragment.this.getHostActivity());
                }

                DisclaimerSendView disclaimerSendView = (DisclaimerSendView) view;
                disclaimerSendView.bind(SendMessageFragment.this.getString(R.string.send_message_disclaimer_text),
                        SendMessageFragment.this, SendMessageFragment.this);
            } else if (itemObject == SendMessageFragment.ATTACHMENTS_ITEM_VIEW_TYPE) {
                if (itemView == null || !(itemView instanceof AddAttachmentComponent)) {
                    view = new AddAttachmentComponent(SendMessageFragment.this.getHostActivity());
                }

                AddAttachmentComponent attachmentComponent = (AddAttachmentComponent) view;
                attachmentComponent.setData(SendMessageFragment.this);
            } else if (itemObject instanceof Attachment) {
                // Attachment rows are created with Model04Item and recognised on reuse by
                // MessageAttachmentItem.isMessageAttachmentItem.
                if (itemView == null || !MessageAttachmentItem.isMessageAttachmentItem(itemView)) {
                    view = Model04Item.createModel04Item(SendMessageFragment.this.getContext(), parent);
                }

                MessageAttachmentItem.bindAttachmentWithTerms(view, (Attachment) itemObject, SendMessageFragment.this, true);
            }

            return view;
        }

        @Override
        public boolean isEnabled(final int position) {
            // All rows report disabled, so the ListView handles no item clicks. Interaction goes
            // through each row component's own listeners.
            return false;
        }

        @Override
        public void onSubjectChanged(String subject) {
            this.subject = subject;
        }

        @Override
        public void onMessageChanged(String message) {
            this.body = message;
        }
    }
}
